/*
 * Shows the logged-in user's profile and handles changing the avatar. Fields are filled from
 * mApp.getLoginUser(), and the rows open other screens. The avatar runs as a chain of results
 * through onActivityResult: camera or album, then crop into tempfileCrop, then UpdateUserInfoTask
 * uploads that file. On success the task stores the returned user and broadcasts the refresh
 * action. The receiver registered in preparedCreate hears it and calls fillUserData again, so the
 * screen shows the new data.
 */
package com.selnorio.sell.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.FileUtil;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.view.HeadNavigateView;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.ActionCode;
import com.selnorio.sell.constant.AppArrays;
import com.selnorio.sell.model.LoginResultInfo;
import com.selnorio.sell.model.User;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.im.IMUserInfoActivity;
import com.selnorio.sell.ui.me.MyqrcodeActivity;
import com.selnorio.sell.ui.view.CircularImage;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * Profile screen for the user held by mApp.getLoginUser(). The avatar goes camera or album, then
 * crop, then upload; the refresh broadcast then redraws the fields.
 */
public class UserBaseinfoActivity extends BaseCommonActivity implements
		View.OnClickListener {

	private HeadNavigateView head_view;
	private CircularImage headView;
	private TextView tv_realname;
	private TextView tv_id;
	private TextView tv_mobile;
	private TextView tv_nickname;
	private TextView tv_gender;
	private TextView tv_agent;
	private TextView tv_experience;
	/**
	 * Target the camera writes its picture to. The camera branch of onActivityResult feeds this
	 * file into the crop step.
	 */
	private File tempfilePhoto;
	/**
	 * Output of the crop step for both camera and album. UpdateUserInfoTask uploads this same
	 * file.
	 */
	private File tempfileCrop;
	private String tempfilePhotopath;
	private String tempfileCroppath;
	private FyApplication mApp;
	/**
	 * Snapshot of the login user, reloaded from mApp each time fillUserData runs.
	 */
	private User user;

	/**
	 * Redraws every field when the refresh action arrives, including the one this activity sends
	 * after its own upload.
	 */
	private BroadcastReceiver refresh_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			fillUserData();
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in preparedCreate. Without it, the receiver would
		// stay registered after the activity is gone.
		unregisterReceiver(refresh_receiver);
		super.onDestroy();
	}

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_me_baseinfo);
		mApp = (FyApplication) mApplication;
		// The action string must match the one UpdateUserInfoTask broadcasts, or a successful
		// upload would not redraw the screen.
		registerReceiver(refresh_receiver, new IntentFilter(
				"com.selnorio.action.refresh_user.sell"));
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
		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserBaseinfoActivity.this,
						EditUserActivity.class);
				startActivity(intent);
			}
		});
		headView = (CircularImage) findViewById(R.id.head);
		tv_realname = (TextView) findViewById(R.id.tv_realname);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_agent = (TextView) findViewById(R.id.tv_agent);
		tv_experience = (TextView) findViewById(R.id.tv_experience);
		findViewById(R.id.layout_avatar).setOnClickListener(this);
		findViewById(R.id.layout_nickname).setOnClickListener(this);
		findViewById(R.id.layout_mobile).setOnClickListener(this);
		findViewById(R.id.layout_changepassword).setOnClickListener(this);
		findViewById(R.id.layout_agent).setOnClickListener(this);
		findViewById(R.id.layout_experience).setOnClickListener(this);
		findViewById(R.id.layout_my_vcard).setOnClickListener(this);
		findViewById(R.id.layout_qrcode).setOnClickListener(this);

	}

	@Override
	protected void initData() {
		// Fixed file names, so each new photo or crop overwrites the previous one in the app's
		// temp folder.
		tempfilePhotopath = CorePreferences.getAppTmpSDPath() + "/photo.jpg";
		tempfilePhoto = new File(tempfilePhotopath);
		tempfileCroppath = CorePreferences.getAppTmpSDPath()
				+ "/photo_crop.jpg";
		tempfileCrop = new File(tempfileCroppath);
		fillUserData();
	}

	public void fillUserData() {
		// Reads the user again rather than keeping the old field, so data stored by mApp.setUser
		// after an upload shows here.
		user = mApp.getLoginUser();
		tv_realname.setText(user.getU_realname());
		tv_id.setText(user.getU_idnum());
		tv_mobile.setText(user.getU_username());
		tv_nickname.setText(user.getU_nickname());
		// An empty gender shows unknown, "1" shows male, and any other value shows female. For
		// example, "0" or "2" both show female.
		tv_gender.setText(StringUtils.isEmpty(user.getU_gender()) ? "未知"
				: ("1".equals(user.getU_gender())) ? "男" : "女");
		// With no shop name, the row shows a prompt to bind a shop instead of a blank. Tapping the
		// agent row opens the contact dialog.
		if (StringUtils.isEmpty(user.getU_shopname())) {
			tv_agent.setText("去绑定门店");
		} else {
			tv_agent.setText(user.getU_shopname());
		}
		// With no avatar URL, the bundled default header is set directly, without a load through
		// setImage.
		if (!TextUtils.isEmpty(user.getU_avater())) {
			setImage(headView, user.getU_avater(),
					R.drawable.header_user_default,
					4);
		} else {
			headView.setImageResource(R.drawable.header_user_default);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_avatar:
			// Both choices start activities for results. Their outputs come back to
			// onActivityResult under the camera or album request code.
			ActivityUtil
					.showPhotoChooseDialog(
							UserBaseinfoActivity.this,
							new ActivityUtil.PhotoDialogOnChooseListener() {

								@Override
								public void choosePhoto(DialogInterface dialog) {
									// The camera is given tempfilePhoto, which is why the camera
									// result is later read from that file and not from the
									// returned intent.
									startActivityForResult(
											IntentUtil
													.getCameraIntent(tempfilePhoto),
											ActionCode.PHOTO_CAMERA);

								}

								@Override
								public void chooseAlbum(DialogInterface dialog) {
									startActivityForResult(
											IntentUtil.getAlbumIntent(),
											ActionCode.PHOTO_ALBUM);
								}
							});
			break;
		case R.id.layout_my_vcard: {
			Intent intent = new Intent(this, IMUserInfoActivity.class);
			// Opens the user-info screen for the login user's own openId, passed under the
			// "intent_fopenid" key.
			intent.putExtra("intent_fopenid", mApp.getLoginUser()
					.getU_openId());
			startActivity(intent);
		}
			break;
		case R.id.layout_qrcode: {
			Intent intent = new Intent(this, MyqrcodeActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.layout_agent:
			// The positive button starts a call to AppArrays.default_tel. The negative button only
			// lets the dialog close.
			CustomDialogUtil.showCustomDialog(this, "提醒", "联系安家客服修改所属门店？",
					"联系", "取消", new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							startActivity(IntentUtil
									.getCallIntent(AppArrays.default_tel));
						}

						@Override
						public void onNegative(DialogInterface dialog) {
						}
					});
			break;
		case R.id.layout_experience: {
			Intent intent = new Intent(this, ExperienceActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.layout_mobile: {
			Intent intent = new Intent(this, ResetMobileActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.layout_changepassword: {
			Intent intent = new Intent(this, ResetPwdActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	// request codes: 12 camera, 13 album, 14 crop
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK result goes on. A cancelled camera, album or crop leaves the temp files
		// and the avatar as they were.
		if (resultCode == RESULT_OK && resultCode != RESULT_CANCELED) {
			// The camera branch comes before the data null check because it reads tempfilePhoto,
			// not data. The returned intent may be null here without stopping the crop.
			if (requestCode == ActionCode.PHOTO_CAMERA) {
				startActivityForResult(IntentUtil.startPhotoZoom(

				Uri.fromFile(tempfilePhoto), Uri.fromFile(tempfileCrop), 1, 1,
						-1, -1), ActionCode.PHOTO_RESULT);
			} else if (data != null) {
				if (requestCode == ActionCode.PHOTO_ALBUM) {
					// The album returns a content Uri. FileUtil.getPath turns it into a file path
					// so the crop gets a file Uri, and it crops into tempfileCrop with the same
					// arguments as the camera branch.
					startActivityForResult(IntentUtil.startPhotoZoom(
							Uri.fromFile(new File(FileUtil.getPath(this,
									data.getData()))),
							Uri.fromFile(tempfileCrop), 1, 1, -1, -1),
							ActionCode.PHOTO_RESULT);
				}
				// The crop result only starts the upload when the returned intent is non-null. The
				// picture itself is read from tempfileCrop, not from data.
				if (requestCode == ActionCode.PHOTO_RESULT) {
					UpdateUserInfoTask updateTask = new UpdateUserInfoTask(
							UserBaseinfoActivity.this,
							R.string.msg_edit_loading);
					updateTask.execute();
				}
			}
		}
	}

	private class UpdateUserInfoTask extends
			CommonAsyncTask<LoginResultInfo> {
		public UpdateUserInfoTask(Context context, int resid) {
			super(context, resid);
		}

		@Override
		public void onAfterDoInBackgroup(LoginResultInfo v) {
			// A result of 1 means success. Any other value shows the server message and leaves the
			// stored user unchanged.
			if (v.getResult() == 1) {
				try {
					// Replaces the stored login user before broadcasting, so the receiver's
					// fillUserData reads the new avatar. Exceptions in this block only go to
					// CorePreferences.ERROR.
					mApp.setUser(v.getData());
					UserBaseinfoActivity.this.showToast(R.string.text_update_success);
					Intent intent = new Intent(
							"com.selnorio.action.refresh_user.sell");
					sendBroadcast(intent);
				} catch (Exception e) {
					CorePreferences.ERROR(e);
				}
			} else {
				UserBaseinfoActivity.this.showToast(v.getMsg());
			}
		}

		@Override
		public LoginResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Uploads the crop output. If no crop has completed, this is whatever file is at that
			// path.
			return mApp.getApi()
					.updateUserAvatar(tempfileCrop);
		}
	}
}
