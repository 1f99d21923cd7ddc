package com.selnorio.sell.ui.daily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.TimeUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.model.LogData;

/**
 * Shows a customer's log entries: the date and time written, then the content.
 */
public class DailyListAdapter extends BaseCacheListAdapter<LogData> {
	private LayoutInflater inflater;

	public DailyListAdapter(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_daily, null);
			holder = new ViewHolder();
			holder.tv_addtime = (TextView) convertView.findViewById(R.id.tv_addtime);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LogData data = getItem(position);
		// addtime is in epoch seconds, as on the detail screen.
		holder.tv_addtime.setText(TimeUtil.toDateWithFormat(data.getAddtime(), "yyyy-MM-dd HH:mm"));
		holder.tv_content.setText(data.getContent());
		return convertView;
	}

	class ViewHolder {
		TextView tv_addtime;
		TextView tv_content;
	}
}
