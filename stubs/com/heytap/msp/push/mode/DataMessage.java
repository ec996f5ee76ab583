// Stand-in for Heytap push's data message.
package com.heytap.msp.push.mode;

import java.io.Serializable;

public class DataMessage implements Serializable {
    /**
     * Only the content is kept, and nothing reads it back, unlike Heytap's DataMessage, which also
     * carries a title, message id and more behind getters.
     */
    private final String content;

    public DataMessage(String content) { this.content = content; }

    @Override
    public String toString() { return "DataMessage{content=" + content + "}"; }
}
