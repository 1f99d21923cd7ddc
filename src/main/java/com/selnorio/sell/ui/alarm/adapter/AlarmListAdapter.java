/*
 * Binds alarm entries from a cached list to item_alarm rows, reusing each row through a ViewHolder
 * stored in the view's tag. Each row shows a status icon, the formatted add time, and the customer
 * name followed by the message.
 */
package com.selnorio.sell.ui.alarm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.TimeUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.model.AlarmModel;

public class AlarmListAdapter extends BaseCacheListAdapter<AlarmModel> {
	private LayoutInflater inflater;

	public AlarmListAdapter(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up by id only when a row is first inflated. A recycled row brings
		// its holder back through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_alarm, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_addtime = (TextView) convertView.findViewById(R.id.tv_addtime);
			holder.icon_status = (ImageView) convertView.findViewById(R.id.icon_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AlarmModel data = getItem(position);
		// The reach icon is used only when the add time is before TimeUtil's current time and the
		// status is 2. Status 2 with a later time still shows the unreach icon.
		if (data.getAddtime() < TimeUtil.getCurrentTime() && data.getStatus() == 2) {
			holder.icon_status.setImageResource(R.drawable.icon_alarm_status_reach);
		} else {
			holder.icon_status.setImageResource(R.drawable.icon_alarm_status_unreach);
		}
		holder.tv_addtime.setText(TimeUtil.toDateWithFormat(data.getAddtime(), "EEEE  yyyy年MM月dd日  HH:mm"));
		holder.tv_content.setText(data.getCustomer_name() + "    " + data.getMessage());
		return convertView;
	}

	class ViewHolder {
		TextView tv_content;
		TextView tv_addtime;
		ImageView icon_status;
	}
}
