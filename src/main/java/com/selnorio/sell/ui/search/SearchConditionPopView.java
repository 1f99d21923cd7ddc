/*
 * Keeps parallel group and option lists plus a map of checked options, and draws them with two
 * ConditionAdapter instances inside a lazily created PopupWindow. setDatas replaces the data on
 * the UI thread. A tap in the left list only changes currentGroup. A tap in the right list goes
 * through onOptionPicked, which updates the checked state, closes the popup and then calls the
 * listener. refreshLists is the single redraw point; it does nothing until show() has created the
 * popup.
 */
package com.selnorio.sell.ui.search;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnorio.sell.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A two-column condition popup shown under its anchor: groups on the left (e.g. 区域 / 地铁),
 * the options of the current group on the right. Picking an option records it as the checked
 * option of its group, tells onSelect (group and option positions and texts), closes the popup
 * and hands all checked options (group text to option text) to afterSelect.
 * <p>
 * singleColumn: when there is only one group, the group column is left out. multiCheck: checked
 * options of other groups are kept (otherwise a pick replaces the whole selection).
 */
public class SearchConditionPopView {

	public interface OnConditionSelect {
		public void onSelect(int firstPosition, int secondPosition, String firstStr, String secondStr);

		public void afterSelect(LinkedHashMap<String, String> checkDatas);
	}

	private final Activity activity;
	private final View anchor;
	private final int popWidth;
	private final int popHeight;
	private final OnConditionSelect listener;
	private final boolean singleColumn;
	private final boolean multiCheck;

	/**
	 * groups.get(i) and options.get(i) always describe the same group; setDatas fills both lists
	 * in the same loop.
	 */
	private final List<String> groups = new ArrayList<String>();
	private final List<List<String>> options = new ArrayList<List<String>>();
	/** group text to checked option text, in pick order */
	private final LinkedHashMap<String, String> checkDatas = new LinkedHashMap<String, String>();

	/**
	 * currentGroup is the group whose options fill the right column. checkedGroup and
	 * checkedOption are the positions of the last pick, with -1 meaning none.
	 */
	private int currentGroup = 0;
	private int checkedGroup = -1;
	private int checkedOption = -1;

	private PopupWindow popupWindow;
	private ListView list_first;
	private ListView list_second;
	private ConditionAdapter firstAdapter;
	private ConditionAdapter secondAdapter;

	public SearchConditionPopView(Activity activity, View anchor, int screenWidth, int screenHeight,
			int popHeight, OnConditionSelect listener, boolean singleColumn, boolean multiCheck) {
		this.activity = activity;
		this.anchor = anchor;
		this.popWidth = screenWidth;
		// A non-positive popHeight gives half the screen, so 0 on a 1920 screen gives 960. A
		// larger value is capped at the screen height.
		this.popHeight = popHeight > 0 ? Math.min(popHeight, screenHeight) : screenHeight / 2;
		this.listener = listener;
		this.singleColumn = singleColumn;
		this.multiCheck = multiCheck;
	}

	public SearchConditionPopView(Activity activity, View anchor, int screenWidth, int screenHeight,
			int popHeight, OnConditionSelect listener, boolean singleColumn) {
		this(activity, anchor, screenWidth, screenHeight, popHeight, listener, singleColumn, false);
	}

	/**
	 * Sets the groups and their options (insertion order gives the positions). May be called off
	 * the UI thread; the lists are refreshed on the UI thread. Clears the selection.
	 */
	public void setDatas(LinkedHashMap<String, List<String>> datas) {
		// The new lists are built on the caller's thread from copies of each option list, so later
		// changes to the caller's map do not reach the popup. A null map, or a null option list,
		// becomes empty.
		final List<String> newGroups = new ArrayList<String>();
		final List<List<String>> newOptions = new ArrayList<List<String>>();
		if (datas != null) {
			for (Map.Entry<String, List<String>> entry : datas.entrySet()) {
				newGroups.add(entry.getKey());
				newOptions.add(entry.getValue() == null ? new ArrayList<String>()
						: new ArrayList<String>(entry.getValue()));
			}
		}
		// The swap happens on the UI thread because the adapters read these lists while drawing.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				groups.clear();
				groups.addAll(newGroups);
				options.clear();
				options.addAll(newOptions);
				checkDatas.clear();
				currentGroup = 0;
				checkedGroup = -1;
				checkedOption = -1;
				refreshLists();
			}
		});
	}

	/**
	 * Marks an option as chosen without telling the listener (e.g. the first building and unit).
	 */
	public void setDefaultSelect(int first, int second) {
		// Out-of-range positions are ignored without notice. The check reads the current lists, so
		// the data from setDatas must already have been applied on the UI thread.
		if (first < 0 || first >= groups.size() || second < 0 || second >= options.get(first).size()) {
			return;
		}
		currentGroup = first;
		checkedGroup = first;
		checkedOption = second;
		// The map is cleared even when multiCheck is set, so the default becomes the only checked
		// option.
		checkDatas.clear();
		checkDatas.put(groups.get(first), options.get(first).get(second));
		refreshLists();
	}

	/**
	 * Drops every checked option (nothing is reported).
	 */
	public void cleanCheckDatas() {
		checkDatas.clear();
		checkedGroup = -1;
		checkedOption = -1;
		refreshLists();
	}

	public void show() {
		if (popupWindow == null) {
			createPopup();
		}
		// Refreshing on every show picks up data or selection changes made while the popup was
		// hidden.
		refreshLists();
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(anchor);
		}
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	private void createPopup() {
		View content = LayoutInflater.from(activity).inflate(R.layout.pop_search_condition, null);
		list_first = (ListView) content.findViewById(R.id.list_first);
		list_second = (ListView) content.findViewById(R.id.list_second);
		firstAdapter = new ConditionAdapter(true);
		secondAdapter = new ConditionAdapter(false);
		list_first.setAdapter(firstAdapter);
		list_second.setAdapter(secondAdapter);
		list_first.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a group only switches the right column; nothing is checked or reported.
				currentGroup = position;
				refreshLists();
			}
		});
		list_second.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onOptionPicked(currentGroup, position);
			}
		});
		// a touch outside the popup closes it
		popupWindow = new PopupWindow(content, popWidth, popHeight, true);
		// Most platform versions dismiss a PopupWindow on an outside touch only when it has a
		// background, so a transparent one is set.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	private void onOptionPicked(int group, int option) {
		if (group < 0 || group >= groups.size() || option < 0 || option >= options.get(group).size()) {
			return;
		}
		String groupText = groups.get(group);
		String optionText = options.get(group).get(option);
		// Without multiCheck a pick replaces the whole selection; with it, options checked in
		// other groups stay.
		if (!multiCheck) {
			checkDatas.clear();
		}
		// Removing before putting moves the group to the end of the map. For {区域=A, 地铁=B}, picking
		// C in 区域 gives {地铁=B, 区域=C}; a plain put would keep 区域 first.
		checkDatas.remove(groupText);
		checkDatas.put(groupText, optionText);
		checkedGroup = group;
		checkedOption = option;
		refreshLists();
		// The popup closes before the callbacks run. afterSelect receives a copy, so the listener
		// cannot change the internal map.
		dismiss();
		if (listener != null) {
			listener.onSelect(group, option, groupText, optionText);
			listener.afterSelect(new LinkedHashMap<String, String>(checkDatas));
		}
	}

	private void refreshLists() {
		// Before createPopup the list views and adapters are null, so there is nothing to redraw
		// yet.
		if (popupWindow == null) {
			return;
		}
		// New data may have fewer groups than before, so an out-of-range group falls back to the
		// first.
		if (currentGroup >= groups.size()) {
			currentGroup = 0;
		}
		// The group column is hidden only when singleColumn is set and there is at most one group.
		list_first.setVisibility(singleColumn && groups.size() <= 1 ? View.GONE : View.VISIBLE);
		firstAdapter.notifyDataSetChanged();
		secondAdapter.notifyDataSetChanged();
	}

	private boolean isOptionChecked(int group, int option) {
		if (group >= groups.size()) {
			return false;
		}
		// A group with no checked entry has no checked option.
		String checked = checkDatas.get(groups.get(group));
		if (checked == null) {
			return false;
		}
		// The last picked group is matched by position, so when two options share a text only the
		// tapped row is marked. Groups kept from earlier picks under multiCheck can only be
		// matched by text.
		if (group == checkedGroup) {
			return option == checkedOption;
		}
		return checked.equals(options.get(group).get(option));
	}

	private class ConditionAdapter extends BaseAdapter {

		private final boolean first;

		ConditionAdapter(boolean first) {
			this.first = first;
		}

		@Override
		public int getCount() {
			if (first) {
				return groups.size();
			}
			// With no groups loaded, options is empty and the right column shows no rows.
			return currentGroup < options.size() ? options.get(currentGroup).size() : 0;
		}

		@Override
		public String getItem(int position) {
			return first ? groups.get(position) : options.get(currentGroup).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_condition,
						parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_condition);
			tv.setText(getItem(position));
			boolean selected;
			// Group rows use background and text color to mark the current group. Option rows all
			// share one background, and only the text color marks the checked one.
			if (first) {
				selected = position == currentGroup;
				convertView.setBackgroundResource(selected ? R.color.search_condition_bg_selected
						: R.color.search_condition_bg_group);
			} else {
				selected = isOptionChecked(currentGroup, position);
				convertView.setBackgroundResource(R.color.search_condition_bg_selected);
			}
			tv.setTextColor(activity.getResources().getColor(selected
					? R.color.search_condition_text_checked : R.color.search_condition_text));
			return convertView;
		}
	}
}
