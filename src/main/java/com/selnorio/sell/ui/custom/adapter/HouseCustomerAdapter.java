/*
 * Binds Client objects into the same item_customer row layout that CustomerAdapter uses, showing
 * name, phone, the focus marker, the project name and a status text, with no click handling. Rows
 * are recycled through a ViewHolder kept in each row's tag. Unlike CustomerAdapter, it changes
 * only the text of the house and status views and never their visibility.
 */
package com.selnorio.sell.ui.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.constant.Status;
import com.selnorio.sell.model.Client;

/**
 * 楼盘中的客户列表
 *
 */
public class HouseCustomerAdapter extends BaseCacheListAdapter<Client> {
    private LayoutInflater inflater;
    private Context context;

    public HouseCustomerAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and caches the child views only when no recycled row is offered. Otherwise it
        // reads the holder back from the tag.
        if (contentView == null) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.item_customer, null);
            holder.c_name = ((TextView) contentView.findViewById(R.id.c_name));
            holder.c_tel = ((TextView) contentView.findViewById(R.id.c_tel));
            holder.c_status = ((TextView) contentView.findViewById(R.id.status));
            holder.isFocusView = (ImageView) contentView.findViewById(R.id.is_focus);
            holder.houseView = (TextView) contentView.findViewById(R.id.house_name);
            holder.bt_reg = (Button) contentView.findViewById(R.id.bt_reg);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }

        final Client client = getItem(position);
        holder.c_name.setText(client.getC_name());
        holder.c_tel.setText(client.getC_phone());
        holder.isFocusView.setVisibility(client.getC_isfocus() == 1 ? View.VISIBLE : View.GONE);
        // An unregistered client gets an empty project name and a fixed literal label instead of a
        // lookup through Status.getStatusDesc. Setting both texts in both branches stops a
        // recycled row from showing the previous client's project or status.
        if (client.getC_status() == Status.STATUS_UN_REG) {
            holder.houseView.setText("");
            holder.c_status.setText("未报备");
        } else {
            holder.houseView.setText(client.getC_prjname());
            holder.c_status.setText(Status.getStatusDesc(client.getC_status()));
        }
        return contentView;
    }

    /**
     * Matches CustomerAdapter's holder, so the shared layout's views are looked up once per
     * inflated row.
     */
    class ViewHolder {
        TextView c_name;
        TextView c_tel;
        TextView c_status;
        ImageView isFocusView;
        TextView houseView;
        Button bt_reg;
    }
}
