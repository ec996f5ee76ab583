// Stand-in for Heytap push's data message.
package com.heytap.msp.push.mode;

public class DataMessage {
}
