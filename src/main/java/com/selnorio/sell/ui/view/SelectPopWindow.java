/*
 * A full-width popup whose content is a list plus a tap area below it. items holds the choices,
 * and ItemAdapter renders them and marks the one that is the same object as selected. setData
 * fills items and resets the mark. show places the popup under an anchor, or closes it if it is
 * already open. An item click records the choice, dismisses the popup and then calls the callback.
 */
package com.selnorio.sell.ui.view;

import android.content.Context;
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
import com.selnorio.sell.model.SelectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of choices shown under a title bar. Picking one closes the popup and hands the
 * choice to the SelectCallback; a tap below the list closes it without a choice.
 */
public class SelectPopWindow extends PopupWindow {

	/** Told which choice the user picked. */
	public interface SelectCallback {
		void onSelected(SelectItem item);
	}

	private final Context context;
	private final SelectCallback callback;
	private final List<SelectItem> items = new ArrayList<SelectItem>();
	private final ItemAdapter adapter = new ItemAdapter();
	/** The last picked choice, marked in the list. */
	private SelectItem selected;

	public SelectPopWindow(Context context, SelectCallback callback) {
		super(context);
		this.context = context;
		this.callback = callback;

		// Inflated with no parent; the popup's size comes from setWidth and setHeight below.
		View contentView = LayoutInflater.from(context).inflate(R.layout.pop_select_list, null);
		ListView listView = (ListView) contentView.findViewById(R.id.pop_select_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SelectItem item = items.get(position);
				// Recorded before dismissing so the next show marks this item.
				selected = item;
				dismiss();
				// The callback runs after the popup has already closed.
				if (SelectPopWindow.this.callback != null) {
					SelectPopWindow.this.callback.onSelected(item);
				}
			}
		});
		contentView.findViewById(R.id.pop_select_outside).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// Fully transparent, so only the content layout is visible; PopupWindow relies on a
		// background being set to dismiss on outside touches.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/** Replaces the choices; the first one counts as picked until the user picks another. */
	public void setData(List<SelectItem> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		// The mark is matched by identity in getView, so every new list resets it to its own first
		// item.
		selected = items.isEmpty() ? null : items.get(0);
		adapter.notifyDataSetChanged();
	}

	/** Opens the list just below the anchor, filling the screen down to its bottom edge. */
	public void show(View anchor) {
		// A second show while open acts as a toggle and only closes it.
		if (isShowing()) {
			dismiss();
			return;
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		// Height from the anchor's bottom to the screen's bottom; e.g. a 1920 px screen with an
		// anchor at y 200 that is 96 px tall gives 1624 px. When this is zero or less, the last
		// height set stays.
		int height = screenHeight - location[1] - anchor.getHeight();
		if (height > 0) {
			setHeight(height);
		}
		// Refreshes the rows so the mark follows the latest selected.
		adapter.notifyDataSetChanged();
		showAsDropDown(anchor, 0, 0);
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_select, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.pop_select_name);
			SelectItem item = items.get(position);
			name.setText(item.getName());
			// Identity, not equals: only the very object that was picked from items is marked.
			boolean isSelected = item == selected;
			name.setTextColor(isSelected ? context.getResources().getColor(R.color.title_select) : 0xff424242);
			return convertView;
		}
	}
}
