// Stand-in for Honor push's data message.
package com.hihonor.push.sdk;

import java.io.Serializable;

public class HonorPushDataMsg implements Serializable {
}
