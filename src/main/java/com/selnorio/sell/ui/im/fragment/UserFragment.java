/*
 * Shows the signed-in account's friends from the local IM database as one list grouped under
 * pinned letter headers, with an alphabet bar for quick scrolling. refreshData loads the friends,
 * merges in includeUsers, removes excludeUserIDs, and then initPinyinData groups the users by the
 * first letter of their pinyin. It sorts the section heads, flattens the groups into
 * SectionListItem rows, and records where each head starts so the letter bar can jump to it. The
 * type given at construction decides what a tap does: open a profile, pass one chosen user to the
 * hosting activity, or report checks through the activity. It also picks the empty-list prompt.
 */
package com.selnorio.sell.ui.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.view.pinned.BaseSectionListAdapter;
import cn.rick.core.view.pinned.PinnedHeaderListView;
import cn.rick.core.view.pinned.SectionListItem;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.im.IMUserInfoActivity;
import com.selnorio.sell.ui.im.adapter.ExpandableUserAdapter;
import com.selnorio.sell.ui.view.QuickAlphabeticView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户列表
 * 
 */
public final class UserFragment extends Fragment {
	/**
	 * Key of the type in the saved state.
	 */
	private static final String KEY_CONTENT = "NewsFragment:Type";
	/**
	 * 普通
	 */
	public final static int TYPE_NONE = 0;
	
	/**
	 * 选择单个好友
	 */
	public final static int TYPE_SELECT_ONE = 1;
	/**
	 * 选择多个好友
	 */
	public final static int TYPE_SELECT_MORE = 2;
	
	/**
	 * Restored from the saved state in onCreate; it keeps TYPE_NONE when the fragment is built
	 * with the public no-arg constructor and nothing is restored.
	 */
	private int type = TYPE_NONE;
	
	/**
	 * Matches one ASCII letter. Heads are upper-cased, so "a" and "A" share one section.
	 */
	private static final String FORMAT = "^[A-Za-z]";
	/**
	 * Openids as decimal strings; excludeUser parses each one with Long.valueOf, so a non-numeric
	 * entry throws NumberFormatException.
	 */
	private ArrayList<String> excludeUserIDs;
	/**
	 * Appended to the queried friends only when no equal UserDto is already in the list.
	 */
	private ArrayList<UserDto> includeUsers;
	
	private FyApplication mApp;
	private List<UserDto> usersDatas;
	private PinnedHeaderListView pinnedlistView;
	private ExpandableUserAdapter userAdapter;
	private QuickAlphabeticView letterView;
	private TextView quickTextView;
	private View nodata_layout;
	/**
	 * Maps each section head to its users in query order; rebuilt by every initPinyinData call.
	 */
	private Map<String, List<UserDto>> mMap;
	/**
	 * Maps each head to the flat position of its first row in sections; this is the index handed
	 * to the letter bar.
	 */
	private HashMap<String, Integer> mIndex;
	private List<SectionListItem> sections;

	/**
	 * Distinct heads in the order first seen, sorted before the flat rows are built.
	 */
	private List<String> mSections;
	private String fromBusinessLogic;

	public UserFragment() {
	}
	/**
	 * Private, so typed instances come only from the newInstance factories.
	 */
	private UserFragment(int type) {
		this.type = type;
	}
	
	public static UserFragment newInstance(int type) {
		return new UserFragment(type);
	}
	public static UserFragment newInstance(int type,ArrayList<String> excludeUserIDs,ArrayList<UserDto> includeUsers){
		final UserFragment f = new UserFragment(type);
		// Both lists are stored by reference, so later changes by the caller show up on the next
		// refreshData.
		f.excludeUserIDs = excludeUserIDs;//排除不显示好友
		f.includeUsers = includeUsers;//添加进入好友
		return f;
	}
	
	/**
	 * 在原有的数据上添加【业务标示】
	 */
	public static UserFragment newInstance(int type,ArrayList<String> excludeUserIDs,ArrayList<UserDto> includeUsers,String fromBusinessLogic){
		UserFragment user = newInstance(type, excludeUserIDs, includeUsers);
		user.fromBusinessLogic = fromBusinessLogic;
		return user;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A bundle is present only when the fragment is recreated, and its values then replace
		// whatever the factory set.
		if (savedInstanceState != null) {
			type = savedInstanceState.getInt(KEY_CONTENT);
			excludeUserIDs = savedInstanceState.getStringArrayList("exclude_users");
			includeUsers = (ArrayList<UserDto>) savedInstanceState.getSerializable("include_users");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putInt(KEY_CONTENT, type);
		outState.putStringArrayList("exclude_users", excludeUserIDs);
		outState.putSerializable("include_users", includeUsers);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mApp =(FyApplication) getActivity().getApplicationContext();

		View view = inflater.inflate(R.layout.im_user_list, null);
		pinnedlistView = (PinnedHeaderListView) view
				.findViewById(R.id.pinned_listview); 
		letterView = (QuickAlphabeticView) view.findViewById(R.id.fast_scroll);
		// Links the letter bar to the list so that touching a letter scrolls to that letter's
		// index entry.
		letterView.init();
		letterView.setListView(pinnedlistView);
		letterView.setVisibility(View.VISIBLE);
		quickTextView = (TextView) view.findViewById(R.id.fast_position);
		// Hidden until the user presses the letter bar.
		quickTextView.setVisibility(View.INVISIBLE);
		nodata_layout = view.findViewById(R.id.nodata_layout);
		// TYPE_NONE opens the tapped friend's profile, TYPE_SELECT_ONE hands the friend to the
		// activity, and every other value takes the multi-select branch.
		if (type == TYPE_NONE) {
			userAdapter = new ExpandableUserAdapter(getActivity(), null);
			
			userAdapter.setOnItemClickListener(new BaseSectionListAdapter.SectionListItemClickListener() {
				@Override
				public void onSubItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each row holds the UserDto that initPinyinData wrapped in a SectionListItem;
					// the openid is passed as a string extra.
					UserDto userDto = (UserDto) userAdapter
							.getItem(position).getItem();
					Intent intent = new Intent(UserFragment.this.getActivity(), IMUserInfoActivity.class);
					intent.putExtra("intent_fopenid", userDto.getOpenid()+"");
					startActivity(intent);
				}
				@Override
				public void onHeaderItemClick(View view, int startposition,
						int endposition) {

				}
			});
		}else if (type == TYPE_SELECT_ONE) {
			userAdapter = new ExpandableUserAdapter(getActivity(), null);
			
			userAdapter.setOnItemClickListener(new BaseSectionListAdapter.SectionListItemClickListener() {
				@Override
				public void onSubItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The hosting activity must implement ExpandableUserAdapter.ClickDataListener,
					// or this cast throws ClassCastException.
					UserDto userDto = (UserDto) userAdapter
							.getItem(position).getItem();
					((ExpandableUserAdapter.ClickDataListener)getActivity()).onClickData(userDto);
				}
				@Override
				public void onHeaderItemClick(View view, int startposition,
						int endposition) {
					
				}
			});
		} else {
			// No item click listener is set here; the hosting activity must implement
			// CheckDataChangeListener, which the adapter is given.
			userAdapter = new ExpandableUserAdapter(getActivity(),
					(ExpandableUserAdapter.CheckDataChangeListener) getActivity());
			
		}
		pinnedlistView.setAdapter(userAdapter);
		

		// Pressing the bar shows the bubble, moving updates its letter, and lifting hides it
		// again.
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

		// Runs last because refreshData uses userAdapter and pinnedlistView, which exist only
		// after the code above.
		refreshData();
		return view;
	}
	
	/**
	 * 刷新好友列表
	 */
	public void refreshData() {
		
		// Rows from a previous refresh are cleared first so that calling refreshData again does
		// not stack duplicates.
		userAdapter.clear();
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.expandale_user_header, pinnedlistView, false);
		pinnedlistView.setPinnedHeaderView(headerView);
		//好友信息	
		usersDatas = IMDBService.getDBService(getActivity()).queryUser(
				UserDto.TYPE_FRIEND, Long.valueOf(IMManager.getIMManager().getPullAccount().getUsername()));
		//加入列表新进入的好友，当ID在前面已经存在时，此时以usersDatas里的数据为准
		includeUser();
		//从列表里过滤好友，当在选择好友场景下使用
		excludeUser();
		// Checked after the merge and the filter, so a list that has only included users still
		// counts as data.
		if (usersDatas != null && usersDatas.size() > 0) {
			nodata_layout.setVisibility(View.GONE);
			// 初始化拼音数据
			initPinyinData();
			// For example, heads "#"(2 users), "A"(3) and "B"(1) give the index #→0, A→2, B→5.
			letterView.setAlphaIndexer(mIndex);
			userAdapter.addAll(sections);
			userAdapter.notifyDataSetChanged();
		}else{
			// An empty index replaces any one left from an earlier refresh, so the letters no
			// longer point to rows that are gone.
			letterView.setAlphaIndexer(new HashMap<String, Integer>());
			nodata_layout.setVisibility(View.VISIBLE);
			// Both selection modes prompt the user to add friends, and TYPE_NONE prompts them to
			// invite friends. Any other type leaves the layout's default texts.
			if(type==TYPE_SELECT_ONE||type==TYPE_SELECT_MORE){
				((ImageView) nodata_layout.findViewById(R.id.iv_nodata)).setImageResource(R.drawable.img_no_data_add_frd);
				((TextView) nodata_layout.findViewById(R.id.tv_nodata)).setText("哟，还没有好友哦，赶紧加起来");
			}else if(type == TYPE_NONE ){
				((ImageView) nodata_layout.findViewById(R.id.iv_nodata)).setImageResource(R.drawable.img_no_data_no_frd);
				((TextView) nodata_layout.findViewById(R.id.tv_nodata)).setText("酷到没朋友？快邀请好友吧");
			}
		}
		
		

	}
	
	/**
	 * 从列表里过滤好友
	 */
	private void excludeUser() {
		// Each ID becomes a probe UserDto that carries only an openid. Removal works only if
		// UserDto.equals matches the probe to the listed friend, and List.remove drops the first
		// equal entry.
		if(usersDatas!=null&&usersDatas.size()>0&&excludeUserIDs!=null&&excludeUserIDs.size()>0){
			for(String exUserId : excludeUserIDs){
				UserDto user = new UserDto();
				user.setOpenid(Long.valueOf(exUserId));
				if(usersDatas.contains(user)){
					usersDatas.remove(user);
				}
			}
		}
		
	}
	/**
	 * 添加入列表里的好友,当添加进列表里的好友IM服务器没能取到的时候，使用本地传过来的userDto
	 */
	private void includeUser() {
		// The query may return null, so a new list is created before any included users are added.
		if(includeUsers!=null&&includeUsers.size()>0){
			if(usersDatas==null){
				usersDatas = new ArrayList<UserDto>();
				
			}
			for(UserDto userDto : includeUsers){//如果用户相同，则不需要加进列表
				// Uses equals, so a user already loaded from the database keeps its database data.
				// A user repeated inside includeUsers is added once, because the check sees the
				// earlier copy.
				if(!usersDatas.contains(userDto)){
					usersDatas.add(userDto);
				}
			}
		}
	}

	/**
	 * 初始化拼音数据
	 */
	private void initPinyinData() {
		// Fresh collections on every call, so sections and indexes never mix with an earlier
		// refresh.
		mSections = new ArrayList<String>();
		mMap = new HashMap<String, List<UserDto>>();
		mIndex = new HashMap<String, Integer>();
		sections = new ArrayList<SectionListItem>();
		if (usersDatas != null && usersDatas.size() > 0) {
			UserDto userDto;
			for (int i = 0; i < usersDatas.size(); i++) {
				userDto = usersDatas.get(i);
				// Null entries are skipped and get no row.
				if(userDto==null){
					continue;
				}
				String head;
				// A user with an empty pinyin goes straight to the "#" section.
				if (TextUtils.isEmpty(userDto.getPy())) {
					head = "#";
				} else {
					// Takes the first pinyin character, upper-cased; for example "zhang" gives
					// "Z".
					head = String.valueOf(userDto.getPy().substring(0, 1)).toUpperCase();
				}
				// 英文
				if (head.matches(FORMAT)) {
					if (mMap.keySet().contains(head)) {
						mMap.get(head).add(userDto);
					} else {// 新的首字母
						mSections.add(head);
						List<UserDto> list = new ArrayList<UserDto>();
						list.add(userDto);
						mMap.put(head, list);
					}
				} else {
					if (mMap.keySet().contains("#")) {
						mMap.get("#").add(userDto);
					} else {// 新的首字母
						mSections.add("#");
						List<UserDto> list = new ArrayList<UserDto>();
						list.add(userDto);
						mMap.put("#", list);
					}
				}

			}
			// 排序
			Collections.sort(mSections);
			// Natural String order puts "#" ahead of "A"…"Z". Each head's start position is
			// recorded before its size is added, so the positions are running totals.
			int tempindex = 0;
			String head;
			for (int i = 0; i < mSections.size(); i++) {
				head = mSections.get(i);
				List<UserDto> head_users = mMap.get(head);
				for (int j = 0; j < head_users.size(); j++) {
					SectionListItem item = new SectionListItem(
							head_users.get(j), head);
					sections.add(item);
				}
				mIndex.put(mSections.get(i), tempindex);
				tempindex += head_users.size();
			}
		}
	}

}
