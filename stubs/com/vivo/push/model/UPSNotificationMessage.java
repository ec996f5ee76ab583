// Stand-in for vivo push's notification message.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private String skipContent;

    public String getSkipContent() { return skipContent; }
}
