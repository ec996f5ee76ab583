package com.ralreno.oncon.adapter;

/** A row of a list that is only shown, such as a section header; tapping it does nothing. */
public class NonSelectableItem {

    public final String caption;

    public NonSelectableItem(String caption) {
        this.caption = caption;
    }
}
