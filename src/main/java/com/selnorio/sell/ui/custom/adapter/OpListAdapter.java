/*
 * Shows operation log entries, one OpLogInfo per row, as a heading line with the operator name and
 * time and a content line below it. Each row's two TextViews are cached in a ViewHolder tag so
 * recycled rows skip the lookups.
 */
package com.selnorio.sell.ui.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.model.OpLogInfo;

public class OpListAdapter extends BaseCacheListAdapter<OpLogInfo> {
    private LayoutInflater inflater;

    public OpListAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_op_log, null);
            holder = new ViewHolder();
            holder.tv_op_time = (TextView) convertView.findViewById(R.id.tv_op_time);
            holder.tv_op_content = (TextView) convertView.findViewById(R.id.tv_op_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OpLogInfo data = getItem(position);
        // Name and time are joined as name(time). An opname of "edit" with an addtime of "t1"
        // gives "edit(t1)", and a null part appears as the text null.
        holder.tv_op_time.setText(data.getOpname() + "(" + data.getAddtime() + ")");
        holder.tv_op_content.setText(data.getOpcontent());
        return convertView;
    }

    class ViewHolder {
        TextView tv_op_time;
        TextView tv_op_content;
    }
}
