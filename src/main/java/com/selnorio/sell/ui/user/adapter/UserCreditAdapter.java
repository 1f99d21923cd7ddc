/*
 * Binds CreditInfo rows through a tag-cached ViewHolder. getType chooses both the grade label and
 * its colour, and the date is formatted as yyyy-MM-dd.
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
import com.selnorio.sell.model.CreditInfo;

/**
 * Rows of the user's credit reviews: the grade (type 1 good, 0 neutral, -1 bad, each with its own
 * colour), the review text and its date.
 */
public class UserCreditAdapter extends BaseCacheListAdapter<CreditInfo> {
	private LayoutInflater inflater;

	public UserCreditAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_credit, parent, false);
			holder = new ViewHolder();
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CreditInfo credit = getItem(position);
		// Every row sets both the label and the colour, so a recycled row never keeps the previous
		// grade's colour.
		switch (credit.getType()) {
		case 1:
			holder.tv_type.setText("好评");
			holder.tv_type.setTextColor(context.getResources().getColor(R.color.credit_good));
			break;
		case -1:
			holder.tv_type.setText("差评");
			holder.tv_type.setTextColor(context.getResources().getColor(R.color.credit_bad));
			break;
		// Any type other than 1 or -1, such as 0 or 2, is shown as neutral.
		default:
			holder.tv_type.setText("中评");
			holder.tv_type.setTextColor(context.getResources().getColor(R.color.credit_middle));
			break;
		}
		holder.tv_content.setText(credit.getContent());
		holder.tv_time.setText(TimeUtil.toDateWithFormat(credit.getAddtime(), "yyyy-MM-dd"));
		return convertView;
	}

	private class ViewHolder {
		TextView tv_type;
		TextView tv_content;
		TextView tv_time;
	}
}
