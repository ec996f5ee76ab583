// Stand-in for Honor push's data message.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
}
