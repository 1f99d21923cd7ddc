/*
 * Shows the signed-in account's chat history list, with system entries first and then contacts and
 * groups, and offers a popup for starting a chat, adding friends and creating or joining groups.
 * Every load runs on a worker thread and reports back through the main-thread handler: MSG_REFRESH
 * first syncs with the IM server, then falls through to a local database read, whose result
 * MSG_REFRESH_COMPLETE puts into the adapter. Broadcast and IM message receivers, deletions and
 * resumes start only the local read. The field me must hold the account name before any local read
 * or delete runs.
 */
package com.selnorio.sell.ui.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonFragment;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectException;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PullToRefreshListView;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.db.IMDBService;
import cn.rick.im.client.dto.IMContactHistoryModel;
import cn.rick.im.client.dto.IMInfoDto;
import cn.rick.im.client.dto.MessageData;
import cn.rick.im.client.dto.UserDto;
import cn.rick.im.client.receiver.MessageReceiver;
import cn.rick.im.client.util.NetworkUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.CheckScoreBean;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.im.adapter.IMContactHistoryAdapter;
import com.selnorio.sell.ui.im.group.AddIMGroupBasicActivity;
import com.selnorio.sell.ui.im.group.IMGroupSearchHomeActivity;
import com.selnorio.sell.ui.web.CommonWebActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IMContactHistoryFragment extends BaseCommonFragment implements
		View.OnClickListener {

	/**
	 * Created in initData; the handler clears and refills it on each completed load.
	 */
	private IMContactHistoryAdapter adapter;

	/**
	 * Becomes true once a local load has been requested, and from then on lets onResume reload the
	 * list.
	 */
	private boolean isInit = false;

	/**
	 * Username of the current pull account, set in onResume; it keys the history queries and
	 * user-message deletion.
	 */
	private String me;

	private PullToRefreshListView listView;

	private HeadNavigateView headView;
	/**
	 * 搜索有数据，无数据提示。
	 */
	private View nodata_layout;

	/**
	 * Popup with the chat, add-friend, create-group and join-group actions, built in initView and
	 * anchored below the header.
	 */
	PopupWindow popWindow;

	/**
	 * Request code for picking one contact to chat with, matched in onActivityResult.
	 */
	public final static int REQ_SELECT_FRIEND = 1;

	private BroadcastReceiver refreshUserReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A user change only reloads the local list and does not contact the server.
			handler.sendEmptyMessage(MSG_LOAD_HISTORY);
		}
	};

	private BroadcastReceiver refreshGroupReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A group change, too, only reloads the local list.
			handler.sendEmptyMessage(MSG_LOAD_HISTORY);
		}
	};

	/**
	 * Server sync for pull-to-refresh and the first load. Every branch ends by posting
	 * MSG_CHECK_HISTORY, and the handler ignores the code it carries, so a failed sync still shows
	 * the local history.
	 */
	private Runnable getHistoryRunnable = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(IMManager.getIMManager()
					.getCallbackSystAction());
			intent.putExtra("NOTIFICATION_DATA", "2");
			sendBroadcast(intent);
			// Offline, no server call is tried, and 1 is posted as the code.
			if (!NetworkUtil.isNetworkAvailable(thisInstance)) {// 无网络
				int r = 1;
				handler.sendMessage(Message.obtain(handler, MSG_CHECK_HISTORY, r));
			} else {// 有网络

				// When connected, a failed request for all of the user's messages triggers a
				// forced re-login before the code is posted.
				if (IMManager.getIMManager().isConnected()) {
					int r = IMManager.getIMManager().getAllMessageOfUser();
					if (r != IMManager.SEND_SUCCESS) {// 重新登录
						IMManager.getIMManager().login(true);
					}
					handler.sendMessage(Message
							.obtain(handler, MSG_CHECK_HISTORY, r));
				} else {

					// When not connected, the outcome of the login alone decides the code:
					// SEND_SUCCESS on success, SEND_NOT_CONNECTED otherwise.
					if (IMManager.getIMManager().login(true) == IMManager.LOGIN_SUCCESS) {// 登录成功
						handler.sendMessage(Message.obtain(handler,
								MSG_CHECK_HISTORY,
								IMManager.SEND_SUCCESS));
					} else {// 登录失败
						handler.sendMessage(Message.obtain(handler,
								MSG_CHECK_HISTORY,
								IMManager.SEND_NOT_CONNECTED));
					}
				}
			}
		}
	};

	/**
	 * Reads the history from the local database off the main thread and builds the list the
	 * adapter will show.
	 */
	private Runnable loadLocalHistoryRunnable = new Runnable() {

		@Override
		public void run() {
			List<IMContactHistoryModel> historys = IMDBService.getDBService(
					thisInstance).getContactHistory(me);
			// Sorts by unread count descending, then by last message start time, newest first. For
			// example, counts 3 and 0 put the 3 first; two entries with 0 unread and start times
			// 100 and 200 put the 200 one first.
			Collections.sort(historys,
					new Comparator<IMContactHistoryModel>() {

						@Override
						public int compare(IMContactHistoryModel object1,
								IMContactHistoryModel object2) {
							int t1 = object1.getUnreadcount(), t2 = object2
									.getUnreadcount();
							if (t1 < t2) {
								return 1;
							}
							if (t1 > t2) {
								return -1;
							}
							// 相等
							return t1 == t2 ? Long.valueOf(object2.getLastMessage()
									.getStarttime()).compareTo(object1.getLastMessage()
									.getStarttime()) : 0;
						}
					});
			// System entries are read separately and not sorted here; the sorted user and group
			// histories are appended after them, so system entries always lead the list.
			List<IMContactHistoryModel> sysHistorys = IMDBService.getDBService(thisInstance)
					.getContatHistorySys(me);
			sysHistorys.addAll(historys);
			// Written on this worker thread and read on the main thread when MSG_REFRESH_COMPLETE
			// arrives, so it must be set before that message is sent.
			datas = sysHistorys;
			handler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
		}
	};

	/**
	 * The last loaded list, handed from loadLocalHistoryRunnable to MSG_REFRESH_COMPLETE.
	 */
	List<IMContactHistoryModel> datas;

	private MessageReceiver receiverHistory;

	private MessageReceiver receiverMessage;

	/**
	 * MSG_REFRESH goes to the server first; MSG_CHECK_HISTORY and MSG_LOAD_HISTORY both only
	 * reload locally; MSG_REFRESH_COMPLETE publishes datas.
	 */
	private final int MSG_REFRESH = 0, MSG_CHECK_HISTORY = 1,
			MSG_LOAD_HISTORY = 2, MSG_REFRESH_COMPLETE = 3;

	/**
	 * Created without a looper argument, so it is bound to the thread that builds the fragment;
	 * worker threads post here because only that thread may touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				// The list is emptied at once while the refresh indicator shows, until
				// MSG_REFRESH_COMPLETE refills it.
				adapter.clear();
				listView.showRefreshView();
				new Thread(getHistoryRunnable).start();
				break;
			case MSG_CHECK_HISTORY:
				isInit = true;
				new Thread(loadLocalHistoryRunnable).start();
				break;
			case MSG_LOAD_HISTORY:
				isInit = true;
				new Thread(loadLocalHistoryRunnable).start();
				break;
			case MSG_REFRESH_COMPLETE:
				adapter.clear();
				adapter.addAll(datas);
				adapter.notifyDataSetChanged();
				// An empty result shows the no-data layout, with its image and prompt text
				// replaced by the find-friends versions; otherwise that layout is hidden.
				if (datas != null && datas.size() > 0) {
					nodata_layout.setVisibility(View.GONE);
				} else {
					nodata_layout.setVisibility(View.VISIBLE);
					((ImageView) nodata_layout.findViewById(R.id.iv_nodata))
							.setImageResource(R.drawable.img_no_data_find_frd);
					((TextView) nodata_layout.findViewById(R.id.tv_nodata))
							.setText("快找人\"聊呀\"");
				}
				// Runs for every completed load, including local-only ones, so the pull indicator
				// is always cleared.
				listView.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		// Registers the user and group refresh receivers before the view exists; onDestroy
		// unregisters them.
		registerReceiver(refreshUserReceiver, new IntentFilter(
				"com.selnorio.action.refresh_im_user.sell"));
		registerReceiver(refreshGroupReceiver, new IntentFilter(
				"com.selnorio.action.refresh_im_group.sell"));
		// The returned id is the layout the base class inflates for this fragment.
		return R.layout.im_contact_history;
	}

	@Override
	protected void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.list);
		headView = (HeadNavigateView) findViewById(R.id.head_view);

		// 加好友、建群 pop
		View popContent = LayoutInflater.from(thisInstance).inflate(
				R.layout.layout_pop_im, null);

		popContent.findViewById(R.id.tv_chat).setOnClickListener(this);
		popContent.findViewById(R.id.tv_add_friend).setOnClickListener(this);
		popContent.findViewById(R.id.tv_create_group).setOnClickListener(this);
		popContent.findViewById(R.id.tv_join_group).setOnClickListener(this);
		popWindow = new PopupWindow(popContent, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Pairs with setFocusable(true) so the popup can be dismissed with the back key.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(false);
		popWindow.setFocusable(true);
		popWindow.setTouchable(true);
		popWindow.setAnimationStyle(R.style.anim_pop);
		headView.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup's top edge is placed at the header's bottom on screen, and its right
				// edge is inset 10dp from the screen's right edge.
				int[] location = new int[2];
				headView.getLocationOnScreen(location);
				popWindow
						.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, ViewUtil
								.dip2pix(mApplication.getMetrics(), 10),
								location[1] + headView.getHeight());
			}
		});

		headView.getBtn_left().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisInstance, ImContactActivity.class);
				startActivity(intent);
			}
		});
		nodata_layout = findViewById(R.id.nodata_layout);

	}

	@Override
	protected void initData() {
		adapter = new IMContactHistoryAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				IMContactHistoryModel model = adapter.getItem(position);
				// A non-group entry whose user has openid 1 opens the apply screen; every other
				// entry opens the chat screen for that user or group.
				if (!model.isGroup()
						&& model.getUserDto().getOpenid() == 1L) {
					Intent intent = new Intent(thisInstance,
							IMApplyActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(thisInstance, IMActivity.class);
					intent.putExtra("INTENT_IM_INO",
							new IMInfoDto(model.isGroup(), model.getUserDto(),
									model.getGroupInfo()));
					startActivity(intent);
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final IMContactHistoryModel model = adapter.getItem(position);
				// Only groups and friend-type users offer deletion; other entries ignore the long
				// press.
				if (model.isGroup()
						|| (!model.isGroup() && model.getUserDto().getType() == UserDto.TYPE_FRIEND)) {
					String tips = "确认删除"
							+ (model.isGroup() ? "群组[" + model.getGroupInfo().getGroupname() + "]" : "与["
									+ model.getUserDto().getShowName() + "]")
							+ "的聊天记录吗?";
					CustomDialogUtil.showCustomDialog(thisInstance, "提醒",
							tips, "确认", "取消", new ConfirmDialogListener() {

								@Override
								public void onPositive(DialogInterface dialog) {
									// User messages are removed by the peer openid and me, group
									// messages by group id alone, and the list is then reloaded
									// locally.
									if (!model.isGroup()) {
										IMDBService.getDBService(thisInstance)
												.removeMessageOfUser(
														model.getUserDto()
																.getOpenid()
																+ "", me);
									} else {
										IMDBService.getDBService(thisInstance)
												.removeMessageOfGroup(
														model.getGroupInfo()
																.getGroupid()
																+ "");
									}
									handler.sendEmptyMessage(MSG_LOAD_HISTORY);
								}

								@Override
								public void onNegative(
										DialogInterface dialog) {
								}
							});
				}
				// Returning true consumes the long press even when no dialog is shown, so no item
				// click follows it.
				return true;
			}
		});
		// Both receivers listen on the same callback broadcast action and are told apart by
		// namespace.
		receiverHistory = new MessageReceiver() {

			@Override
			public String getNamespace() {
				return "rick:message:history";
			}

			@Override
			public String getChater() {
				return "";
			}

			@Override
			public void dealMessage(MessageData messageData) {
				handler.sendEmptyMessage(MSG_LOAD_HISTORY);
			}
		};
		receiverMessage = new MessageReceiver() {

			@Override
			public String getNamespace() {
				return "rick:message:all";
			}

			@Override
			public String getChater() {
				return "";
			}

			@Override
			public void dealMessage(MessageData messageData) {
				// Messages in the history namespace are skipped because receiverHistory already
				// reloads for them; this avoids two reloads for one message.
				if (!messageData.getNamespace().equals(
						"rick:message:history")) {
					handler.sendEmptyMessage(MSG_LOAD_HISTORY);
				}
			}
		};
		registerReceiver(receiverHistory, new IntentFilter(IMManager
				.getIMManager().getCallbackBrocastAction()));
		registerReceiver(receiverMessage, new IntentFilter(IMManager
				.getIMManager().getCallbackBrocastAction()));

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				handler.sendEmptyMessage(MSG_REFRESH);
			}

			@Override
			public void onFooterRefresh() {
			}
		});

		// The first load uses the server-sync path.
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters all four receivers registered in preparedCreate and initData.
		unregisterReceiver(receiverHistory);
		unregisterReceiver(receiverMessage);
		unregisterReceiver(refreshUserReceiver);
		unregisterReceiver(refreshGroupReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reread on every resume, so later loads and deletions use the current account.
		me = IMManager.getIMManager().getPullAccount().getUsername();
		// Until the first load has been requested, the MSG_REFRESH path sent from initData does
		// the loading instead.
		if (isInit) {
			new Thread(loadLocalHistoryRunnable).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_chat:// 聊天
			Intent intent = new Intent(getActivity(),
					IMSelectContactActivity.class);
			intent.putExtra("select_type", IMSelectContactActivity.REQ_SELECT_ONE);
			startActivityForResult(intent, REQ_SELECT_FRIEND);
			popWindow.dismiss();
			break;
		case R.id.tv_add_friend:// 添加好友
			Intent addFrdIntent = new Intent(getActivity(), IMAddFriend.class);
			startActivity(addFrdIntent);
			popWindow.dismiss();
			break;
		// The popup is not dismissed here; checkCreateGroup dismisses it only after the user
		// confirms creating the group.
		case R.id.tv_create_group:// 创建群组
			new CheckScoreTask(thisInstance).execute();
			break;
		case R.id.tv_join_group:// 加入群组
			Intent grpIntent = new Intent(thisInstance,
					IMGroupSearchHomeActivity.class);
			startActivity(grpIntent);
			popWindow.dismiss();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful contact pick opens a one-to-one chat, built as a non-group IMInfoDto
		// with no group info.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_SELECT_FRIEND) {
				UserDto u = (UserDto) data
						.getSerializableExtra("select_result");
				Intent intent = new Intent(thisInstance, IMActivity.class);
				intent.putExtra("INTENT_IM_INO",
						new IMInfoDto(false, u, null));
				startActivity(intent);
			}
		}
	}

	/**
	 * Fetches, with a loading indicator, the points needed to create a group, then hands them to
	 * checkCreateGroup.
	 */
	class CheckScoreTask extends FYAsyncTask<CommonResultInfo> {

		public CheckScoreTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				// A result of 1 is handled as success, and its data JSON is copied into a
				// CheckScoreBean by reflection. Empty data or a parse or reflection error leaves
				// the bean null, and then no dialog appears at all.
				if (result.getResult() == 1) {
					CheckScoreBean checkScore = null;
					try {
						if (!TextUtils.isEmpty(result.getData())) {
							checkScore = ReflectUtil
							        .copy(CheckScoreBean.class,
							                new JSONObject(result.getData()));
						}
					} catch (ReflectException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (checkScore != null) {
						checkCreateGroup(checkScore);
					}
				} else {
					// A non-success result shows the server's message; a null result shows the
					// generic load-error toast.
					ActivityUtil.showToast(context, result.getMsg());
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			return ((FyApplication) mApplication).getApi().getCreateImGroupScore();
		}

		@Override
		protected void commonDealError() {
			super.commonDealError();
			// Adds a loading-error toast after the base class's own error handling.
			showToast(R.string.text_loading_error);
		}

	}

	/**
	 * Decides whether group creation may go ahead by comparing usable points with the cost.
	 */
	public void checkCreateGroup(CheckScoreBean checkScore) {
		// The comparison is strict, so points equal to the cost are not enough. For example, total
		// 100 with cost 100 takes the insufficient branch, while 101 with cost 100 asks for
		// confirmation.
		if (checkScore.getTotalusablepoint() > checkScore.getCostpoint()) {// 可以建群，让用户确认是否要建群
			// The message wraps the cost in a red font tag.
			CustomDialogUtil.showCustomDialog(
					thisInstance,
					"提醒",
					"创建群组将消耗您<font color='red'>"
							+ checkScore.getCostpoint() + "</font>积分，是否继续创建?",
					"创建", "取消", new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							Intent intent = new Intent(thisInstance,
									AddIMGroupBasicActivity.class);
							startActivity(intent);
							popWindow.dismiss();
						}

						@Override
						public void onNegative(DialogInterface dialog) {
						}
					});
		} else {// 不可以建群，提示用户积分不足，提供查看建群规则
			// On the insufficient branch, the positive button opens the points-rules page in a web
			// screen without a toolbar, and the popup stays open.
			CustomDialogUtil.showCustomDialog(
					thisInstance,
					"提醒",
					"创建群组将消耗您<font color='red'>"
							+ checkScore.getCostpoint() + "</font>积分，您当前实际积分不足哦.",
					"查看积分规则", "我知道了", new ConfirmDialogListener() {

						@Override
						public void onPositive(DialogInterface dialog) {
							Intent intent = new Intent(thisInstance, CommonWebActivity.class);
							intent.putExtra(CommonWebActivity.INTENT_TITLE, "积分规则");
							intent.putExtra(CommonWebActivity.INTENT_URL, "http://www.estate-portal.example/index.php?m=touch&c=rule&a=point");
							intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
							startActivity(intent);
						}

						@Override
						public void onNegative(DialogInterface dialog) {
						}
					});
		}
	}
}
