// Stand-in for vivo push's pass-through message.
package com.vivo.push.model;

public class UnvarnishedMessage {
    private String json;

    public String unpackToJson() { return json; }
}
