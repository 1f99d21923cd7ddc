package com.selnorio.sell.ui.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.sell.R;

/**
 * Users found by a search: avatar, shown name and description (company) per row.
 */
public class FriendAdapter extends BaseCacheListAdapter<UserDto> {

	class ViewHolder {

		ImageView iv_head;
		TextView tv_name;
		TextView tv_desc;
	}

	public FriendAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_im_friend, parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserDto dto = getItem(position);
		holder.tv_name.setText(dto.getShowName());
		String desc = dto.getDesc();
		if (!TextUtils.isEmpty(dto.getPosition())) {
			desc = TextUtils.isEmpty(desc) ? dto.getPosition() : desc + " | " + dto.getPosition();
		}
		holder.tv_desc.setText(desc);
		setCacheImage(holder.iv_head, dto.getFace(), R.drawable.header_user_default, 4);
		return convertView;
	}
}
