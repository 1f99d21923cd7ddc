/*
 * Binds Point rows through a tag-cached ViewHolder. The sign and colour come only from getType,
 * with the stored number's own sign removed first.
 */
package com.selnorio.sell.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.TimeUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.model.Point;

/**
 * Rows of the points ledger: what the points were for, the date, and "+N" for income (type 1) or
 * "-N" for spending (type 2).
 */
public class UserPointAdapter extends BaseCacheListAdapter<Point> {
	private LayoutInflater inflater;

	public UserPointAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_point, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Point point = getItem(position);
		holder.tv_title.setText(point.getTitle());
		holder.tv_time.setText(TimeUtil.toDateWithFormat(point.getAddtime(), "yyyy-MM-dd HH:mm"));
		// Taking the absolute value keeps a stored sign from doubling the shown one. A num of -30
		// with type 2 shows "-30", not "--30".
		int num = Math.abs(point.getNum());
		// Only type 2 counts as spending; any other type, such as 0, shows a plus.
		if (point.getType() == 2) {
			holder.tv_num.setText("-" + num);
			holder.tv_num.setTextColor(context.getResources().getColor(R.color.money_out));
		} else {
			holder.tv_num.setText("+" + num);
			holder.tv_num.setTextColor(context.getResources().getColor(R.color.money_in));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_num;
	}
}
