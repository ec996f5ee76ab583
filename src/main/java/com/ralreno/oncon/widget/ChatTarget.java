package com.ralreno.oncon.widget;

import java.io.Serializable;

/** A chat a message goes to: id is the mobile or group id, type AppSettings.CHAT_TYPE_P2P or _GROUP. */
public class ChatTarget implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String type;
}
