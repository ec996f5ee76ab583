/*
 * Plain holder for a place detail answer: a public error code, plus uid and name reached through
 * getters and setters.
 */
package com.ralreno.oncon.map;

public class SearchDetailResult {
    String uid;

    public SearchStatus.SearchErrorCode errorCode;

    String name;


    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
