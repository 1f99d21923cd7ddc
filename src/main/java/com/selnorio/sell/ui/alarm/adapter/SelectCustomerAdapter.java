/*
 * Binds Client entries from a cached list to item_select_customer rows that show the client's name
 * and phone. Inflated rows are reused through a ViewHolder kept in each row's tag.
 */
package com.selnorio.sell.ui.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.model.Client;

/** 选择提醒客户 */
public class SelectCustomerAdapter extends BaseCacheListAdapter<Client> {
    private LayoutInflater inflater;
    private Context context;

    public SelectCustomerAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null contentView means there is no row to recycle, so one is inflated and its three
        // child views are cached in a new holder.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_select_customer, null);
            holder.c_name = (TextView) contentView.findViewById(R.id.c_name);
            holder.c_tel = (TextView) contentView.findViewById(R.id.c_tel);
            holder.isFocusView = (ImageView) contentView.findViewById(R.id.is_focus);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        Client client = getItem(position);
        holder.c_name.setText(client.getC_name());
        holder.c_tel.setText(client.getC_phone());
        // The focus marker is shown only when c_isfocus equals 1. Every other value sets GONE, so
        // a recycled row never keeps the previous client's marker and no space is left for it.
        holder.isFocusView.setVisibility(client.getC_isfocus() == 1 ? View.VISIBLE : View.GONE);
        return contentView;
    }

    class ViewHolder {
        TextView c_name;
        TextView c_tel;
        ImageView isFocusView;

    }
}
