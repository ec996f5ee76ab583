/*
 * Plain holder for a title, a subtitle and a string map of extras, with no checks. setExtras keeps
 * the given map itself, so later changes to that map show through getExtras.
 */
package com.ralreno.oncon.app.im.data;

import java.util.HashMap;

public class ExtraInfoBean {

    private String title;
    private String subtitle;
    private HashMap<String, String> extras;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public HashMap<String, String> getExtras() {
        return extras;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }
}
