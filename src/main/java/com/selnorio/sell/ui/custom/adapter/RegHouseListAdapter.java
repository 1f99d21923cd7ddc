/*
 * Shows one name per row from items treated as House objects, using the keysearch_item layout and
 * a ViewHolder kept in each row's tag.
 */
package com.selnorio.sell.ui.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.model.House;

public class RegHouseListAdapter<T> extends BaseCacheListAdapter<T> {

    private LayoutInflater inflater;

    public RegHouseListAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.keysearch_item, null);
            holder.t_name = (TextView) convertView.findViewById(R.id.h_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Although the class is typed by T, every item is cast to House here, so an item of any
        // other type throws ClassCastException when its row is drawn.
        House hkHouse = (House) getItem(position);
        holder.t_name.setText(hkHouse.getName());
        return convertView;
    }

    /**
     * Caches the single h_name view so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView t_name;
    }

}
