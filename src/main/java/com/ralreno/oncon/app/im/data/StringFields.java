/*
 * A plain holder of four strings: key, prefix, value and extra.
 */
package com.ralreno.oncon.app.im.data;

public class StringFields {
    /**
     * All fields start as empty strings, so the getters return null only after a setter is given
     * null.
     */
    private String key = "";
    private String prefix = "";
    private String value = "";
    private String extra = "";

    public String getValue() {
        return this.value;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getKey() {
        return this.key;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
