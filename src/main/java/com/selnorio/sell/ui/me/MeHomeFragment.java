/*
 * Draws the signed-in user's profile tab and sends each tap to its own screen, web page or action.
 * The user shown is always read from FyApplication's cached login user. refreshData fetches that
 * user from the server, stores it with setUser and then redraws the view. A broadcast receiver,
 * registered in preparedCreate and unregistered in onDestroy, redraws from the cache when other
 * code sends the refresh action. Taps check that same cache: entries that need an account either
 * open the login screen or show a toast when no user is cached. Logout clears the cached user and
 * tells other listeners through two broadcasts.
 */
package com.selnorio.sell.ui.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonFragment;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ResourceUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PulltoRefreshScrollView;
import cn.rick.im.client.IMManager;
import cn.rick.im.client.dto.UserDto;

import com.selnorio.sell.LoginActivity;
import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.LoginResultInfo;
import com.selnorio.sell.model.User;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.tools.CustomDialogUtil;
import com.selnorio.sell.ui.house.AblumFullScreenActivity;
import com.selnorio.sell.ui.msg.MessageActvity;
import com.selnorio.sell.ui.user.CardListActivity;
import com.selnorio.sell.ui.user.TeamActivity;
import com.selnorio.sell.ui.user.UserBaseinfoActivity;
import com.selnorio.sell.ui.user.UserCashActivity;
import com.selnorio.sell.ui.user.UserLevelActivity;
import com.selnorio.sell.ui.user.UserMoneyActivity;
import com.selnorio.sell.ui.user.UserPointActivity;
import com.selnorio.sell.ui.view.CircularImage;
import com.selnorio.sell.ui.web.CommonWebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile ("me") tab. It shows the cached user from FyApplication, or a logged-out placeholder
 * when getLoginUser() is null, and refreshes that user from the server.
 */
public class MeHomeFragment extends BaseCommonFragment implements View.OnClickListener {

	private HeadNavigateView head_view;
	private PulltoRefreshScrollView scrollView;
	private LinearLayout contentView;
	private CircularImage headView;
	private TextView name, tv_company_positiotn;
	private View info_layout, layout_account,layout_integal, layout_level,logout;
	private TextView tv_account,  tv_level, integral_mall;
	private FyApplication mApp;
	private TextView tv_integral;
	private TextView tv_login;
	private TextView my_card;
	private TextView my_cash;
	private TextView rank_list;
	private TextView my_team;
	private TextView my_message;
	/**
	 * Never assigned, so it keeps its default 0. That keeps it apart from REQ_SELECT_ONE (1) and
	 * REQ_SELECT_MANY (2) in onActivityResult.
	 */
	private int REQUEST_LOGIN;
	public static final int REQ_SELECT_ONE = 1;
	public static final int REQ_SELECT_MANY = 2;

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver in preparedCreate, so the receiver stops before the
		// fragment goes away.
		unregisterReceiver(refresh_receiver);
		super.onDestroy();
	}
	/**
	 * Other screens and this one broadcast "com.selnorio.action.refresh_user.sell" after changing
	 * the cached user. This receiver redraws from that cache without a network call.
	 */
	private BroadcastReceiver refresh_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			User user = mApp.getLoginUser();
			// A broadcast whose "from" extra names EditExperienceActivity gets a full server
			// refresh rather than a redraw from the cache. It returns early so the view is not
			// drawn twice.
			if(intent!=null&&"EditExperienceActivity".equals(intent.getStringExtra("from"))){
				refreshData();
				return;
			}
			if (user == null) {
				clearUserView();
			} else {
				fillUserView();
			}
		}
	};
	@Override
	protected int preparedCreate(Bundle savedInstanceState) {
		mApp = (FyApplication)mApplication;
		// Registered before any view exists. A broadcast that arrives before initView has run
		// would reach fillUserView or clearUserView while their fields are still null.
		registerReceiver(refresh_receiver,new IntentFilter("com.selnorio.action.refresh_user.sell"));
		return R.layout.activity_me;
	}

	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);

		head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
			}
		});
		scrollView = (PulltoRefreshScrollView) findViewById(R.id.scrollView);
		// The profile rows come from a second layout, content_me, placed inside the
		// pull-to-refresh scroll view. That is why the lookups below go through contentView and
		// not through findViewById.
		contentView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.content_me, null);
		scrollView.getRefreshableView().addView(contentView);
		// A pull on the header reloads the user from the server. A pull on the footer does
		// nothing.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onHeaderRefresh() {
				refreshData();
			}

			@Override
			public void onFooterRefresh() {
			}
		});
		info_layout = contentView.findViewById(R.id.info_layout);
		headView = (CircularImage) contentView.findViewById(R.id.head);
		headView.setOnClickListener(this);
		name = (TextView) contentView.findViewById(R.id.name);
		tv_company_positiotn = (TextView) contentView.findViewById(R.id.tv_company_positiotn);
		tv_login = (TextView) contentView.findViewById(R.id.tv_login);
		layout_account = contentView.findViewById(R.id.layout_account);
		tv_account = (TextView) contentView.findViewById(R.id.tv_account);
		layout_integal = contentView.findViewById(R.id.layout_integal);
		tv_integral = (TextView) contentView.findViewById(R.id.tv_integral);
		layout_level = contentView.findViewById(R.id.layout_level);
		tv_level = (TextView) contentView.findViewById(R.id.tv_level);

		my_card = (TextView)contentView.findViewById(R.id.my_card);
		integral_mall = (TextView)contentView.findViewById(R.id.integral_mall);
		my_cash = (TextView)contentView.findViewById(R.id.my_cash);
		rank_list = (TextView)contentView.findViewById(R.id.rank_list);
		my_team = (TextView)contentView.findViewById(R.id.my_team);
		my_message = (TextView)contentView.findViewById(R.id.my_message);
		logout = contentView.findViewById(R.id.logout);
		info_layout.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		layout_account.setOnClickListener(this);
		layout_integal.setOnClickListener(this);
		layout_level.setOnClickListener(this);
		my_card.setOnClickListener(this);
		integral_mall.setOnClickListener(this);
		my_cash.setOnClickListener(this);
		rank_list.setOnClickListener(this);
		my_team.setOnClickListener(this);
		my_message.setOnClickListener(this);
		logout.setOnClickListener(this);

		contentView.findViewById(R.id.game_center).setOnClickListener(this);
	}

	

	@Override
	protected void initData() {
		mApp = (FyApplication)mApplication;
		// Loads fresh user data the first time the fragment starts. When nobody is logged in, this
		// only ends the refresh state.
		refreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Redraws from the cache each time the tab comes back, so a login or logout done on
		// another screen shows up here.
		if (mApp.getLoginUser() == null) {
			clearUserView();
		} else {
			fillUserView();
		}
	}
	private void refreshData() {
		// Without a cached user there is nothing to ask the server for, so the else branch only
		// stops the pull-to-refresh spinner.
		final User user = mApp.getLoginUser();
		if (user != null) {
			new FYAsyncTask<LoginResultInfo>(getActivity(), R.string.text_loading) {

				@Override
				public void onAfterDoInBackgroup(LoginResultInfo r) {
					if (r != null) {
						// A result of 1 means success. The returned user replaces the cached one
						// before fillUserView reads it, so the view shows the new data. Any other
						// result shows the server's message. A null response shows the generic
						// network error.
						if(r.getResult()==1){
							mApp.setUser(r.getData());
							fillUserView();
						}else{
							showToast(r.getMsg());
						}
					} else {
						showToast(R.string.net_error);
					}
					// Runs on every path of the response, so the pull indicator never stays stuck.
					scrollView.onRefreshComplete();
				}

				@Override
				public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
						HttpParseException {
					return ((FyApplication) mApplication).getApi().getUserInfo();
				}
			}.execute();
		} else {
			scrollView.onRefreshComplete();
		}
	}

	/**
	 * Requires getLoginUser() to be non-null, and its credit, salary, cash, point and qiandao objects
	 * to be non-null too. An empty nickname blanks the name.
	 */
	private void fillUserView() {
		User user = mApp.getLoginUser();
		if (!TextUtils.isEmpty(user.getU_nickname())) {
			name.setText(user.getU_nickname());
		} else {
			name.setText("");
		}
		// Company and position are joined with no separator. For example, company "A" and position
		// "B" show "AB", and if both are empty the line is blank.
		String s = "";
		if(!TextUtils.isEmpty(user.getU_cpname())){
			s = user.getU_cpname();
		}
		if(!TextUtils.isEmpty(user.getU_cpposition())){
			s= s+user.getU_cpposition();
		}
		tv_company_positiotn.setText(s);
		// The same call with a null URL in clearUserView shows the default avatar. The trailing 4
		// is passed the same way in both places.
		setImage(headView,user.getU_avater(),R.drawable.header_user_default,4);
		tv_level.setText(user.getCreditinfo().getCreditgrade()+"");
		// The balance shown is salary earned minus cash total. For example, 500 and 200 show
		// "￥300". A negative result is shown as is.
		int salary = user.getSalaryinfo().getGetsalary() - user.getCashinfo().getTotalcash();
		tv_account.setText("￥"+salary + "");
		tv_integral.setText(user.getPointinfo().getTotalusablepoint()+"");
		if(user.getQiandao().getStaus()==0){//0为未签到 1为已签到
			tv_login.setVisibility(View.VISIBLE);
			tv_login.setText("签到+"+user.getQiandao().getNum());
		}else tv_login.setVisibility(View.GONE);
		// Logged-in colour for the entry rows. clearUserView greys the same five rows out.
		my_card.setTextColor(ResourceUtil.getColor(getActivity(), R.color.title_normal));
		my_cash.setTextColor(ResourceUtil.getColor(getActivity(), R.color.title_normal));
		integral_mall.setTextColor(ResourceUtil.getColor(getActivity(), R.color.title_normal));
		my_team.setTextColor(ResourceUtil.getColor(getActivity(), R.color.title_normal));
		my_message.setTextColor(ResourceUtil.getColor(getActivity(), R.color.title_normal));
		// The logout row is shown only here and hidden in clearUserView, so logout is reachable
		// only while a user is cached.
		logout.setVisibility(View.VISIBLE);
		
		
	}

	private void clearUserView() {
		// Logged-out placeholders. The sign-in button is reused here as the login prompt, which is
		// why it is made visible.
		name.setText("您还未登录");
		tv_company_positiotn.setText("");
		setImage(headView,null,R.drawable.header_user_default,4);
		tv_login.setText("马上登录");
		tv_login.setVisibility(View.VISIBLE);
		tv_account.setText("￥0.0");
		tv_integral.setText("0");
		tv_level.setText("0");
		my_card.setTextColor(ResourceUtil.getColor(getActivity(), R.color.gay_6));
		my_cash.setTextColor(ResourceUtil.getColor(getActivity(), R.color.gay_6));
		integral_mall.setTextColor(ResourceUtil.getColor(getActivity(), R.color.gay_6));
		my_team.setTextColor(ResourceUtil.getColor(getActivity(), R.color.gay_6));
		my_message.setTextColor(ResourceUtil.getColor(getActivity(), R.color.gay_6));
		logout.setVisibility(View.GONE);
	}
	private void needLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// The login result comes back through onActivityResult with request code REQUEST_LOGIN
		// (0), which triggers refreshData.
		startActivityForResult(intent, REQUEST_LOGIN);
	}
	@Override
	public void onClick(View v) {
		// The cached user is read once per tap. A null value decides between needLogin, a toast,
		// or doing nothing, depending on the row.
		final User user = mApp.getLoginUser();
		switch (v.getId()) {
		// Game centre and rank list open without any login check.
		case R.id.game_center:

			Intent gameIntent = new Intent(getActivity(), CommonWebActivity.class);
			gameIntent.putExtra(CommonWebActivity.INTENT_TITLE,"游戏中心");
			gameIntent.putExtra(CommonWebActivity.INTENT_URL,"http://www.housesale.example/index.php?m=touch&c=game_center");
			gameIntent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			gameIntent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR,true);
			startActivity(gameIntent);
			break;
		// With a user, opens the single avatar URL in the full-screen album viewer at index 0.
		// With no user, the tap is ignored.
		case R.id.head:
			if(user!=null){
				ArrayList<String> pics = new ArrayList<String>();
				pics.add(user.getU_avater());
				Intent head_intent = new Intent(thisInstance, AblumFullScreenActivity.class);
				head_intent.putStringArrayListExtra("pic_list", pics);
				head_intent.putExtra("position", 0);
				startActivity(head_intent);
			}
			break;
		case R.id.info_layout:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(getActivity(), UserBaseinfoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_login:
			if (user == null) {
				needLogin();
			}else if (user != null&&user.getQiandao().getStaus()==0) {
				new CommonAsyncTask<LoginResultInfo>(getActivity(), R.string.text_loading_apply) {

					@Override
					public void onAfterDoInBackgroup(LoginResultInfo r) {
						// On success the returned user replaces the cache. The refresh broadcast
						// then makes this fragment's receiver redraw from it.
						if (r.getResult() == 1) {
							showToast(R.string.text_sign_success);
							mApp.setUser(r.getData());
							Intent intent = new Intent("com.selnorio.action.refresh_user.sell");
							sendBroadcast(intent);
						} else {
							showToast(r.getMsg());
						}
					}

					@Override
					public LoginResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
							HttpParseException {
						return mApp.getApi().sign();
					}
				}.execute();
				
			}
			break;
		case R.id.layout_account:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(getActivity(), UserMoneyActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_integal:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(getActivity(), UserPointActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_level:
			if (user == null) {
				needLogin();
			} else {
				Intent intent = new Intent(getActivity(), UserLevelActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.integral_mall:
			if(user!=null){
				Intent intent = new Intent(getActivity(), CommonWebActivity.class);
				intent.putExtra(CommonWebActivity.INTENT_TITLE, "积分商城");
				intent.putExtra(CommonWebActivity.INTENT_URL, "http://www.housesale.example/index.php?m=touch&c=scoremall&a=index");
				intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
				intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR,true);
				startActivity(intent);
			}else showToast("请先登录哦!");
			break;
		case R.id.rank_list:
			Intent intent = new Intent(getActivity(), CommonWebActivity.class);
			intent.putExtra(CommonWebActivity.INTENT_TITLE, "排行榜");
			intent.putExtra(CommonWebActivity.INTENT_URL, "http://www.housesale.example/index.php?m=touch&c=rank&a=bring");
			intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR,true);
			startActivity(intent);
			break;
		case R.id.my_team:
			if(user!=null){
				Intent team_intent = new Intent(getActivity(), TeamActivity.class);
				startActivity(team_intent);
			}else showToast("请先登录哦!");
			break;
		case R.id.my_message:
			if(user!=null){
				Intent message_intent = new Intent(getActivity(), MessageActvity.class);
				startActivity(message_intent);
			}else showToast("请先登录哦!");
			break;
		case R.id.my_card:
			if(user!=null){
				Intent card_intent = new Intent(getActivity(), CardListActivity.class);
				startActivity(card_intent);
			}else showToast("请先登录哦!");
			break;
		case R.id.my_cash:
			if(user!=null){
				Intent cash_intent = new Intent(getActivity(), UserCashActivity.class);
				startActivity(cash_intent);
			}else showToast("请先登录哦!");
			break;
		case R.id.logout:
			CustomDialogUtil.showCustomDialog(getActivity(), R.string.title_prompt, R.string.title_logout_comfirm, R.string.text_apply_submit, R.string.text_apply_cancel, new ConfirmDialogListener() {
				
				@Override
				public void onPositive(DialogInterface dialog) {
					// Keeps the stored username but blanks the stored password.
					mApp.setUserPass(mApp.getUsername(), "");
					mApp.setUser(null);
					// Sends two broadcasts. The first makes the receiver here, and any other
					// listener for that action, redraw from the now-null user. The second carries
					// the separate logout action.
					Intent intent = new Intent("com.selnorio.action.refresh_user.sell");
					sendBroadcast(intent);
					
					Intent logoutintent = new Intent("com.selnorio.action.refresh_user.logout.sell");
					sendBroadcast(logoutintent);
					// Clears the view right away, without waiting for the broadcast to arrive.
					clearUserView();
					// Also removes the pull service manager and clears and disconnects the IM
					// account, so no message session stays bound to the old user.
					mApp.removePullServiceManager();
					IMManager.getIMManager().cleanAccount();
					IMManager.getIMManager().disconnect();
				}
				
				@Override
				public void onNegative(DialogInterface dialog) {
				}
			});
			break;
		default:
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the login screen triggers a refresh, whatever the resultCode. If login
		// did not happen, refreshData finds no user and only ends the refresh state.
		if (requestCode == REQUEST_LOGIN) {
			refreshData();
		}else if(requestCode == REQ_SELECT_ONE){
			if(resultCode==Activity.RESULT_OK){
				// A single selection comes back as one UserDto under "select_result", and its
				// username is shown as a toast.
				UserDto result = (UserDto) data.getSerializableExtra("select_result");
				showToast(result.getUsername());
			}
		}else if(requestCode == REQ_SELECT_MANY){
			if(resultCode==Activity.RESULT_OK){
				// A multiple selection comes back as a List of UserDto under the same key, and
				// only its size is shown.
				List<UserDto> result = (List<UserDto>) data.getSerializableExtra("select_result");
				showToast(result.size()+"");
			}
		}
	}
	
}
