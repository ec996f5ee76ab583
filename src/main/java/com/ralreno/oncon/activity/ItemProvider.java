/*
 * Supplies a count of tab indicator configurations and returns the configuration at a given
 * position.
 */
package com.ralreno.oncon.activity;

public interface ItemProvider {
    int getCount();
    TabIndicatorConfig getItem2(int position);
}
