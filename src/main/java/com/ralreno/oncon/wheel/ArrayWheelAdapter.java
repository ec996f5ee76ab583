package com.ralreno.oncon.wheel;

import android.content.Context;

/**
 * The items of a WheelView, taken from an array; each item is shown as its toString().
 */
public class ArrayWheelAdapter<T> {
	protected final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}
}
