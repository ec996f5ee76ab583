/*
 * Lists the two conference transport protocols, Rtmp and WebRtc.
 */
package com.ralreno.oncon.app.conf;

public enum ConfProtocol {
    Rtmp,WebRtc;
}
