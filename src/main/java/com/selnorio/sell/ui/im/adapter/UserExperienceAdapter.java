package com.selnorio.sell.ui.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.model.ExperienceInfo;

/**
 * Work-experience rows: company, position, period (start - end, "至今" when the end is empty or
 * "0") and description.
 */
public class UserExperienceAdapter extends BaseCacheListAdapter<ExperienceInfo> {

	class ViewHolder {

		TextView tv_company;
		TextView tv_position;
		TextView tv_time;
		TextView tv_desc;
	}

	public UserExperienceAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_experience, parent, false);
			holder = new ViewHolder();
			holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
			holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExperienceInfo bean = getItem(position);
		holder.tv_company.setText(bean.getCompany_name());
		holder.tv_position.setText(bean.getCompany_position());
		String end = bean.getEndtime();
		if (TextUtils.isEmpty(end) || "0".equals(end)) {
			end = "至今";
		}
		String start = bean.getStarttime() == null ? "" : bean.getStarttime();
		holder.tv_time.setText(start + " - " + end);
		if (TextUtils.isEmpty(bean.getDesc())) {
			holder.tv_desc.setVisibility(View.GONE);
		} else {
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_desc.setText(bean.getDesc());
		}
		return convertView;
	}
}
