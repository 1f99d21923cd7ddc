/*
 * Lets the user pick one friend or group to receive a shared web page, then opens the chat screen
 * with it. The share title, description, image and URL arrive as intent extras. They fill a
 * preview view inside a confirm dialog and are packed into one H5 object. A two-tab pager hosts a
 * user fragment and a group fragment, both in single-select mode. Picks come back through
 * onClickData, which sets the dialog's recipient line, builds the IMActivity intent and shows the
 * dialog; confirming starts that intent and closes this screen.
 */
package com.selnorio.sell.ui.im;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.BaseBean;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.viewpager.TabPageIndicator;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.H5;
import cn.rick.im.client.dto.IMInfoDto;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.im.adapter.ExpandableUserAdapter;
import com.selnorio.sell.ui.im.fragment.GroupFragment;
import com.selnorio.sell.ui.im.fragment.UserFragment;

/**
 * 创建聊天窗口 也就是选择发送给谁
 * 
 */
public class IMCreateChatActivity extends BaseCommonActivity implements ExpandableUserAdapter.ClickDataListener {

	/**
	 * Inflated once in initView and reused as the content of the single cached dialog; only its
	 * text views change between picks.
	 */
	private View dialogView;
	public static final String INTENT_SHARE_TITLE = "INTENT_SHARE_TITLE";
	public static final String INTENT_SHARE_DESC = "INTENT_SHARE_DESC";
	public static final String INTENT_SHARE_IMG = "INTENT_SHARE_IMG";
	public static final String INTENT_SHARE_URL = "INTENT_SHARE_URL";
	private HeadNavigateView head_view;
	private String[] CONTENT = new String[] { "好友", "群组" };
	private UserFragment userFragment;
	private GroupFragment groupFragment;
	private FyApplication mApp;
	private Dialog alertDialog;
	private TextView tv_tip, tv_title, tv_desc;
	private ImageView iv_wap;
	/**
	 * Built once from the intent extras and attached to every outgoing chat intent, whichever
	 * recipient is picked.
	 */
	private H5 h5;
	/**
	 * Rebuilt on each pick and read later by the dialog's positive callback, so the last pick
	 * before confirming decides the recipient.
	 */
	private Intent intent;

	@Override
	protected void preparedCreate(Bundle saveInstanceState) {
		setContentView(R.layout.im_contact);
		mApp = (FyApplication) mApplication;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		FragmentPagerAdapter adapter = new ContactFragmentAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		dialogView = getLayoutInflater().inflate(R.layout.content_create_chat_dialog, null);
		tv_tip = (TextView) dialogView.findViewById(R.id.tv_tip);
		iv_wap = (ImageView) dialogView.findViewById(R.id.iv_wap);
		tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		tv_desc = (TextView) dialogView.findViewById(R.id.tv_desc);

		String title = getIntent().getStringExtra(INTENT_SHARE_TITLE);
		String desc = getIntent().getStringExtra(INTENT_SHARE_DESC);
		String image = getIntent().getStringExtra(INTENT_SHARE_IMG);
		String url = getIntent().getStringExtra(INTENT_SHARE_URL);

		// A missing or empty image extra falls back to the bundled share icon; otherwise the base
		// class's setImage loads it with the small default drawable.
		if (!TextUtils.isEmpty(image)) {
			setImage(iv_wap, image, R.drawable.img_default_small, 8, ImageView.ScaleType.CENTER_CROP);
		} else {
			iv_wap.setImageResource(R.drawable.ic_share);
		}

		tv_title.setText(title);
		tv_desc.setText(desc);

		// The same strings shown in the preview go into the H5, so the preview matches what is
		// sent.
		h5 = new H5(title, desc, image, url);

	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClickData(BaseBean clickData) {
		intent = new Intent(IMCreateChatActivity.this, IMActivity.class);
		intent.putExtra("INTENT_IM_H5", h5);
		if (clickData instanceof UserDto) {
			UserDto userDto = (UserDto) clickData;
			tv_tip.setText("发送到 " + userDto.getShowName());
			// The boolean marks the target kind: false with a user and no group here, true with a
			// group and no user below.
			intent.putExtra("INTENT_IM_INO", new IMInfoDto(false, userDto, null));
		} else if (clickData instanceof GroupinfoDto) {
			GroupinfoDto groupinfoDto = (GroupinfoDto) clickData;
			tv_tip.setText("发送到 " + groupinfoDto.getGroupname());
			intent.putExtra("INTENT_IM_INO", new IMInfoDto(true, null, groupinfoDto));
		}
		getPopDialog().show();
	}

	/**
	 * Creates the dialog on first use and returns the same instance afterwards; the positive
	 * callback reads the intent field at click time, so it always sends to the latest pick.
	 */
	private Dialog getPopDialog() {
		if (alertDialog == null) {
			alertDialog = CustomDialogUtil.showCustomDialogWithContentNotitle(IMCreateChatActivity.this, dialogView, 0, "确定", "取消", new ConfirmDialogListener() {

				@Override
				public void onPositive(DialogInterface dialog) {
					// Dismissed before starting the chat and finishing, so the dialog is closed
					// before this activity goes away.
					alertDialog.dismiss();
					startActivity(intent);
					finish();
				}

				@Override
				public void onNegative(DialogInterface dialog) {

				}
			});
			// Not cancelable, so back or an outside touch cannot close it.
			alertDialog.setCancelable(false);
		}
		return alertDialog;
	}

	/**
	 * Two fixed pages; each call to getItem also stores the fragment it creates in the matching
	 * field.
	 */
	class ContactFragmentAdapter extends FragmentPagerAdapter {
        
		public ContactFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				userFragment = UserFragment.newInstance(UserFragment.TYPE_SELECT_ONE);
				return userFragment;
			} else {
				groupFragment = GroupFragment.newInstance(GroupFragment.TYPE_SELECT_ONE);
				return groupFragment;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the two titles: position 0 gives 好友, and position
			// 1 gives 群组.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}
}
