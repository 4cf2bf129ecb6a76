package com.yixia.videoeditor.views;

/**
 * The items of a WheelView, taken from an array and shown by their toString().
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItem(int index) {
		if (index < 0 || index >= items.length || items[index] == null)
			return null;
		return items[index].toString();
	}
}
