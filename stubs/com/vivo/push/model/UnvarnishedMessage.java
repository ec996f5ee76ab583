// Stand-in for vivo push's pass-through message.
package com.vivo.push.model;

import java.io.Serializable;

public class UnvarnishedMessage implements Serializable {
    private String json;

    public UnvarnishedMessage(String json) { this.json = json; }

    public String unpackToJson() { return json; }
}
