package com.selnorio.sell.ui.im.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.contact.ContacterInfo;
import cn.rick.core.view.pinned.PinnedHeaderListView;
import cn.rick.core.view.pinned.SectionListItem;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.User;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.ui.im.adapter.ExpandableContacterAdapter;
import com.selnorio.sell.ui.view.QuickAlphabeticView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The phone book, sectioned by initial, matched against the registered users: the numbers are
 * uploaded (im.createMobileContact), the users among them fetched (im.getMobileContact), and each
 * row then offers "邀请" (not registered), "添加" (registered) or "已添加" (already a friend).
 */
public final class ContacterFragment extends Fragment {


	private FyApplication mApp;
	private PinnedHeaderListView pinnedlistView;
	private ExpandableContacterAdapter adapter;
	private QuickAlphabeticView letterView;
	private TextView quickTextView;
	private View nodata_layout;

	/** Phone-book rows with their section letter, read by the load task. */
	private List<SectionListItem> sections = new ArrayList<SectionListItem>();
	private HashMap<String, Integer> index = new HashMap<String, Integer>();
	private boolean loaded;

	public ContacterFragment() {
	}

	public static ContacterFragment newInstance() {
		return new ContacterFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mApp = (FyApplication) getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.im_user_list, null);
		pinnedlistView = (PinnedHeaderListView) view.findViewById(R.id.pinned_listview);
		letterView = (QuickAlphabeticView) view.findViewById(R.id.fast_scroll);
		letterView.init();
		letterView.setListView(pinnedlistView);
		quickTextView = (TextView) view.findViewById(R.id.fast_position);
		quickTextView.setVisibility(View.INVISIBLE);
		nodata_layout = view.findViewById(R.id.nodata_layout);
		nodata_layout.setVisibility(View.GONE);

		adapter = new ExpandableContacterAdapter(getActivity());
		pinnedlistView.setAdapter(adapter);
		View headerView = inflater.inflate(R.layout.expandale_user_header, pinnedlistView, false);
		pinnedlistView.setPinnedHeaderView(headerView);

		letterView.setStatusListener(new QuickAlphabeticView.StatusChangeListener() {

			@Override
			public void onUp() {
				quickTextView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onMove(String key) {
				quickTextView.setText(key);
			}

			@Override
			public void onDown() {
				quickTextView.setVisibility(View.VISIBLE);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loaded) {
			return;
		}
		Activity activity = getActivity();
		if (canReadContacts(activity)) {
			loaded = true;
			new LoadContactTask(activity).execute();
		} else {
			showNoData("无法读取通讯录，请在设置中允许访问通讯录");
		}
	}

	private static boolean canReadContacts(Context context) {
		return context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS)
				== PackageManager.PERMISSION_GRANTED;
	}

	private void showNoData(String text) {
		if (nodata_layout == null) {
			return;
		}
		nodata_layout.setVisibility(View.VISIBLE);
		((ImageView) nodata_layout.findViewById(R.id.iv_nodata)).setImageResource(R.drawable.img_no_data_add_frd);
		((TextView) nodata_layout.findViewById(R.id.tv_nodata)).setText(text);
	}

	/**
	 * Shows the phone book; users may be null (no match information, every row offers an invite).
	 */
	private void showContacts(List<User> users) {
		if (getActivity() == null || adapter == null) {
			return;
		}
		adapter.setCheckUser(users);
		adapter.clear();
		if (sections.isEmpty()) {
			letterView.setVisibility(View.GONE);
			showNoData("通讯录里还没有联系人");
		} else {
			nodata_layout.setVisibility(View.GONE);
			letterView.setVisibility(View.VISIBLE);
			letterView.setAlphaIndexer(index);
			adapter.addAll(sections);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the phone book into sections/index: one row per distinct number, sorted by initial
	 * (phonebook sort key, pinyin on Chinese devices) and name.
	 */
	private void readContacts(Context context) {
		final List<ContacterInfo> contacts = new ArrayList<ContacterInfo>();
		final HashMap<ContacterInfo, String> keys = new HashMap<ContacterInfo, String>();
		Set<String> phones = new HashSet<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER, "sort_key" }, null, null,
					null);
			while (cursor != null && cursor.moveToNext()) {
				String phone = normalizePhone(cursor.getString(1));
				if (TextUtils.isEmpty(phone) || !phones.add(phone)) {
					continue;
				}
				String name = cursor.getString(0);
				if (TextUtils.isEmpty(name)) {
					name = phone;
				}
				String sortKey = cursor.getString(2);
				if (TextUtils.isEmpty(sortKey)) {
					sortKey = name;
				}
				ContacterInfo info = new ContacterInfo();
				info.setContact_name(name);
				info.setContact_phone(phone);
				contacts.add(info);
				keys.put(info, sortKey.toUpperCase(Locale.US));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Collections.sort(contacts, new Comparator<ContacterInfo>() {

			@Override
			public int compare(ContacterInfo a, ContacterInfo b) {
				int c = sectionOf(keys.get(a)).compareTo(sectionOf(keys.get(b)));
				return c != 0 ? c : keys.get(a).compareTo(keys.get(b));
			}
		});
		List<SectionListItem> items = new ArrayList<SectionListItem>();
		HashMap<String, Integer> idx = new HashMap<String, Integer>();
		for (ContacterInfo info : contacts) {
			String section = sectionOf(keys.get(info));
			if (!idx.containsKey(section)) {
				idx.put(section, items.size());
			}
			items.add(new SectionListItem(info, section));
		}
		sections = items;
		index = idx;
	}

	/** "A".."Z" for a key starting with a Latin letter, else "#" (sorted first). */
	private static String sectionOf(String key) {
		if (!TextUtils.isEmpty(key)) {
			char c = key.charAt(0);
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}

	/** Digits only, without a leading +86 / 0086 country code. */
	private static String normalizePhone(String raw) {
		if (raw == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		String phone = sb.toString();
		if (phone.startsWith("0086")) {
			phone = phone.substring(4);
		} else if (phone.startsWith("86") && phone.length() == 13) {
			phone = phone.substring(2);
		}
		return phone;
	}

	/**
	 * Reads the phone book, uploads its numbers and fetches the registered users among them.
	 */
	private class LoadContactTask extends FYAsyncTask<List<User>> {

		public LoadContactTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		public List<User> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			readContacts(context);
			if (sections.isEmpty()) {
				return null;
			}
			StringBuilder phones = new StringBuilder();
			for (SectionListItem item : sections) {
				if (phones.length() > 0) {
					phones.append(',');
				}
				phones.append(((ContacterInfo) item.item).getContact_phone());
			}
			mApp.getApi().uploadMobileContact(phones.toString());
			return mApp.getApi().getMobileContact();
		}

		@Override
		public void onAfterDoInBackgroup(List<User> users) {
			showContacts(users);
		}

		@Override
		protected void commonDealError() {
			super.commonDealError();
			// The phone book is still shown, without the registration state.
			showContacts(null);
		}
	}
}
