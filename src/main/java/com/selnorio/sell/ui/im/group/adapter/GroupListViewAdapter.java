/*
 * Binds IMGroupInfo items to list rows. The adapter's context and image cache come from
 * BaseCacheListAdapter, and setCacheImage loads the group face with a default drawable. Each row
 * shows the group name, a member count, the description and the face.
 */
package com.selnorio.sell.ui.im.group.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.ui.im.group.model.IMGroupInfo;

/**
 * List of groups: face, name, members (n/max) and description per row. The list version of
 * GroupGridViewAdapter.
 */
public class GroupListViewAdapter extends BaseCacheListAdapter<IMGroupInfo> {

	/**
	 * Holds the row's views so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {

		ImageView iv_head;
		TextView tv_name;
		TextView tv_member_number;
		TextView tv_desc;
	}

	public GroupListViewAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view. Its holder is stored as the
		// view's tag, and the else branch reads it back from there.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_im_group, parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_member_number = (TextView) convertView.findViewById(R.id.tv_member_number);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IMGroupInfo bean = getItem(position);
		holder.tv_name.setText(bean.getGroupname());
		// The member text has three cases: no member number gives an empty label; a number with no
		// maximum gives "(12)"; both give "(12/200)". A blank is treated the same as null here.
		if (TextUtils.isEmpty(bean.getMembernum())) {
			holder.tv_member_number.setText("");
		} else if (TextUtils.isEmpty(bean.getMaxmembernum())) {
			holder.tv_member_number.setText("(" + bean.getMembernum() + ")");
		} else {
			holder.tv_member_number.setText("(" + bean.getMembernum() + "/" + bean.getMaxmembernum() + ")");
		}
		holder.tv_desc.setText(bean.getGroupdesc());
		// The last argument is passed through to BaseCacheListAdapter as it stands.
		setCacheImage(holder.iv_head, bean.getFace(), R.drawable.header_group_default, 4);
		return convertView;
	}
}
