// Stand-in for vivo push's set-up error.
package com.vivo.push.util;

public class VivoPushException extends Exception {
}
