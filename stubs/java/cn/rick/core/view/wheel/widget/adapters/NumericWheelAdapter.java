package cn.rick.core.view.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the cn.rick app framework's NumericWheelAdapter (the original is not available):
 * the integers minValue..maxValue as wheel items, each written with a String.format pattern
 * (e.g. "%d月"; null = plain number). Item i is minValue + i.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    protected final Context context;
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
