/*
 * Serves a fixed array to an item picker through ItemAdapter, reporting its length, a default
 * index and the text of each element.
 */
package com.ralreno.oncon.widget;

public class ArrayWheelAdapter<T> implements ItemAdapter {

    /**
     * Marks that no item is the default; the one-argument constructor passes it.
     */
    public static final int NONE = -1;

    // items
    private T items[];
    private int defaultIndex;

    // constructor
    public ArrayWheelAdapter(T items[]) {
        this(items, NONE);
    }

    public ArrayWheelAdapter(T[] items, int defaultIndex) {
        this.items = items;
        this.defaultIndex = defaultIndex;
    }

    // contents
    public int getCount() {
        return items.length;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    /**
     * Indices outside 0 to length-1 return null instead of throwing; in range, the element's
     * toString() is returned.
     */
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

}
