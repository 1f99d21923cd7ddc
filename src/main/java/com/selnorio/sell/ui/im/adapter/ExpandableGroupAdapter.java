package com.selnorio.sell.ui.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rick.core.view.pinned.BaseSectionListAdapter;
import cn.rick.core.view.pinned.SectionListItem;
import cn.rick.im.client.dto.GroupinfoDto;

import com.selnorio.sell.R;

/**
 * Sectioned list of my groups ("我创建的群" / "我加入的群"): face, name and description per row.
 */
public class ExpandableGroupAdapter extends BaseSectionListAdapter {

	class ViewHolder {

		LinearLayout mHeaderParent;
		TextView mHeaderText;
		TextView tv_name;
		TextView tv_desc;
		ImageView iv_head;
		View checkbox_check;
	}

	public ExpandableGroupAdapter(Context context) {
		super(context);
	}

	@Override
	public SectionView initView(int position, View convertView, ViewGroup parent, boolean showHeader) {
		SectionView sectionView = new SectionView();
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandable_user_item, null);
			holder = new ViewHolder();
			holder.mHeaderParent = (LinearLayout) convertView.findViewById(R.id.friends_item_header_parent);
			holder.mHeaderText = (TextView) convertView.findViewById(R.id.friends_item_header_text);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.checkbox_check = convertView.findViewById(R.id.checkbox_check);
			holder.checkbox_check.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SectionListItem data = getItem(position);
		GroupinfoDto dto = data == null ? null : (GroupinfoDto) data.item;
		if (dto != null) {
			holder.tv_name.setText(dto.getGroupname());
			if (TextUtils.isEmpty(dto.getGroupdesc())) {
				holder.tv_desc.setVisibility(View.GONE);
			} else {
				holder.tv_desc.setVisibility(View.VISIBLE);
				holder.tv_desc.setText(dto.getGroupdesc());
			}
			setCacheImage(holder.iv_head, dto.getFace(), R.drawable.header_group_default, 4);
			holder.mHeaderText.setText(data.section.toString());
			if (showHeader) {
				holder.mHeaderParent.setVisibility(View.VISIBLE);
				holder.mHeaderText.setVisibility(View.VISIBLE);
				sectionView.header = holder.mHeaderText;
			} else {
				holder.mHeaderParent.setVisibility(View.GONE);
				holder.mHeaderText.setVisibility(View.GONE);
			}
		}
		sectionView.view = convertView;
		return sectionView;
	}

	@Override
	public void setHeaderViewText(View header, String title) {
		TextView view = (TextView) header.findViewById(R.id.header_text);
		view.setText(title);
	}
}
