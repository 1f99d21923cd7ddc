package cn.rick.core.view.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the cn.rick app framework's ArrayWheelAdapter (the original is not available): the
 * elements of an array as wheel items (text = toString()).
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    protected final Context context;
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (items == null || index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
