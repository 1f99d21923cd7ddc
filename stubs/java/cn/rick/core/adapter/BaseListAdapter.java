package cn.rick.core.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cn.rick app framework's BaseListAdapter (the original is not available): a
 * list adapter over its own mutable list of items; subclasses only build the row views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /** The live backing list (an ArrayList, so it can be put into an Intent as Serializable). */
    private final ArrayList<T> list = new ArrayList<T>();

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The live backing list; changes to it show after notifyDataSetChanged(). */
    public List<T> getList() {
        return list;
    }

    /** Appends the items; null is ignored. */
    public void addAll(List<T> items) {
        if (items != null) {
            list.addAll(items);
        }
    }

    public void clear() {
        list.clear();
    }

    /** Appends one item (null is kept: callers use it as a placeholder cell). */
    public void addItem(T item) {
        list.add(item);
    }

    /** Removes the item at position. */
    public void remove(int position) {
        list.remove(position);
    }
}
