/*
 * Binds Money rows through a tag-cached ViewHolder. The adapter-wide type set by setType, not a
 * field of each record, decides whether a row reads as a withdrawal or a commission. The sign,
 * colour and meaning of status 1 all follow from that choice.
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
import com.selnorio.sell.model.Money;

/**
 * Rows of the money records. The type follows the screen's filter: 1 all commissions, 2 pending
 * commissions, 3 withdrawals. Commission rows show "+amount" with "待结算" (status 1) or "已结算";
 * withdrawal rows show "-amount" with "已到账" (status 1) or "处理中".
 */
public class UserMoneyAdapter extends BaseCacheListAdapter<Money> {
	/**
	 * The values the screen passes to setType. Only TYPE_CASH changes the layout; TYPE_ALL and
	 * TYPE_UNDONE bind the same way.
	 */
	public static final int TYPE_ALL = 1;
	public static final int TYPE_UNDONE = 2;
	public static final int TYPE_CASH = 3;

	private LayoutInflater inflater;
	private int type = TYPE_ALL;

	public UserMoneyAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Nothing is redrawn here; the new type shows only on rows bound after the list is next
	 * refreshed.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_money, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Money money = getItem(position);
		// A null amount shows as 0, for example "-0元" in a withdrawal row.
		String num = money.getNum() == null ? "0" : money.getNum();
		holder.tv_time.setText(TimeUtil.toDateWithFormat(money.getAddtime(), "yyyy-MM-dd HH:mm"));
		if (type == TYPE_CASH) {
			// A withdrawal with no title falls back to 提现. A commission row shows its title as it
			// is.
			holder.tv_title.setText(money.getTitle() == null ? "提现" : money.getTitle());
			holder.tv_num.setText("-" + num + "元");
			holder.tv_num.setTextColor(context.getResources().getColor(R.color.money_out));
			// The same status 1 reads 已到账 here but 待结算 in the commission branch.
			holder.tv_status.setText(money.getStatus() == 1 ? "已到账" : "处理中");
		} else {
			holder.tv_title.setText(money.getTitle());
			// For a num of "12.5", a commission row reads "+12.5元".
			holder.tv_num.setText("+" + num + "元");
			holder.tv_num.setTextColor(context.getResources().getColor(R.color.money_in));
			holder.tv_status.setText(money.getStatus() == 1 ? "待结算" : "已结算");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_num;
		TextView tv_status;
	}
}
