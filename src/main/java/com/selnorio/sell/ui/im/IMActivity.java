/*
 * Runs a one-to-one or group chat screen: history is read from the local IM database into a
 * pull-to-refresh list, and each outgoing message is saved to that database first, then sent on a
 * background thread through IMManager. Most list updates go through messageHandler on the main
 * thread: MSG_REFRESH loads the latest ten rows, MSG_MORE widens the window by ten, MSG_ADD_TO
 * reloads after a send, and MSG_ADD_FROM starts AddMsgTask to append rows newer than the last one
 * shown. Five broadcast receivers are registered in preparedCreate and unregistered in onDestroy.
 * They feed incoming messages, send results and group or contact changes into that path. The input
 * bar switches between a text field with face and tool pagers and a hold-to-talk recorder driven
 * by onTouchEvent, timed by voiceRecordHandler and sampled by updateVolumeTask.
 */
package com.selnorio.sell.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.image.ImageUtil;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.FileUtil;
import cn.rick.core.util.IntentUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.core.view.viewpager.CirclePageIndicator;
import cn.rick.im.client.IMBigDataTransListener;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.GroupinfoDto;
import cn.rick.im.client.dto.H5;
import cn.rick.im.client.dto.IMInfoDto;
import cn.rick.im.client.dto.MessageData;
import cn.rick.im.client.dto.MessageDto;
import cn.rick.im.client.dto.UserDto;
import cn.rick.im.client.receiver.MessageReceiver;
import cn.rick.im.client.util.NetworkUtil;
import cn.rick.im.client.util.SmileyParser;
import cn.rick.im.client.util.SoundUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.ActionCode;
import com.selnorio.sell.ui.im.adapter.MessageAdapter;
import com.selnorio.sell.ui.im.fragment.FaceFragmentAdapter;
import com.selnorio.sell.ui.im.fragment.IMFaceFragment;
import com.selnorio.sell.ui.im.group.IMGroupHomeActivity;
import com.selnorio.sell.ui.im.group.IMGroupHomeDetailActivity;
import com.selnorio.sell.ui.im.group.model.IMGroupInfo;
import com.selnorio.sell.ui.im.model.FaceDto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.Chat;

/**
 * Implements the face-click callback, and both pager adapters built in initView receive this
 * activity, so face and tool taps arrive in onItemClick.
 */
public class IMActivity extends BaseCommonActivity implements
		IMFaceFragment.OnFaceClickListener {
	private EditText et;
	private Button send;
	private Button btFace;
	private Button btExtendTool;
	private View sendLayout;
	private HeadNavigateView headView;
	private FyApplication fyApp;
	private PullToRefreshListView listView;
	private MessageAdapter adapter;
	/**
	 * Own account name from IMManager's pull account, set in initData; passed to every outgoing
	 * MessageDto and to the private-chat queries, and parsed into meLong.
	 */
	private String me;
	/**
	 * The last list read from the database; AddMsgTask takes its final element's start time as the
	 * lower bound for new rows, so it must end with the newest message shown.
	 */
	private LinkedList<MessageDto> dtos;// 消息
	public final static String INTENT_IM_INO = "INTENT_IM_INO";
	public final static String INTENT_IM_H5 = "INTENT_IM_H5";

	public static final int MSG_REFRESH = 1;
	public static final int MSG_MORE = 2;
	public static final int MSG_ADD_FROM = 3;// 对方发送
	public static final int MSG_ADD_TO = 4;// 自己发送
	public static final String INTENT_IM_SEND_RESULT = "com.house365.im.client.broadcast.newhouse.INTENT_IM_SEND_RESULT";
	/**
	 * True until the first MSG_REFRESH has run; while true a header pull reloads from scratch,
	 * afterwards it loads older messages.
	 */
	private boolean isRefresh = true;
	private IMInfoDto imInfo;
	private H5 h5;
    /**
     * Fixed temp path, used as the camera target and as the fallback for tempfile in
     * onActivityResult; each new capture reuses the same file.
     */
    String filename = CorePreferences.getAppTmpSDPath() + "/photo.jpg";

	/**
	 * Chat handle for the current peer or group, fetched in initData, fetched again on every send
	 * thread, and replaced after a relogin when a send fails.
	 */
	private Chat chat;

	private View view_pager_face_layout;// 表情
	private CirclePageIndicator view_pager_face_indicator;
	private ViewPager view_pager_face;
	private FaceFragmentAdapter faceAdapter;
	
	private View view_pager_extend_tool_layout;// 更多功能icon
	private CirclePageIndicator view_pager_extend_tool_indicator;
	private ViewPager view_pager_extend_tool;
	private FaceFragmentAdapter extendToolAdapter;
	InputMethodManager imm;
	/**
	 * Request code for the contact picker whose result is sent as a card.
	 */
	public static final int REQ_SELECT_ONE = 1;
	
	//语音录制
	private boolean btn_voice_show=false;
	private View msg_content_layout;
	private TextView voice_content_layout;
	private View voice_popup;
	private View voice_rcd_hint_rcding;
	private ImageView volume;
	private View voice_rcd_hint_loading;
	private View voice_rcd_hint_alert;
	private TextView tv_voice_del;
	private Button btVoice;
	private ImageView icon_voice;
	
	/**
	 * 监听group改变
	 */
	private BroadcastReceiver infoChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			IMGroupInfo group = (IMGroupInfo) intent
					.getSerializableExtra(INTENT_CHANGE_INFO_KEY);
			if (group != null) {
				// Ignored in a private chat; in a group chat the cached name, description and face
				// are overwritten, so the title and the group home screen opened later use the
				// edited values.
				if (imInfo.isGroup()) {
					imInfo.getGroupinoDto().setGroupname(group.getGroupname());
					imInfo.getGroupinoDto().setGroupdesc(group.getGroupdesc());
					imInfo.getGroupinoDto().setFace(group.getFace());
					headView.setTvTitleText(imInfo.getGroupinoDto()
							.getGroupname());
				}
			}
		}
	};

	/**
	 * On a contact refresh, closes a private chat whose peer can no longer be found in the
	 * database for this account; group chats ignore it.
	 */
	private BroadcastReceiver userRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!imInfo.isGroup()) {
				UserDto fuser = IMDBService.getDBService(IMActivity.this)
						.getUserByOpenid(imInfo.getUserDto().getOpenid(),
								meLong);
				if (fuser == null) {
					finish();
				}
			}
		}
	};

	/**
	 * On a group refresh, closes a group chat whose group can no longer be found for this account;
	 * private chats ignore it.
	 */
	private BroadcastReceiver groupRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (imInfo.isGroup()) {
				GroupinfoDto group = IMDBService.getDBService(IMActivity.this)
						.getGroupinfoDtoById(
								imInfo.getGroupinoDto().getGroupid(), meLong);
				if (group == null) {
					finish();
				}
			}
		}
	};

	public static final String INTENT_CHANGE_INFO_KEY = "intent_change_info";

	/**
	 * A RESULT_OK from either group home screen ends this chat as well, in onActivityResult.
	 */
	private int REQUEST_CODE_GROUP_HOME_OPERATE = 1000;
	/**
	 * Numeric form of me, used by the user and group lookups in the refresh receivers; it is set
	 * in initData.
	 */
	private long meLong;

	/**
	 * Given to MessageAdapter. A Message whose obj is an existing MessageDto is resent: its row is
	 * marked sending again and the same dto, with its id, goes through doSendMessage, so no new
	 * row is saved.
	 */
	private Handler sendHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			MessageDto dto = (MessageDto) msg.obj;
			IMDBService.getDBService(IMActivity.this).updateSendMessageStatus(
					dto, MessageDto.STATUS_SENDING);
			doSendMessage(dto);
		};
	};
	/**
	 * The send listener broadcasts INTENT_IM_SEND_RESULT after each finished send, success or
	 * failure; reloading via MSG_ADD_TO here puts the new status on screen from the main thread.
	 */
	private BroadcastReceiver receiverSendResult = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			messageHandler.sendEmptyMessage(MSG_ADD_TO);
		}
	};
	private MessageReceiver receiverMessage = new MessageReceiver() {

		@Override
		public String getChater() {
			// The conversation key is the group id for groups and the peer openid otherwise, the
			// same key used to address outgoing messages and to fetch the Chat.
			return imInfo.isGroup() ? String.valueOf(imInfo.getGroupinoDto()
					.getGroupid()) : String.valueOf(imInfo.getUserDto()
					.getOpenid());
		}

		@Override
		public String getNamespace() {
			return "rick:message:all";
		}

		@Override
		public void dealMessage(MessageData msg) {
			// A download notice only needs the rows redrawn; any other message triggers a fetch of
			// newer rows through MSG_ADD_FROM.
			if (msg.getNamespace().equals("rick:message:downloaded")) {
				adapter.notifyDataSetChanged();
			} else {
				messageHandler.sendEmptyMessage(MSG_ADD_FROM);
			}
		}
	};
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:// 刷新;
				// Private chats are queried by peer openid plus own name, groups by group id
				// alone; the last argument is the row count, ten here, and the conversation is
				// then marked read.
				if (!imInfo.isGroup()) {
					dtos = IMDBService.getDBService(IMActivity.this)
							.getMessageDtos(imInfo.getUserDto().getOpenid() + "",
									me, 0, 0, 10);
					IMDBService.getDBService(IMActivity.this).setMessageReaded(
							imInfo.getUserDto().getOpenid() + "", me);
				} else {
					dtos = IMDBService.getDBService(IMActivity.this)
							.getMessageDtos(imInfo.getGroupinoDto().getGroupid() + "",
									0, 0, 10);
					IMDBService.getDBService(IMActivity.this).setMessageReaded(
							imInfo.getGroupinoDto().getGroupid() + "");
				}
				// refreshData cleared the adapter before posting MSG_REFRESH, so addAll fills an
				// empty list rather than duplicating rows.
				adapter.addAll(dtos);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				// The list runs oldest to newest, so selecting index dtos.size() scrolls to the
				// bottom where the latest message is.
				listView.getActureListView().setSelection(dtos.size());
				isRefresh = false;
				break;
			case MSG_MORE:// 更多
				List<MessageDto> temp = new LinkedList<MessageDto>();
				if (!imInfo.isGroup()) {
					// Re-reads the whole window enlarged by ten rather than fetching one page. For
					// example, 10 rows shown becomes a query for 20, and the adapter contents are
					// then swapped.
					dtos = IMDBService.getDBService(IMActivity.this)
							.getMessageDtos(imInfo.getUserDto().getOpenid() + "",
									me, 0, 0,
									adapter.getCount()
											+ 10);
				} else {
					dtos = IMDBService.getDBService(IMActivity.this)
							.getMessageDtos(imInfo.getGroupinoDto().getGroupid() + "",
									0, 0,
									adapter.getCount()
											+ 10);
				}
				temp.addAll(dtos);
				int oldcount = adapter.getCount();
				adapter.clear();
				adapter.addAll(temp);
				int newcount = adapter.getCount();
				adapter.notifyDataSetChanged();
				// newcount - oldcount is the number of older rows added on top; selecting that
				// index keeps the row that was first in view. With 10 shown and 20 returned it
				// selects 10; if only 14 exist it selects 4.
				listView.getActureListView().setSelection(newcount - oldcount);
				listView.onRefreshComplete();
				break;
			case MSG_ADD_FROM:// 收取消息
				// At most one AddMsgTask runs at a time; notices that arrive while one is running
				// start no second task.
				if (!isRunningAdd) {
					new AddMsgTask(thisInstance).execute();
				}
				break;
			case MSG_ADD_TO:// 添加发送消息
				// Widens the window by one so the just-saved row is included. For example, 10
				// shown means a query for 11. The same reload also redraws status changes after a
				// send result.
				if (!imInfo.isGroup()) {
					dtos = IMDBService.getDBService(IMActivity.this)
							.getMessageDtos(imInfo.getUserDto().getOpenid() + "",
									me, 0, 0, adapter.getCount() + 1);
				} else {
					dtos = IMDBService.getDBService(IMActivity.this)
							.getMessageDtos(imInfo.getGroupinoDto().getGroupid() + "",
									0, 0, adapter.getCount() + 1);
				}
				adapter.clear();
				adapter.addAll(dtos);
				adapter.notifyDataSetChanged();
				// Scrolls to the bottom so the newest row, usually the one just sent, is visible.
				listView.getActureListView().setSelection(dtos.size());
				break;
			}
		}
	};
	/**
	 * Image to send: the camera target, or the album file once onActivityResult has resolved its
	 * path.
	 */
	private File tempfile;
	/**
	 * Set from AddMsgTask's onPreExecute until its results are appended.
	 */
	private boolean isRunningAdd = false;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.im);
		// Each receiver registered here is unregistered in onDestroy; the two lists must stay
		// paired, because unregisterReceiver throws for a receiver that was never registered.
		registerReceiver(receiverMessage, new IntentFilter(IMManager
				.getIMManager().getCallbackBrocastAction()));
		registerReceiver(receiverSendResult, new IntentFilter(INTENT_IM_SEND_RESULT));
		registerReceiver(infoChangeReceiver, new IntentFilter("com.selnorio.action.im_group_info_change.sell"));
		registerReceiver(groupRefreshReceiver, new IntentFilter("com.selnorio.action.refresh_im_group.sell"));
		registerReceiver(userRefreshReceiver, new IntentFilter("com.selnorio.action.refresh_im_user.sell"));
		// fyApp is only read in onItemClick, to build the own contact card offered to the picker.
		fyApp = (FyApplication) mApplication;
	}

	/**
	 * A tap outside the input bar closes both panels and the keyboard.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				Rect r = getHitRect(sendLayout);
				if (!r.contains((int) ev.getX(), (int) ev.getY())) {
					hideExtendViewPager();
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void hideExtendViewPager() {
		view_pager_extend_tool_layout.setVisibility(View.GONE);
		view_pager_face_layout.setVisibility(View.GONE);
	}

	/**
	 * 多给点高度
	 * 
	 * @param view
	 * @return
	 */
	public Rect getHitRect(View view) {
		Rect r = new Rect();
		view.getHitRect(r);
		// Extends the rect 200 pixels downward, so a bar spanning y 800 to 900 also claims touches
		// down to 1100 and they don't close the panels.
		r.bottom += 200;
		return r;
	}

	@Override
	protected void initView() {
		// imInfo must be in the launching intent, since almost every method reads it; h5 is
		// optional and, when present, triggers an automatic share in initData.
		h5 = (H5) getIntent().getSerializableExtra(INTENT_IM_H5);
		imInfo = (IMInfoDto) getIntent().getSerializableExtra(INTENT_IM_INO);

		headView = (HeadNavigateView) findViewById(R.id.head_view);
		// A user takes precedence over a group if both are set, both for the button icon and for
		// the screen it opens.
		if (imInfo.getUserDto() != null) {
			headView.getBtn_right().setBackgroundResource(
					R.drawable.btn_info_individual);
		} else if (imInfo.getGroupinoDto() != null) {
			headView.getBtn_right().setBackgroundResource(
					R.drawable.bt_info_group);
		}
		headView.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imInfo.getUserDto() != null) {
					UserDto userDto = imInfo.getUserDto();
					Intent intent = new Intent(thisInstance,
							IMUserInfoActivity.class);
					intent.putExtra("intent_fopenid", userDto
							.getOpenid() + "");
					startActivity(intent);
				} else if (imInfo.getGroupinoDto() != null) {
					GroupinfoDto groupDto = imInfo.getGroupinoDto();
					IMGroupInfo groupInfo = new IMGroupInfo();
					groupInfo.setGroupid(groupDto.getGroupid() + "");
					groupInfo.setType(groupDto.getType());
					groupInfo.setFace(groupDto.getFace());
					// Group types 0 and 1 open IMGroupHomeActivity and any other type opens
					// IMGroupHomeDetailActivity; both report back under
					// REQUEST_CODE_GROUP_HOME_OPERATE.
					if (groupDto.getType() == 1 || groupDto.getType() == 0) {
						Intent intent = new Intent(thisInstance,
								IMGroupHomeActivity.class);
						intent.putExtra("group", groupInfo);
						startActivityForResult(intent,
								REQUEST_CODE_GROUP_HOME_OPERATE);
					} else {
						Intent intent = new Intent(thisInstance,
								IMGroupHomeDetailActivity.class);
						intent.putExtra("group", groupInfo);
						startActivityForResult(intent,
								REQUEST_CODE_GROUP_HOME_OPERATE);
					}
				}
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		view_pager_face_layout = findViewById(R.id.view_pager_face_layout);
		view_pager_extend_tool_layout = findViewById(R.id.view_pager_extend_tool_layout);
		view_pager_face = (ViewPager) findViewById(R.id.view_pager_face);
		view_pager_extend_tool = (ViewPager) findViewById(R.id.view_pager_extend_tool);
		view_pager_extend_tool_indicator = (CirclePageIndicator) findViewById(R.id.view_pager_extend_tool_indicator);
		view_pager_face_indicator = (CirclePageIndicator) findViewById(R.id.view_pager_face_indicator);
		faceAdapter = new FaceFragmentAdapter(getSupportFragmentManager(),
				thisInstance, 1, 2,this);
		extendToolAdapter = new FaceFragmentAdapter(getSupportFragmentManager(),
				thisInstance, 2, 1,this);
		view_pager_face.setAdapter(faceAdapter);
		view_pager_face_indicator.setViewPager(view_pager_face);
		view_pager_extend_tool.setAdapter(extendToolAdapter);
		// The adapter gets sendHandler so a resend requested from a row reaches this activity, and
		// the group flag of this chat.
		adapter = new MessageAdapter(this, sendHandler, imInfo.isGroup());
		sendLayout=findViewById(R.id.sendLayout);
		et = (EditText) findViewById(R.id.msg);
		
		btFace=(Button) findViewById(R.id.btFace);
		btExtendTool=(Button) findViewById(R.id.btExtendTool);
		
		send = (Button) findViewById(R.id.send);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				// Reloads from scratch until the first load has run, then each pull loads older
				// messages.
				if (isRefresh) {
					refreshData();
				} else {
					getMoreData();
				}

			}

			@Override
			public void onFooterRefresh() {
			}
		});

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text is rejected inside doSendText with a toast; the field is cleared only
				// after that check passes.
				String msg = et.getText().toString();
				doSendText(msg, true);
			}
		});
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Any focus change, gained or lost, closes both pagers.
				hideExtendViewPager();
			}
		});
		et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideExtendViewPager();
			}
		});

		btFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//隐藏软键盘
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The face and tool pagers exclude each other: opening one hides the other, and a
				// second tap on the same button closes it.
				view_pager_extend_tool_layout.setVisibility(View.GONE);
				if (view_pager_face_layout.getVisibility() == View.VISIBLE) {
					view_pager_face_layout.setVisibility(View.GONE);
				} else {
					view_pager_face_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		btExtendTool.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//隐藏软键盘
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				view_pager_face_layout.setVisibility(View.GONE);
				if (view_pager_extend_tool_layout.getVisibility() == View.VISIBLE) {
					view_pager_extend_tool_layout.setVisibility(View.GONE);
				} else {
					view_pager_extend_tool_layout.setVisibility(View.VISIBLE);
				}
			}
		});
		//录音
		btVoice=(Button) findViewById(R.id.btVoice);
		msg_content_layout=findViewById(R.id.msg_content_layout);
		voice_content_layout=(TextView) findViewById(R.id.voice_content_layout);
		voice_popup = findViewById(R.id.voice_popup);
		voice_rcd_hint_rcding=findViewById(R.id.voice_rcd_hint_rcding);
		volume = (ImageView) findViewById(R.id.volume);
		icon_voice = (ImageView) findViewById(R.id.icon_voice);
		tv_voice_del = (TextView) findViewById(R.id.tv_voice_del);
		voice_rcd_hint_loading=findViewById(R.id.voice_rcd_hint_loading);
		voice_rcd_hint_alert=findViewById(R.id.voice_rcd_hint_alert);
		btVoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideExtendViewPager();
				//隐藏软键盘
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// Toggles between the text field and the hold-to-talk strip; the button icon
				// always shows the mode a tap would switch to.
				if(btn_voice_show){
					//show edit
					msg_content_layout.setVisibility(View.VISIBLE);
					voice_content_layout.setVisibility(View.GONE);
					btVoice.setBackgroundResource(R.drawable.bt_msg_voice);
					btn_voice_show=false;
				}else{
					//show voice
					voice_content_layout.setVisibility(View.VISIBLE);
					msg_content_layout.setVisibility(View.GONE);
					btVoice.setBackgroundResource(R.drawable.bt_msg_text);
					btn_voice_show=true;
				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are matched in order: group home, then the contact picker, then any other
		// RESULT_OK, which is treated as an image from the album or camera.
		if (requestCode == REQUEST_CODE_GROUP_HOME_OPERATE
				&& resultCode == RESULT_OK) {
			finish();
		} else if (requestCode == REQ_SELECT_ONE && resultCode == RESULT_OK) {
			// The picked contact is sent as a JSON card with the keys id, name, pic, position and
			// desc; a JSON error is only logged, and nothing is sent.
			UserDto user = (UserDto) data
					.getSerializableExtra("select_result");
			try {
				JSONObject json=new JSONObject();
				json.put("id", user.getOpenid());
				json.put("name", user.getUsername());
				json.put("pic",user.getFace());
				json.put("position",user.getPosition());
				json.put("desc",user.getDesc());
				doSendVcard(json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if(resultCode == RESULT_OK && requestCode!=RESULT_CANCELED){
			// If tempfile is null it is rebuilt from filename, the same path the camera intent was
			// given.
			if (tempfile == null) {
				tempfile = new File(filename);
			}
			if (requestCode == ActionCode.PHOTO_ALBUM
					&& data != null) {
				// Album picks carry a Uri that FileUtil resolves to a file path; without a path a
				// toast is shown and nothing is sent.
				String path = FileUtil.getPath(this, data.getData());
				if (path == null) {
					showToast(R.string.sdcard_error);
					return;
				}
				tempfile = new File(path);

			}
			if (tempfile == null || !tempfile.exists()) {
				return;
			}
			hideExtendViewPager();
			// Bitmap.compress writes no orientation tag, so the rotation is read from the file
			// before it is overwritten and, when non-zero, baked into the pixels.
			int degree = ImageUtil.readPictureDegree(tempfile
					.getAbsolutePath());
			try {
				Bitmap bitmap = getImageLoader().getBitmapFromLocalFile(
						tempfile.getAbsolutePath(),1);
				if (bitmap == null || bitmap.isRecycled()) {
					showToast("获取图片失败");
					return;
				}
				Bitmap newbitmap = null;
				if (degree != 0) {
					newbitmap = ImageUtil.rotaingImageView(degree, bitmap);
				} else {
					newbitmap = bitmap;
				}
				// The image is re-encoded as JPEG at quality 80 over tempfile itself, and that
				// file is then handed to moveFileToIM.
				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(tempfile));
				try {
					newbitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
					out.flush();
				} finally {
					out.close();
				}

				bitmap.recycle();
				newbitmap.recycle();
				// moveFileToIM returns the name the message carries as its content; null means no
				// row is saved and nothing is sent.
				String fname=IMManager.getIMManager().moveFileToIM(tempfile.getAbsolutePath());
				if (fname!=null) {
					doSendImage(fname);
				} else {
					showToast("获取图片失败");
				}

			} catch (Exception e) {
				// Any decode, write or move error ends in the same toast, and no message row is
				// created.
				CorePreferences.ERROR(e);
				showToast("获取图片失败");
			}
		}
	}

	private void doSendText(String msg, boolean isEditor) {
		if (TextUtils.isEmpty(msg)) {
			showToast("请输入聊天内容");
			return;
		}
		// isEditor is false for faces sent straight from later face pages, so half-typed text
		// stays in the field.
		if (isEditor) {
			et.setText("");
		}
		// In a group chat the group id is passed both as the target and as the last argument; in a
		// private chat the last argument is null.
		MessageDto dto = new MessageDto(System.currentTimeMillis(), me, imInfo
				.isGroup() ? String.valueOf(imInfo.getGroupinoDto().getGroupid())
				: String.valueOf(imInfo.getUserDto().getOpenid()), "",
				msg, MessageDto.STATUS_SENDING, MessageDto.TYPE_TEXT,
				imInfo.isGroup() ? String.valueOf(imInfo.getGroupinoDto()
						.getGroupid()) : null);
		// The row is saved with STATUS_SENDING before the send, so the next MSG_ADD_TO reload
		// shows it at once; the database id is copied back so later status updates find this row.
		int id = IMDBService.getDBService(this).saveMessageDtoWithId(dto);
		dto.setId(id);
		doSendMessage(dto);
	}
	private void doSendImage(String file) {
		// Same save-then-send flow as doSendText, with TYPE_IMAGE and the moved file name as
		// content; there is no empty check.
		MessageDto dto = new MessageDto(System.currentTimeMillis(), me, imInfo
				.isGroup() ? String.valueOf(imInfo.getGroupinoDto().getGroupid())
				: String.valueOf(imInfo.getUserDto().getOpenid()), "",
				file, MessageDto.STATUS_SENDING, MessageDto.TYPE_IMAGE,
				imInfo.isGroup() ? String.valueOf(imInfo.getGroupinoDto()
						.getGroupid()) : null);
		int id = IMDBService.getDBService(this).saveMessageDtoWithId(dto);
		dto.setId(id);
		doSendMessage(dto);
	}
	private void doSendVoice(String path) {
		// Same flow with TYPE_VOICE and the recorded .amr path as content.
		MessageDto dto = new MessageDto(System.currentTimeMillis(), me, imInfo
				.isGroup() ? String.valueOf(imInfo.getGroupinoDto().getGroupid())
				: String.valueOf(imInfo.getUserDto().getOpenid()), "",
				path, MessageDto.STATUS_SENDING, MessageDto.TYPE_VOICE,
				imInfo.isGroup() ? String.valueOf(imInfo.getGroupinoDto()
						.getGroupid()) : null);
		int id = IMDBService.getDBService(this).saveMessageDtoWithId(dto);
		dto.setId(id);
		doSendMessage(dto);
	}
	private void doSendVcard(String vcard) {
		// Same flow with TYPE_VCARD and the contact JSON built in onActivityResult as content.
		MessageDto dto = new MessageDto(System.currentTimeMillis(), me, imInfo
				.isGroup() ? String.valueOf(imInfo.getGroupinoDto().getGroupid())
				: String.valueOf(imInfo.getUserDto().getOpenid()), "",
				vcard, MessageDto.STATUS_SENDING, MessageDto.TYPE_VCARD,
				imInfo.isGroup() ? String.valueOf(imInfo.getGroupinoDto()
						.getGroupid()) : null);
		int id = IMDBService.getDBService(this).saveMessageDtoWithId(dto);
		dto.setId(id);
		doSendMessage(dto);
	}
	private void doSendH5(H5 h5) {
		// Same flow with TYPE_H5, using the H5 object's IM string form as content.
		MessageDto dto = new MessageDto(System.currentTimeMillis(), me, imInfo
				.isGroup() ? String.valueOf(imInfo.getGroupinoDto().getGroupid())
				: String.valueOf(imInfo.getUserDto().getOpenid()), "",
				h5.toIMString(), MessageDto.STATUS_SENDING, MessageDto.TYPE_H5,
				imInfo.isGroup() ? String.valueOf(imInfo.getGroupinoDto()
						.getGroupid()) : null);
		int id = IMDBService.getDBService(this).saveMessageDtoWithId(dto);
		dto.setId(id);
		doSendMessage(dto);
	}

	private void doSendMessage(final MessageDto dto) {
		// Posted first so the saved row appears before any network work. Without a network the row
		// is marked failed and a toast is shown, and the send thread is still started below.
		messageHandler.sendEmptyMessage(MSG_ADD_TO);
		if (!NetworkUtil.isNetworkAvailable(this)) {
			showToast(R.string.net_error);
			IMDBService.getDBService(IMActivity.this).updateSendMessageStatus(
					dto, MessageDto.STATUS_FAILED);
		}
		// Fetching the Chat and sending run off the main thread; the listener only writes the
		// status and broadcasts, leaving the list reload to receiverSendResult.
		new Thread() {
			public void run() {
				chat = IMManager
						.getIMManager()
						.getChat(
								imInfo.isGroup() ? String.valueOf(imInfo
										.getGroupinoDto().getGroupid()) : String
										.valueOf(imInfo.getUserDto().getOpenid()));
				IMBigDataTransListener listener = new IMBigDataTransListener() {

					@Override
					public void onResult(int result) {
						if (result == IMManager.SEND_SUCCESS) {
							IMDBService.getDBService(IMActivity.this)
									.updateSendMessageStatus(dto,
											MessageDto.STATUS_SENT);
						} else {
							IMDBService.getDBService(IMActivity.this)
									.updateSendMessageStatus(dto,
											MessageDto.STATUS_FAILED);
							// 连接已断开时重新登录并重新获取会话
							if (!IMManager.getIMManager()
									.isConnectedWithCheckPackage()) {
								IMManager.getIMManager().login(true);
								chat = IMManager
										.getIMManager()
										.getChat(
												imInfo.isGroup() ? String
														.valueOf(imInfo
																.getGroupinoDto()
																.getGroupid()) : String
														.valueOf(imInfo
																.getUserDto().getOpenid()));
							}
						}
						sendBroadcast(new Intent(INTENT_IM_SEND_RESULT));
					}
				};
				// Each message type maps to its own IMManager send call, all sharing the same
				// listener.
				if (dto.getType() == MessageDto.TYPE_TEXT) {
					IMManager.getIMManager().sendText(chat, dto, listener);
				} else if (dto.getType() == MessageDto.TYPE_IMAGE) {
					IMManager.getIMManager().sendImage(chat, dto, listener);
				} else if (dto.getType() == MessageDto.TYPE_VOICE) {
					IMManager.getIMManager().sendVoice(chat, dto, listener);
				}else if (dto.getType() == MessageDto.TYPE_VCARD) {
					IMManager.getIMManager().sendVcard(chat, dto, listener);
				}  else if (dto.getType() == MessageDto.TYPE_WAP) {
					IMManager.getIMManager().sendWap(chat, dto, listener);
				}  else if (dto.getType() == MessageDto.TYPE_H5) {
					IMManager.getIMManager().sendH5(chat, dto, listener);
				} 
			}
		}.start();
	}

	@Override
	protected void initData() {
		// Needs headView and adapter from initView, and sets me and meLong before refreshData's
		// first query reads me.
		headView.setTvTitleText(imInfo.isGroup() ? imInfo.getGroupinoDto()
				.getGroupname() : imInfo.getUserDto().getShowName());
		headView.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});

		chat = IMManager.getIMManager().getChat(
				imInfo.isGroup() ? String.valueOf(imInfo.getGroupinoDto()
						.getGroupid()) : String.valueOf(imInfo.getUserDto()
						.getOpenid()));
		me = IMManager.getIMManager().getPullAccount().getUsername();
		// The account name must be numeric, since Long.parseLong throws otherwise.
		meLong = Long.parseLong(me);
		refreshData();
		// The share runs one second after MSG_REFRESH was queued, so the first load has already
		// been handled and the new row arrives via MSG_ADD_TO.
		if (h5 != null) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					doSendH5(h5);
				}
			}, 1000);
		}
	}

	/**
	 * 刷新信息
	 */
	private void refreshData() {
		// Clearing here is what lets MSG_REFRESH add the latest rows without duplicates; the query
		// itself runs only when the handler processes the message.
		adapter.clear();
		isRefresh = true;
		listView.showRefreshView();
		messageHandler.sendEmptyMessage(MSG_REFRESH);
	}

	/**
	 * 得到更多
	 */
	private void getMoreData() {
		isRefresh = false;
		listView.showRefreshView();
		messageHandler.sendEmptyMessageAtTime(MSG_MORE, 5000);
	}

	protected void onDestroy() {
		super.onDestroy();
		adapter.clearImageCache();
		unregisterReceiver(this.receiverMessage);
		unregisterReceiver(this.receiverSendResult);
		unregisterReceiver(this.infoChangeReceiver);
		unregisterReceiver(this.userRefreshReceiver);
		unregisterReceiver(this.groupRefreshReceiver);
		// flag 2 means a recording is still running; stopVoice stops SoundUtil and cancels the
		// countdown and volume callbacks still queued on the handlers.
		if (flag == 2) {
			stopVoice();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open face pager first, then an open tool pager, and only then leaves with
		// RESULT_OK.
		if (view_pager_face_layout.getVisibility() == View.VISIBLE) {
			view_pager_face_layout.setVisibility(View.GONE);
		} else if (view_pager_extend_tool_layout.getVisibility() == View.VISIBLE) {
			view_pager_extend_tool_layout.setVisibility(View.GONE);
		} else {
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	}

	/**
	 * Fetches rows newer than the last one shown in onDoInBackgroup and appends them in
	 * onAfterDoInBackgroup; isRunningAdd spans from onPreExecute to that append.
	 */
	private class AddMsgTask extends CommonAsyncTask<List<MessageDto>> {

		public AddMsgTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isRunningAdd = true;
		}

		@Override
		public void onAfterDoInBackgroup(List<MessageDto> result) {
			// Appending to dtos as well keeps its last element the newest, so the next task starts
			// from the newest row shown.
			dtos.addAll(result);
			adapter.addAll(result);
			adapter.notifyDataSetChanged();
			listView.getActureListView().setSelection(dtos.size());
			isRunningAdd = false;
		}

		@Override
		public List<MessageDto> onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			long starttime = 0;
			// With dtos null or empty the start time stays 0.
			if (dtos != null && dtos.size() > 0) {
				starttime = dtos.getLast().getStarttime();
			}
			List<MessageDto> tempDtos;
			if (!imInfo.isGroup()) {
				tempDtos = IMDBService.getDBService(IMActivity.this)
						.getMessageDtosAdds(imInfo.getUserDto().getOpenid() + "",
								me, starttime);
				// Fetching also marks the conversation read, since these messages are about to be
				// shown.
				IMDBService.getDBService(IMActivity.this).setMessageReaded(
						imInfo.getUserDto().getOpenid() + "", me);
			} else {
				tempDtos = IMDBService.getDBService(IMActivity.this)
						.getMessageDtosAdds(imInfo.getGroupinoDto().getGroupid() + "",
								starttime);
				IMDBService.getDBService(IMActivity.this).setMessageReaded(
						imInfo.getGroupinoDto().getGroupid() + "");
			}
			return tempDtos;
		}

	}
	/**
	 * startVoiceT is the recording start in milliseconds; it names the .amr file and both the
	 * countdown and the short-press check measure from it.
	 */
	private long startVoiceT, endVoiceT;
	private Handler voiceHandler = new Handler();
	private String voicePath;
	/**
	 * 1 when idle and 2 while recording; ACTION_DOWN only starts a recording at 1, and ACTION_UP
	 * only ends one at 2.
	 */
	private int flag = 1;
	private boolean isShort = false;
	/**
	 * Recordings under this many whole seconds are discarded. The division truncates, so 1999 ms
	 * counts as 1 and is sent, while 999 ms counts as 0 and is dropped.
	 */
	private int shortTime=1;

	/**
	 * Maximum recording length in seconds; the countdown shows during the last VOICE_ALERT_LENGTH
	 * of them.
	 */
	public final int VOICE_LENGTH=30;
	public final int VOICE_ALERT_LENGTH=10;
	public final int VOICE_RECORD_START_CHECK = 1;
	public final int VOICE_RECORD_SHOWINFO=2;
	private final static int VOICE_UPDATE_INTERVAL= 300;
	private Handler voiceRecordHandler =  new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VOICE_RECORD_START_CHECK:
				//语音录制开始，20秒后开始倒计时提示
				voiceRecordHandler.sendEmptyMessageDelayed(VOICE_RECORD_SHOWINFO, 20000);
				break;
			case VOICE_RECORD_SHOWINFO:
				// Clears the cancel-hint background that showRecordOpInfo may have set.
				tv_voice_del.setBackgroundDrawable(null);
				int current=(int) ((System.currentTimeMillis()-startVoiceT)/1000);
				int rest=VOICE_LENGTH-current;
				if(rest==0){
					//最大长度
					sendVoice();
					return;
				}
				if (rest>0) {
					tv_voice_del.setText("还可录制："+rest+"秒");
					voiceRecordHandler.sendEmptyMessageDelayed(VOICE_RECORD_SHOWINFO,1000);
				}
				break;
			}
		}
	};
	
	
	private SoundUtil soundUtil=new SoundUtil();
	private void startVoice(String voicePath) {
		// Volume sampling starts 300 ms after recording begins and repeats every 300 ms until
		// stopVoice removes the task.
		soundUtil.start(voicePath);
		voiceHandler.postDelayed(updateVolumeTask, VOICE_UPDATE_INTERVAL);
	}
	private void stopVoice() {
		// Cancels the countdown and the volume loop before stopping SoundUtil, then resets the
		// strip and meter images; a cancel, a too-short release, the time limit and a normal send
		// all call it.
		voiceRecordHandler.removeMessages(VOICE_RECORD_SHOWINFO);
		voice_content_layout.setBackgroundResource(R.drawable.chat_voice_rcd_btn_normal);
		voiceHandler.removeCallbacks(updateVolumeTask);
		soundUtil.stop();
		volume.setImageResource(R.drawable.amp1);
	}
	private Runnable updateVolumeTask = new Runnable() {
		public void run() {
			updateVolumeDisplay(soundUtil.getAmplitude());
			voiceHandler.postDelayed(updateVolumeTask, VOICE_UPDATE_INTERVAL);
		}
		
	};
	private void updateVolumeDisplay(double signalEMA) {
		// The amplitude is truncated to an int and mapped in pairs: 0 to 1 shows amp1, and so on
		// up to 10 to 11 for amp6, with anything else amp7. For example, 5.8 becomes 5 and shows
		// amp3.
		switch ((int) signalEMA) {
        case 0:
        case 1:
        	volume.setImageResource(R.drawable.amp1);
                break;
        case 2:
        case 3:
        	volume.setImageResource(R.drawable.amp2);

                break;
        case 4:
        case 5:
        	volume.setImageResource(R.drawable.amp3);

                break;
        case 6:
        case 7:
        	volume.setImageResource(R.drawable.amp4);
                break;
        case 8:
        case 9:
        	volume.setImageResource(R.drawable.amp5);
                break;
        case 10:
        case 11:
        	volume.setImageResource(R.drawable.amp6);
                break;
        default:
        	volume.setImageResource(R.drawable.amp7);
                break;
        }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        //判断语音录制内容是否显示
		if (btn_voice_show) {
			//语音录制
			if (!FileUtil.isSDCARDMounted()) {
                Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
                return false;
            }
			int[] location = new int[2]; 
			voice_content_layout.getLocationInWindow(location); //获取在当前窗口内的绝对坐标 
			int voice_content_X = location[0];
	        int voice_content_Y = location[1];
	        if (event.getAction() == MotionEvent.ACTION_DOWN&&flag==1) {
				// Only a lower bound is checked against the strip's top-left corner in window
				// coordinates; for a strip at (0, 1700), a touch at (30, 1750) starts recording.
				if (event.getY() > voice_content_Y && event.getX()>voice_content_X) {
					voice_content_layout
							.setBackgroundResource(R.drawable.chat_voice_rcd_btn_pressed);
					voice_popup.setVisibility(View.VISIBLE);
					voice_rcd_hint_loading.setVisibility(View.VISIBLE);
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					voice_rcd_hint_alert.setVisibility(View.GONE);
					// The loading hint changes to the recording hint after 300 ms, unless a
					// too-short release has set isShort in the meantime.
					voiceHandler.postDelayed(new Runnable() {
						public void run() {
							if (!isShort) {
								voice_rcd_hint_loading.setVisibility(View.GONE);
								voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
							}
						}
					}, VOICE_UPDATE_INTERVAL);
					icon_voice.setImageResource(R.drawable.voice_rcd_hint);
					volume.setVisibility(View.VISIBLE);
					tv_voice_del.setText("手指上滑，取消发送");
					tv_voice_del.setBackgroundDrawable(null);
					startVoiceT = System.currentTimeMillis();
					// The file is named after the start time in the app temp directory; for
					// example, startVoiceT 1000 gives 1000.amr.
					voicePath=new File(CorePreferences.getAppTmpSDPath(), startVoiceT+".amr").getAbsolutePath();
					startVoice(voicePath);
					startVoiceT = System.currentTimeMillis();
					//启动语音录音监听，到达时长则停止
					voiceRecordHandler.sendEmptyMessage(VOICE_RECORD_START_CHECK);
                    // flag becomes 2 only once recording has started, so an up without a matching
                    // down is ignored.
                    flag = 2;
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP&&flag==2) {
				// Releasing at or above two thirds of the screen height cancels the clip and
				// deletes the file; on a 1920 px screen, any y up to 1280 cancels.
				if (event.getY()<=delY()) {
					voice_popup.setVisibility(View.GONE);
					stopVoice();
					flag = 1;
					File file = new File(voicePath);
					if (file.exists()) {
						file.delete();
					}
				} else {
					voice_rcd_hint_rcding.setVisibility(View.GONE);
					endVoiceT = System.currentTimeMillis();
					flag = 1;
					int time = (int) ((endVoiceT - startVoiceT) / 1000);
					// For a clip shorter than shortTime, an alert shows for 500 ms and then
					// stopVoice runs; nothing is sent, and the method returns without calling
					// super.
					if (time < shortTime) {
						isShort = true;
						voice_rcd_hint_loading.setVisibility(View.GONE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						voice_rcd_hint_alert.setVisibility(View.VISIBLE);
						voiceHandler.postDelayed(new Runnable() {
							public void run() {
								voice_rcd_hint_alert.setVisibility(View.GONE);
								voice_popup.setVisibility(View.GONE);
								isShort = false;
								stopVoice();
							}
						}, 500);
						return false;
					}
					sendVoice();
				}
			}
			// Every event while the strip is shown, including moves, updates y and switches the
			// hint between cancel and countdown.
			y = event.getY();
			showRecordOpInfo();
		}
		return super.onTouchEvent(event);
	}
	private void sendVoice() {
		// Shared by a normal release and by the 30-second limit; flag is reset first, so the later
		// up after an automatic send is not handled as a second stop.
		flag = 1;
		stopVoice();
		voice_popup.setVisibility(View.GONE);
		doSendVoice(voicePath);
	}
	float y;
	private void showRecordOpInfo(){
		if(y<=delY()){
			tv_voice_del.setText("松开手指，取消发送");
			icon_voice.setImageResource(R.drawable.voice_rcd_cancel_hint);
			volume.setVisibility(View.GONE);
			tv_voice_del.setBackgroundResource(R.drawable.bg_del_text);
		}else{
			icon_voice.setImageResource(R.drawable.voice_rcd_hint);
			volume.setVisibility(View.VISIBLE);
			tv_voice_del.setBackgroundDrawable(null);
			int current=(int) ((System.currentTimeMillis()-startVoiceT)/1000);
			int rest=VOICE_LENGTH-current;
			// Within the last 10 seconds the countdown replaces the slide hint; at 23 seconds
			// elapsed it reads 7 seconds left.
			if(rest>0&&rest<=VOICE_ALERT_LENGTH){
				//提示
				tv_voice_del.setText("还可录制："+rest+"秒");
			}else{
				tv_voice_del.setText("手指上滑，取消发送");
			}
			tv_voice_del.setBackgroundDrawable(null);
		}
	}
	
	private int delY(){
		// The cancel threshold used by both the release check and the hint; y values at or below
		// it count as a cancel.
		return mApplication.getScreenHeight() * 2 / 3;
	}
	@Override
	public void onItemClick(int type, int page, int position, int all,
			FaceDto faceDto) {
		// Type 1 edits or sends face text; any other type runs a tool chosen by position.
		if (type == 1) {
			et.setSelection(et.getText().length());

			if (page == 0) {
				// On the first page the last slot acts as backspace: a KEYCODE_DEL is fed to the
				// field after the cursor was moved to the end above.
				if (position == all - 1) {
					KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
					et.onKeyDown(KeyEvent.KEYCODE_DEL, event);
				} else {
					String s = faceDto.getFaceText();
					// The whole text plus the new face code is reparsed into smiley spans at scale
					// 0.9, which resets the cursor, so it is moved back to the end.
					et.setText(SmileyParser.getInstance(this).strToSmiley(
							et.getText().toString() + s, 0.9f));
					et.setSelection(et.getText().length());
				}
			} 
			else{
				// Faces on later pages are sent at once as their own text message, leaving the
				// typed text in place.
				String msg = faceDto.getFaceText();
				doSendText(msg, false);
			}
		} else {
			switch (position) {
			// Position 0 picks from the album, 1 shoots with the camera into filename, and 2 picks
			// a contact to share as a card; every path ends in onActivityResult.
			case 0:
				tempfile = new File(filename);
				startActivityForResult(IntentUtil.getAlbumIntent(),
						ActionCode.PHOTO_ALBUM);
				break;
			case 1:
				tempfile = new File(filename);
				startActivityForResult(
						IntentUtil.getCameraIntent(tempfile),
						ActionCode.PHOTO_CAMERA);
				break;
			case 2:
				Intent intent = new Intent(this, IMSelectContactActivity.class);
				intent.putExtra("select_type", IMSelectContactActivity.REQ_SELECT_ONE);
				// The picker is given the current user, built from fyApp.getLoginUser(), so a card
				// can be sent for oneself. U_openId must parse as a long.
				ArrayList<UserDto> includeUsers = new ArrayList<UserDto>();
				UserDto userDto = new UserDto();
				userDto.setOpenid(Long.parseLong(fyApp.getLoginUser().getU_openId()));
				userDto.setFace(fyApp.getLoginUser().getU_avater());
				userDto.setDesc(fyApp.getLoginUser().getU_cpname());
				userDto.setUsername(fyApp.getLoginUser().getU_nickname());
				userDto.setPosition(fyApp.getLoginUser().getU_cpposition());
				userDto.setPy("#");
				includeUsers.add(userDto);
				intent.putExtra("include_users", includeUsers);
				startActivityForResult(intent, REQ_SELECT_ONE);
				break;
			default:
				break;
			}
		}
		
	}
}
