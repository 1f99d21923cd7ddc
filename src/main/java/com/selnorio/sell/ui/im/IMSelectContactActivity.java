/*
 * Shows a user-list fragment and returns the chosen contacts to the calling screen through
 * setResult. The intent picks the mode, which defaults to single. In single mode, onClickData
 * returns the clicked user and finishes at once. In many mode, the fragment reports the checked
 * users through onChange, and the right header button appears once at least one user is checked.
 * That button returns the whole list. The left button finishes with RESULT_CANCELED.
 */
package com.selnorio.sell.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.BaseBean;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.sell.R;
import com.selnorio.sell.ui.im.adapter.ExpandableUserAdapter;
import com.selnorio.sell.ui.im.fragment.UserFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IMSelectContactActivity extends BaseCommonActivity implements ExpandableUserAdapter.CheckDataChangeListener,ExpandableUserAdapter.ClickDataListener{
	
	public static final String INTENT_KEY_EXCLUDE_USER_IDS = "exclude_users";
	public static final String INTENT_KEY_INCLUDE_USER = "include_users";
	public static final String INTENT_SELECT_TYPE = "select_type";
	/**
	 * The result extra uses this one key in both modes, but the value differs: a single UserDto in
	 * single mode and a List of UserDto in many mode.
	 */
	public static final String INTENT_SELECT_TYPE_RESULT = "select_result";
	public static final int REQ_SELECT_ONE = 1;
	public static final int REQ_SELECT_MANY = 2;
	private int type = REQ_SELECT_ONE;
	private ArrayList<String> excludeUserIDs;
	private ArrayList<UserDto> includeUsers;
	
	private HeadNavigateView headView;
	/**
	 * Null until the first onChange call. After that it holds the fragment's list by reference, so
	 * the returned list is whatever the fragment last reported.
	 */
	private List<UserDto> checkDatas;
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_im_select_contact);
	}

	@Override
	protected void initView() {
		headView = (HeadNavigateView) findViewById(R.id.head_view);
		headView.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}

	@Override
	protected void initData() {
		
		type = getIntent().getIntExtra(INTENT_SELECT_TYPE, REQ_SELECT_ONE);
		excludeUserIDs = getIntent().getStringArrayListExtra(INTENT_KEY_EXCLUDE_USER_IDS);
		includeUsers =  (ArrayList<UserDto>) getIntent().getSerializableExtra(INTENT_KEY_INCLUDE_USER);
		// Hidden at start. onChange shows it only while the checked list is non-empty.
		headView.getBtn_right().setVisibility(View.GONE);
		// The right button gets a listener only in many mode.
		if(type == REQ_SELECT_MANY){
			headView.getBtn_right().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					// The cast requires the reported list to be a Serializable implementation, or
					// putExtra fails at runtime.
					i.putExtra(INTENT_SELECT_TYPE_RESULT, (Serializable)checkDatas);
					setResult(RESULT_OK, i);
					finish();
				}
			});
		}
		headView.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		FragmentManager fm = getSupportFragmentManager();
		// If the container already holds a fragment, for example one restored after the activity
		// was recreated, no second one is stacked on top.
		if (fm.findFragmentById(R.id.container) != null) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		UserFragment fragment  = UserFragment.newInstance(type,excludeUserIDs,includeUsers);
		ft.add(R.id.container, fragment);
		ft.commit();
	}

	@Override
	public void onChange(List<UserDto> checkData) {
		checkDatas = checkData;
		if(checkDatas != null && checkDatas.size()>0){
			headView.getBtn_right().setVisibility(View.VISIBLE);
		}else{
			headView.getBtn_right().setVisibility(View.GONE);
		}
	}

	@Override
	public void onClickData(BaseBean clickData) {
		Intent i = new Intent();
		i.putExtra(INTENT_SELECT_TYPE_RESULT, (UserDto)clickData);
		setResult(RESULT_OK, i);
		finish();
	}

}
