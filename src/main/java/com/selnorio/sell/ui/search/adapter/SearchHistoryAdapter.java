/*
 * Binds SearchHistory items to single-text rows. The tag of a new row is its TextView itself, with
 * no holder class, and a recycled row reads it back from the tag.
 */
package com.selnorio.sell.ui.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rick.core.adapter.BaseCacheListAdapter;

import com.selnorio.sell.R;
import com.selnorio.sell.model.SearchHistory;

/**
 * Rows of remembered search keywords.
 */
public class SearchHistoryAdapter extends BaseCacheListAdapter<SearchHistory> {

	private LayoutInflater inflater;

	public SearchHistoryAdapter(Context context) {
		super(context);
		// The inflater is created once and reused for every new row.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv_keyword;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_search_history, parent, false);
			tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
			convertView.setTag(tv_keyword);
		} else {
			tv_keyword = (TextView) convertView.getTag();
		}
		SearchHistory history = getItem(position);
		// A null keyword gives an empty row.
		tv_keyword.setText(history.getKeyword() == null ? "" : history.getKeyword());
		return convertView;
	}
}
