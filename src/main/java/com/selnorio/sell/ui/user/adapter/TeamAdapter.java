/*
 * Binds TeamModel rows through a tag-cached ViewHolder. The row shows a name that falls back to
 * the nickname, a phone number masked by maskPhone, and a joining date shown only when addtime is
 * positive.
 */
package com.selnorio.sell.ui.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;
import cn.rick.core.util.TimeUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.model.TeamModel;

/**
 * Rows of the agents who joined with the user's invitation code: avatar, name (real name, else
 * nickname), phone number with its middle digits hidden, and the joining date.
 */
public class TeamAdapter extends BaseCacheListAdapter<TeamModel> {
	private LayoutInflater inflater;

	public TeamAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_team, parent, false);
			holder = new ViewHolder();
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TeamModel member = getItem(position);
		setCacheImage(holder.iv_avatar, member.getU_avater(), R.drawable.header_user_default, 4);
		// A null or empty real name falls back to the nickname, which is shown as it is, even if
		// it is null.
		holder.tv_name.setText(TextUtils.isEmpty(member.getU_realname()) ? member.getU_nickname()
				: member.getU_realname());
		holder.tv_phone.setText(maskPhone(member.getU_username()));
		// An addtime of 0 or less leaves the date blank instead of formatting it. A positive one
		// shows 加入于 followed by yyyy-MM-dd.
		holder.tv_time.setText(member.getAddtime() > 0 ? "加入于" + TimeUtil.toDateWithFormat(member.getAddtime(), "yyyy-MM-dd") : "");
		return convertView;
	}

	/** 13812345678 gives 138****5678; shorter or empty text is shown as it is. */
	private static String maskPhone(String phone) {
		// Null becomes "". Text under 11 characters, such as 1381234, is returned unmasked.
		if (phone == null || phone.length() < 11) {
			return phone == null ? "" : phone;
		}
		// Everything between the first three and the last four characters is replaced by four
		// asterisks. So 12 characters like 123456789012 give 123****9012, hiding five.
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	private class ViewHolder {
		ImageView iv_avatar;
		TextView tv_name;
		TextView tv_phone;
		TextView tv_time;
	}
}
