/*
 * Renders each Message as a list row with a read or unread status icon, its title, and its add
 * time formatted as a Chinese year-month-day date. Rows are recycled through a ViewHolder kept in
 * the view's tag, so the findViewById lookups run only when a new row is inflated.
 */
package com.selnorio.sell.ui.msg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.TimeUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.model.Message;

public class MessageAdapter extends BaseCacheListAdapter<Message> {
	private LayoutInflater inflater;

	public MessageAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup group) {
		ViewHolder holder;
		// Only a fresh row is inflated and given a holder; a recycled row already carries its
		// holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_addtime = (TextView) convertView.findViewById(R.id.tv_addtime);
			holder.icon_status = (ImageView) convertView.findViewById(R.id.icon_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Message data = getItem(pos);
		// Only an isread value of exactly 1 counts as read; any other value, such as 0 or 2, shows
		// the unread icon.
		if(data.getIsread() == 1){
			holder.icon_status.setImageResource(R.drawable.icon_alarm_status_reach);
		}else{
			holder.icon_status.setImageResource(R.drawable.icon_alarm_status_unreach);
		}
		holder.tv_addtime.setText(TimeUtil.toDateWithFormat(data.getAddtime(), "yyyy年MM月dd日"));
		holder.tv_content.setText(data.getTitle());
		return convertView;
	}

	class ViewHolder {
		ImageView icon_status;
		TextView tv_addtime;
		TextView tv_content;
	}
}
