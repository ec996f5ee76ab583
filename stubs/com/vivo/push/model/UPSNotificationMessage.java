// Stand-in for vivo push's notification message: its skip content is what a tap hands to the app.
package com.vivo.push.model;

import java.io.Serializable;

public class UPSNotificationMessage implements Serializable {
    private String skipContent;

    public String getSkipContent() { return skipContent; }

    public void setSkipContent(String skipContent) { this.skipContent = skipContent; }
}
