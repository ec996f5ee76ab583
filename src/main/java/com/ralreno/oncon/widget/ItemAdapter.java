/*
 * Contract for a picker's items: how many there are, which index is the default, and the text at
 * each index.
 */
package com.ralreno.oncon.widget;

public interface ItemAdapter {
    int getCount();

    int getDefaultIndex();

    String getItem(int i);
}
