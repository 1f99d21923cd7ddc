/*
 * Binds CardInfo rows through a ViewHolder kept in the row's tag. Only the last four digits of a
 * card reach the view, behind a fixed masked prefix.
 */
package com.selnorio.sell.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.model.CardInfo;

/**
 * Rows of the user's bank cards: bank name, holder name and the card number masked to its last
 * four digits.
 */
public class CardAdapter extends BaseCacheListAdapter<CardInfo> {
	private LayoutInflater inflater;

	public CardAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The three TextViews are looked up once per inflated row and reused from the tag
		// afterwards.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_card, parent, false);
			holder = new ViewHolder();
			holder.tv_bank = (TextView) convertView.findViewById(R.id.tv_bank);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_cardno = (TextView) convertView.findViewById(R.id.tv_cardno);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CardInfo card = getItem(position);
		holder.tv_bank.setText(card.getDepositname());
		holder.tv_name.setText(card.getName());
		String end = card.getEndFourNum();
		// With end "6789" the row reads "**** **** **** 6789". A null end leaves only the masked
		// prefix.
		holder.tv_cardno.setText("**** **** **** " + (end == null ? "" : end));
		return convertView;
	}

	private class ViewHolder {
		TextView tv_bank;
		TextView tv_name;
		TextView tv_cardno;
	}
}
