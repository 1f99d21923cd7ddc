/*
 * Shows one trend post fetched by the id in its intent: the author header, pictures, a like
 * summary and the comment list. A logged-in user can comment, like or share the post, and the
 * post's own author can also delete it. initData starts GetTrendDetailTask, whose result is copied
 * into trendInfo and drawn by fillView. Comment and like requests go through AddCommentTask, and
 * their callbacks replace trendInfo with the server's returned copy before fillZanCommentView
 * redraws. Each redraw broadcasts the current trendInfo, a successful delete broadcasts a delete
 * action, and the input bar, face grid and keyboard are shown and hidden together by several
 * listeners and dispatchTouchEvent.
 */
package com.selnorio.sell.ui.trends;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectException;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.sop.ShareUtil;
import cn.rick.core.sop.bean.Share;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.util.TimeUtil;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.im.client.util.SmileyParser;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.TrendInfo;
import com.selnorio.sell.model.User;
import com.selnorio.sell.task.AddCommentTask;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.house.HouseDetailActvity;
import com.selnorio.sell.ui.im.IMCreateChatActivity;
import com.selnorio.sell.ui.im.IMUserInfoActivity;
import com.selnorio.sell.ui.im.adapter.FaceAdapter;
import com.selnorio.sell.ui.im.face.FaceManager;
import com.selnorio.sell.ui.im.model.FaceDto;
import com.selnorio.sell.ui.trends.adapter.TrendCommentAdapter;
import com.selnorio.sell.ui.trends.adapter.TrendPictrueAdapter;
import com.selnorio.sell.ui.util.CommonCallbackListener;
import com.selnorio.sell.ui.util.ShareOperation;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Implements ShareClickListener so that the share action wired up in fillView can call back into
 * onShareClick.
 */
public class TrendDetailActivity extends BaseCommonActivity implements
		ShareUtil.ShareClickListener {
	/**
	 * Extra key whose value is the post id; initData reads it, and the delete dialog sends the
	 * same id to the server.
	 */
	public static final String INTENT_ID = "id";
	private String id;
	/**
	 * Sized to 12 dip in initView and used only to measure the like popup's text, so the popup can
	 * be centred over the like button.
	 */
	Paint paint;
	private TextView tv_content;
	PopupWindow popWindow;
	/**
	 * Pixel values derived from 16 and 18 dip; popYOffset lifts the like popup above the button.
	 */
	private int popXOffset, popYOffset;
	View content;
	ImageView iv_header;
	TextView text_name, text_time, text_content;
	TextView tv_comment, tv_like, tv_likers, tv_expand;
	GridView gridView;
	ListView listView;
	TrendPictrueAdapter pictureAdapter;
	TrendCommentAdapter commentAdapter;
	View layout_header;
	private HeadNavigateView head_view;
	/**
	 * Stays null until the detail request succeeds; after each comment or like, the server's
	 * returned copy replaces it.
	 */
	private TrendInfo trendInfo;
	private View sendLayout;
	private EditText et;
	private Button btFace;
	private GridView faceGrid;
	private FaceAdapter faceAdapter;
	InputMethodManager imm;
	private Button send;
	private View toolbar_tv_comment, toolbar_tv_like, toolbar_tv_share;
	/**
	 * Both outgoing broadcasts use this key: the like and comment refresh carries the whole post,
	 * and the delete carries a post holding only the id.
	 */
	public static final String INTENT_BROAD_CAST_TREND_INFO_KEY = "broadcast_trend_info_key";

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_trend_detail);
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
		head_view.getBtn_right().setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listView);
		// The header layout is inflated without a parent and added to the list as a header view,
		// so the post body scrolls together with its comments.
		content = LayoutInflater.from(this).inflate(
				R.layout.content_trend_detail_header, null);
		layout_header = content.findViewById(R.id.layout_header);
		iv_header = (ImageView) content.findViewById(R.id.iv_header);
		text_name = (TextView) content.findViewById(R.id.text_name);

		text_time = (TextView) content.findViewById(R.id.text_time);
		text_content = (TextView) content.findViewById(R.id.text_content);
		tv_comment = (TextView) content.findViewById(R.id.tv_comment);
		tv_like = (TextView) content.findViewById(R.id.tv_like);
		tv_likers = (TextView) content.findViewById(R.id.tv_likers);
		tv_expand = (TextView) content.findViewById(R.id.tv_expand);
		gridView = (GridView) content.findViewById(R.id.gridView);
		pictureAdapter = new TrendPictrueAdapter(this, getImageLoader());

		gridView.setAdapter(pictureAdapter);
		commentAdapter = new TrendCommentAdapter(this);
		// The header is added before setAdapter so that it sits above the comment rows.
		listView.addHeaderView(content);
		listView.setAdapter(commentAdapter);

		sendLayout = findViewById(R.id.sendLayout);
		et = (EditText) findViewById(R.id.msg);
		btFace = (Button) findViewById(R.id.btFace);
		send = (Button) findViewById(R.id.send);
		faceGrid = (GridView) findViewById(R.id.faceGrid);
		faceAdapter = new FaceAdapter(this);
		faceGrid.setAdapter(faceAdapter);
		// The face grid is fixed at seven columns and is filled once, later in this method, with
		// page 0 of the faces.
		faceGrid.setNumColumns(7);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				faceGrid.setVisibility(View.GONE);
			}
		});

		et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				faceGrid.setVisibility(View.GONE);
			}
		});
		btFace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (faceGrid.getVisibility() == View.VISIBLE) {

					faceGrid.setVisibility(View.GONE);

				} else {

					// Hides the keyboard before showing the face grid, so the two panels never
					// take up the screen at the same time.
					imm.hideSoftInputFromWindow(thisInstance
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					faceGrid.setVisibility(View.VISIBLE);
				}
			}
		});

		faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Moves the caret to the end so that a synthetic delete key press removes the last
				// character of the text.
				et.setSelection(et.getText().length());
				// the last cell of the face grid acts as a delete key
				if (position == faceAdapter.getCount() - 1) {

					KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DEL);
					et.onKeyDown(KeyEvent.KEYCODE_DEL, event);
				} else {
					FaceDto faceDto = faceAdapter.getItem(position);

					// Appends the face text to the whole input and re-parses everything into
					// smiley images scaled by 0.9, then moves the caret back to the end because
					// setText resets it.
					et.setText(SmileyParser.getInstance(thisInstance)
							.strToSmiley(
									et.getText().toString()
											+ faceDto.getFaceText(), 0.9f));

					et.setSelection(et.getText().length());
				}
			}
		});

		toolbar_tv_comment = findViewById(R.id.toolbar_tv_comment);
		toolbar_tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = ((FyApplication) mApplication).getLoginUser();
				// 判断用户是否已经登录
				if (user == null) {
					showToast("请登录后再操作哦");
				} else {

					sendLayout.setVisibility(View.VISIBLE);
					et.requestFocus();
					imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

		// Only the first page of faces is loaded, so the face grid never shows any other page.
		List<FaceDto> facesDtos = FaceManager.getInstance(thisInstance)
				.getFacePage(0);
		faceAdapter.addAll(facesDtos);
		faceAdapter.notifyDataSetChanged();

		CommonCallbackListener callback_add_comment = new CommonCallbackListener() {

			@Override
			public void callback(CommonResultInfo result) {
				try {

					// A result of 1 means success. Any other value only shows the server message
					// and leaves the input and the panel as they are.
					if (result.getResult() == 1) {
						// 清空输入框
						et.setText("");
						// The server returns the updated post, so the like count, likers and
						// comments are redrawn from its data, not patched locally.
						trendInfo = ReflectUtil.copy(
								TrendInfo.class,
								new JSONObject(result.getData()));

						faceGrid.setVisibility(View.GONE);
						imm.hideSoftInputFromWindow(thisInstance
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						sendLayout.setVisibility(View.GONE);
						fillZanCommentView(trendInfo);
					} else {
						showToast(result.getMsg());
					}
				} catch (Exception e) {
					CorePreferences.ERROR("", e);
				}
			}
		};
		send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = ((FyApplication) mApplication).getLoginUser();
				// 判断用户是否已经登录
				if (user == null) {
					showToast("请登录后再操作哦");
				} else {

					String s = et.getText().toString();
					// An empty input is rejected here, before any request is sent.
					if (TextUtils.isEmpty(s)) {

						showToast(R.string.text_add_comment_invalidate);
					} else {

						// Sends the comment against the post loaded into trendInfo;
						// callback_add_comment handles the reply.
						new AddCommentTask(thisInstance,
								R.string.text_loading_save, trendInfo.getId(),
								AddCommentTask.TYPE_COMMENT, s,
								callback_add_comment).execute();
					}

				}
			}
		});

		View popContent = LayoutInflater.from(this).inflate(
				R.layout.layout_pop_trend, null);
		tv_content = (TextView) popContent.findViewById(R.id.tv_content);
		popWindow = new PopupWindow(popContent, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 设置背景
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		// With a background drawable set and focusable true, a touch outside closes the popup; the
		// timed message also dismisses it.
		popWindow.setOutsideTouchable(false);

		popWindow.setFocusable(true);
		popWindow.setTouchable(true);

		popWindow.setAnimationStyle(R.style.anim_pop_toast);

		paint = new Paint();
		paint.setTextSize(ViewUtil.dip2pix(mApplication.getMetrics(), 12));

		popXOffset = ViewUtil.dip2pix(mApplication.getMetrics(), 16);
		popYOffset = ViewUtil.dip2pix(mApplication.getMetrics(), 18);

		toolbar_tv_like = findViewById(R.id.toolbar_tv_like);
		toolbar_tv_share = findViewById(R.id.toolbar_tv_share);

		CommonCallbackListener callback_type_like = new CommonCallbackListener() {

			@Override
			public void callback(CommonResultInfo result) {
				try {

					String text = result.getMsg();
					float tw = paint.measureText(text);
					tv_content.setText(text);
					// Centres the popup text over the button. For example, text 80 px wide over a
					// 120 px button gives 40 − 60 = −20, so the popup is drawn 20 px to the right
					// of the button's left edge.
					int xOffset = (int) (tw / 2.0f - (toolbar_tv_like
							.getWidth() / 2));
					// The negative y offset moves the popup up by the button's height plus
					// popYOffset, so it appears above the button, not under it.
					popWindow.showAsDropDown(toolbar_tv_like, -xOffset,
							-(popYOffset + toolbar_tv_like.getHeight()));
					// Message 0 dismisses the popup after 1100 ms through popHandler.
					popHandler.sendEmptyMessageDelayed(0, 1100);
					// The popup is shown before the data is parsed, so the message still appears
					// even if parsing fails and the exception is only printed.
					trendInfo = ReflectUtil.copy(TrendInfo.class,
							new JSONObject(result.getData()));
					fillZanCommentView(trendInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		toolbar_tv_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = ((FyApplication) mApplication).getLoginUser();
				// 判断用户是否已经登录
				if (user == null) {
					showToast("请登录后再操作哦");
				} else {
					// A like uses the same task as a comment, with type TYPE_LIKE and no text.
					new AddCommentTask(thisInstance,
							R.string.text_loading_save, trendInfo.getId(),
							AddCommentTask.TYPE_LIKE, null,
							callback_type_like).execute();
				}

			}
		});
	}

	@Override
	protected void initData() {
		// The id is kept in a field because onDoInBackgroup and the delete dialog both read it
		// later.
		id = getIntent().getStringExtra(INTENT_ID);
		new GetTrendDetailTask(this).execute();
	}

	/**
	 * Loads the post in the background and decides whether the screen stays open: it closes on a
	 * null result, a non-1 result, a failed parse or an error.
	 */
	class GetTrendDetailTask extends
			FYAsyncTask<CommonResultInfo> {

		public GetTrendDetailTask(Context context) {
			super(context, R.string.text_loading);
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {
				if (result.getResult() == 1) {
					try {
						// Empty data on a successful result leaves trendInfo as it was, which is
						// null on the first load, so the check below closes the screen.
						if(!TextUtils.isEmpty(result.getData())){
							trendInfo = ReflectUtil.copy(TrendInfo.class,
									new JSONObject(result.getData()));
						}
					} catch (ReflectException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(trendInfo != null){
						fillView();
					}else{
						finish();
					}
				} else {
					ActivityUtil.showToast(context, result.getMsg());
					finish();
				}
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
				finish();
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Runs off the main thread through the FYAsyncTask base class and hands its result to
			// onAfterDoInBackgroup.
			return ((FyApplication) mApplication).getApi().getTrendDetail(id);
		}

		@Override
		protected void commonDealError() {
			// Runs the base error handling first, then shows this screen's own error toast and
			// closes it.
			super.commonDealError();
			TrendDetailActivity.this.showToast(R.string.text_loading_error);
			finish();
		}
	}

	/**
	 * 当json解析出来之后
	 */
	private void fillView() {
		// The delete button is shown only when the logged-in user's non-empty u_id equals the
		// post's uid; otherwise it stays hidden from initView.
		User user = ((FyApplication) mApplication).getLoginUser();
		if (user != null && !StringUtils.isEmpty(user.getU_id())
				&& user.getU_id().equals(trendInfo.getUid())) {
			head_view.getBtn_right().setVisibility(View.VISIBLE);
			head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CustomDialogUtil.showCustomDialog(thisInstance, "提醒",
							"确定删除吗？", "确定", "取消", new ConfirmDialogListener() {

								@Override
								public void onPositive(DialogInterface dialog) {
									// The delete request needs only the id, so a fresh TrendInfo
									// holding the intent id is sent and also used as the delete
									// broadcast's payload.
									TrendInfo info = new TrendInfo();
									info.setId(id);
									new SubmitDeleteTask(thisInstance, info)
											.execute();
								}

								@Override
								public void onNegative(DialogInterface dialog) {

								}
							});
				}
			});
		}

		layout_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到房屋详情或者用户信息
				jumpToOriginatorDetail(trendInfo);
			}
		});
		setImage(iv_header, trendInfo.getAvatar(),
				R.drawable.header_user_default, 4);
		text_time.setText(TimeUtil.getTimeString(trendInfo.getAddtime()));
		text_name.setText(trendInfo.getRealname());
		text_content.setText(trendInfo.getContent());

		// The adapter is cleared in both branches, so pictures from an earlier fill never stay
		// behind.
		if (trendInfo.getPic() == null || trendInfo.getPic().size() == 0) {
			gridView.setVisibility(View.GONE);
			pictureAdapter.clear();
			pictureAdapter.notifyDataSetChanged();
		} else {
			gridView.setVisibility(View.VISIBLE);
			pictureAdapter.clear();
			pictureAdapter.addAll(trendInfo.getPic());
			pictureAdapter.notifyDataSetChanged();
		}

		fillZanCommentView(trendInfo);
		String contentString = null;
		// Shortens the share description to 40 characters plus "...". A 50-character text becomes
		// its first 40 characters followed by "..."; a null text becomes an empty string in the
		// call below.
		if (!StringUtils.isEmpty(trendInfo.getContent())
				&& trendInfo.getContent().length() > 40) {
			contentString = trendInfo.getContent().substring(0, 40) + "...";
		} else {

			contentString = trendInfo.getContent();
		}
		ShareOperation.shareMessage(thisInstance, getWindow()
				.getDecorView(), "买房啊，卖房啊，找'房呀'", contentString == null ? "" : contentString, null,
				trendInfo.getShare_url(), toolbar_tv_share, mApplication, this);
	}

	private void jumpToOriginatorDetail(TrendInfo info) {
		// A positive pid links the post to a house, whose detail page gets the pid as a string;
		// otherwise the author's openid opens their user page.
		if(info.getPid()>0){
			Intent intent = new Intent(thisInstance,
					HouseDetailActvity.class);
			intent.putExtra("id", info.getPid()+"");
			startActivity(intent);
		}else{
			Intent intent = new Intent(thisInstance,
					IMUserInfoActivity.class);
			intent.putExtra("intent_fopenid", info.getOpenid());
			startActivity(intent);
		}
		
	}

	/**
	 * 初始化赞和评论的view
	 */
	private void fillZanCommentView(TrendInfo trendInfo) {
		tv_like.setText("共" + trendInfo.getZan_count() + "个赞");
		StringBuffer zanSb = new StringBuffer();
		int maxIdx;
		int count = trendInfo.getZan_count();
		// At most five liker names are listed. For example, a zan_count of 7 lists the first five
		// names separated by commas, then appends "等7个人觉得赞".
		if (count > 5) {
			maxIdx = 5;
		} else {
			maxIdx = trendInfo.getZan_count();
		}

		// This assumes getZan() holds at least min(count, 5) entries; the loop indexes it directly
		// by position.
		for (int i = 0; i < maxIdx; i++) {
			zanSb.append(trendInfo.getZan().get(i));
			// Adds a comma between names but none after the last one.
			if (i < maxIdx - 1) {
				zanSb.append(",");
			}
		}
		if (count > 5) {
			zanSb.append("等" + count + "个人觉得赞");
		}
		tv_likers.setText(zanSb.toString());
		tv_comment.setText("共" + trendInfo.getComment_count() + "个评论");

		// The adapter is cleared first in both cases, so it always mirrors the latest comment
		// list.
		if (trendInfo.getComment() == null
				|| trendInfo.getComment().size() == 0) {

			commentAdapter.clear();
			commentAdapter.notifyDataSetChanged();
		} else {
			commentAdapter.clear();
			commentAdapter.addAll(trendInfo.getComment());
			commentAdapter.notifyDataSetChanged();
		}

		// Sent after every fill, so other screens listening for this action receive the updated
		// post with its likes and comments.
		Intent intent = new Intent(
				"com.selnorio.action.trend_detail_zan_comment.sell");
		intent.putExtra(INTENT_BROAD_CAST_TREND_INFO_KEY, trendInfo);
		sendBroadcast(intent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Acts only on ACTION_DOWN and only while a view has focus with a window token; all events
		// still go on to super.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {

				Rect rect = getHitRect(sendLayout);
				// The event coordinates are compared with a rect in the parent's coordinates,
				// grown by getHitRect.
				if (!rect.contains((int) event.getX(), (int) event.getY())) {
					// touched outside the input area: hide faces, keyboard
					// and the input bar
					faceGrid.setVisibility(View.GONE);
					imm.hideSoftInputFromWindow(thisInstance
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					sendLayout.setVisibility(View.GONE);
				}
			}
		}

		return super.dispatchTouchEvent(event);

	}

	/**
	 * Returns the view's hit rect in its parent's coordinates, extended 200 px downward so that
	 * touches just below the bar still count as inside.
	 */
	public Rect getHitRect(View child) {
		Rect frame = new Rect();
		child.getHitRect(frame);
		frame.bottom += 200;
		return frame;
	}

	/**
	 * Ignores the message contents: any message it receives closes the like popup.
	 */
	private Handler popHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			popWindow.dismiss();
		}
	};

	/**
	 * Deletes the post on the server. On success it broadcasts the delete action and closes the
	 * screen.
	 */
	class SubmitDeleteTask extends
			FYAsyncTask<CommonResultInfo> {
		private TrendInfo bean;

		public SubmitDeleteTask(Context context, TrendInfo bean) {
			super(context, R.string.msg_delete_loading);
			this.bean = bean;
		}

		@Override
		public void onAfterDoInBackgroup(CommonResultInfo result) {
			if (result != null) {

				// The server message is shown whether or not the delete succeeded; on failure the
				// screen stays open.
				if (1 == result.getResult()) {
					Intent intent = new Intent(
							"com.selnorio.action.trend_detail_del.sell");
					intent.putExtra(INTENT_BROAD_CAST_TREND_INFO_KEY,
									bean);
					sendBroadcast(intent);
					finish();
				}
				ActivityUtil.showToast(context, result.getMsg());

			} else {
				ActivityUtil
						.showToast(context, R.string.text_http_request_error);
			}
		}

		@Override
		public CommonResultInfo onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException,
				HttpParseException {
			// Sends only the id of the bean given to the constructor.
			return ((FyApplication) mApplication).getApi()
					.removeTrendTopic(bean.getId());

		}
	}

	@Override
	public void onShareClick(View view, Share share) {
		Intent intent = new Intent(thisInstance,
				IMCreateChatActivity.class);
		intent.putExtra("INTENT_SHARE_IMG",
				share.getThumbUrl());
		intent.putExtra("INTENT_SHARE_TITLE",
				share.getTitle());
		intent.putExtra("INTENT_SHARE_DESC",
				share.getDescription());
		intent.putExtra("INTENT_SHARE_URL",
				share.getWebpageUrl());
		thisInstance.startActivity(intent);
	}
}
