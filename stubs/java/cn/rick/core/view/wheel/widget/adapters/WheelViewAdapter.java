package cn.rick.core.view.wheel.widget.adapters;

/**
 * Stand-in for the item source of the cn.rick app framework's WheelView (the original is not
 * available): the number of items and the text of each.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}
