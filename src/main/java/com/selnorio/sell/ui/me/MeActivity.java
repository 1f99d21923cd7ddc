package com.selnorio.sell.ui.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rick.core.activity.BaseMenuActivity;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.inter.ConfirmDialogListener;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ResourceUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase;
import cn.rick.core.view.pulltorefresh.PulltoRefreshScrollView;

import com.selnorio.sell.LoginActivity;
import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.model.LoginResultInfo;
import com.selnorio.sell.model.User;
import com.selnorio.sell.tools.CustomDialogUtil;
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

/**
 * Profile tab that shows the stored user's avatar, balance, points and level. Taps on entries that
 * need a user open the login screen, or do nothing, when no user is stored.
 */
public class MeActivity extends BaseMenuActivity implements View.OnClickListener {

    private LinearLayout contentView;
    private FyApplication mApp;
    private HeadNavigateView head_view;
    private PulltoRefreshScrollView scrollView;
    private CircularImage headView;
	private TextView name;
	private TextView tv_login;
	private View layout_account,layout_integal,layout_level;
	private TextView tv_account,tv_integral,tv_level;
	private TextView my_card,integral_mall,my_cash,rank_list,my_team,my_message;
	private View info_layout;
	private Button logout;
	private int REQUEST_LOGIN;
	
	
	/**
	 * Registered in preparedCreate and unregistered in onDestroy, both with the app's
	 * LocalBroadcastManager, so only the app's own broadcasts reach it.
	 */
	private BroadcastReceiver refresh_receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			fillUserView();
		}
	};

    @Override
    protected void onDestroy() 
    {
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(refresh_receiver);
    	super.onDestroy();
    }
    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_me);
        mApp=(FyApplication)mApplication;
        LocalBroadcastManager.getInstance(this).registerReceiver(refresh_receiver, new IntentFilter("com.selnorio.action.refresh_user"));
    }

    @Override
    protected void initView() {

        head_view = (HeadNavigateView) findViewById(R.id.head_view);
        
        head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent(MeActivity.this, SettingActivity.class);
		        startActivity(intent);
				
			}
		});
        
        scrollView = (PulltoRefreshScrollView) findViewById(R.id.scrollView);
        contentView= (LinearLayout) LayoutInflater.from(MeActivity.this)
                .inflate(R.layout.content_me, null);

        scrollView.getRefreshableView().addView(contentView);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onHeaderRefresh() {
				refreshData();
			}
			
			@Override
			public void onFooterRefresh() {
				
			}
		});
        
        info_layout=contentView.findViewById(R.id.info_layout);
        headView=(CircularImage)contentView.findViewById(R.id.head);
        name=(TextView)contentView.findViewById(R.id.name);
        tv_login=(TextView)contentView.findViewById(R.id.tv_login);
        layout_account=contentView.findViewById(R.id.layout_account);
        tv_account=(TextView)contentView.findViewById(R.id.tv_account);
        layout_integal=contentView.findViewById(R.id.layout_integal);
        tv_integral=(TextView)contentView.findViewById(R.id.tv_integral);
        layout_level=contentView.findViewById(R.id.layout_level);
        tv_level=(TextView)contentView.findViewById(R.id.tv_level);
        my_card=(TextView)contentView.findViewById(R.id.my_card);
        integral_mall=(TextView)contentView.findViewById(R.id.integral_mall);
        my_cash=(TextView)contentView.findViewById(R.id.my_cash);
        rank_list=(TextView)contentView.findViewById(R.id.rank_list);
        my_team=(TextView)contentView.findViewById(R.id.my_team);
        my_message=(TextView)contentView.findViewById(R.id.my_message);
    
        logout=(Button)contentView.findViewById(R.id.logout);
        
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
        
       
    }

    @Override
    protected void initData() {
    	mApp=(FyApplication)mApplication;
    	refreshData();       
    }
    
    
    
    /**
     * Redraws from the stored user on every return to this screen, so changes made elsewhere, such
     * as a login or logout, appear here.
     */
    @Override
	protected void onResume() {
    	super.onResume();
      	if(mApp.getLoginUser()==null)
    	{
    		clearUserView();
    	}
    	else 
    	{
			fillUserView();
		}
    	
	}

	/**
	 * Reloads the user from the server only when one is stored. Every path ends the
	 * pull-to-refresh, including the no-user path, so the header indicator never stays open.
	 */
	private void refreshData()
    {
        User user = mApp.getLoginUser();
        if (user != null) 
        {
            new CommonAsyncTask<LoginResultInfo>(this, R.string.loading) {
                @Override
                public void onAfterDoInBackgroup(LoginResultInfo result) {
                    if (result != null) {
                        if (result.getResult() == 1) {
                            // fillUserView reads from mApp, so the fresh user must be stored
                            // before the redraw.
                            mApp.setUser(result.getData());
                            
                            fillUserView();
                        }
                        else
                        {
                            showToast(result.getMsg());
                        }
                    } else {
                        showToast(R.string.net_error);
                    }
                    // Ends the pull-to-refresh whether the request succeeded, failed with a
                    // message, or returned nothing.
                    scrollView.onRefreshComplete();

                }

                @Override
                public LoginResultInfo onDoInBackgroup() throws
                        NetworkUnavailableException, HtppApiException, HttpParseException {
                    return ((FyApplication) mApplication).getApi().getUserInfo();
                }

            }.execute();

        } else 
        {
            scrollView.onRefreshComplete();
        }
    	
 
    }
    /**
     * Requires mApp.getLoginUser() to be non-null, with non-null credit, salary, cash, point and
     * qiandao parts. onResume checks for a user before calling this. The shown broadcast is sent
     * only right after setUser with a sign result.
     */
    private void fillUserView() 
    {
    	User user=mApp.getLoginUser();
	
		// An empty real name leaves the label showing whatever it showed before.
		if (!TextUtils.isEmpty(user.getU_realname()))
		{
			name.setText(user.getU_realname());
		}
		
		setImage(headView, user.getU_avater(), R.drawable.head_default, 1);
		
		tv_level.setText(user.getCreditinfo().getCreditgrade()+"");
		
		// Balance shown = salary earned minus total cash already withdrawn
		int balance = user.getSalaryinfo().getGetsalary() - user.getCashinfo().getTotalcash();
		
		// For example, 500 earned and 200 withdrawn shows "￥300". The difference is an int, so a
		// negative value is shown with its minus sign.
		tv_account.setText("￥"+balance);
		
		tv_integral.setText(user.getPointinfo().getTotalusablepoint()+"");
		
		// Only status 0 shows the sign-in label with its reward count, and onClick starts a sign
		// request only in that state. Any other status hides the label.
		if(user.getQiandao().getStaus()==0)
		{
			tv_login.setVisibility(View.VISIBLE);
			tv_login.setText("签到+"+user.getQiandao().getNum());
		}
		else 
		{
			tv_login.setVisibility(View.GONE);
		}
		
		my_card.setTextColor(ResourceUtil.getColor(this, R.color.title_normal));
		my_cash.setTextColor(ResourceUtil.getColor(this, R.color.title_normal));
		my_team.setTextColor(ResourceUtil.getColor(this, R.color.title_normal));
		my_message.setTextColor(ResourceUtil.getColor(this, R.color.title_normal));
        logout.setVisibility(View.VISIBLE);

    }


    private void clearUserView() {

		// Logged-out defaults. Logout is hidden because no user is stored.
		name.setText("您还未登录");
		setImage(headView, null, R.drawable.head_default, 1);
		tv_login.setText("马上登录");
		tv_login.setVisibility(View.VISIBLE);
		tv_account.setText("￥0.0");
		tv_integral.setText("0");
		tv_level.setText("0");
		my_card.setTextColor(ResourceUtil.getColor(this, R.color.trend_gray));
		my_cash.setTextColor(ResourceUtil.getColor(this, R.color.trend_gray));
		my_team.setTextColor(ResourceUtil.getColor(this, R.color.trend_gray));
		my_message.setTextColor(ResourceUtil.getColor(this, R.color.trend_gray));
        logout.setVisibility(View.GONE);
    }
    




	private void needLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivityForResult(intent, REQUEST_LOGIN);
	}
	
	/**
	 * Every returned result reloads the profile, whatever the request or result code.
	 * REQUEST_LOGIN is never assigned, so login requests go out with code 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	
		super.onActivityResult(requestCode, resultCode, data);
		refreshData();
	}
	
	
	
	@Override
	public void onClick(View v) {
		User user=mApp.getLoginUser();
		switch (v.getId()) {
		case R.id.info_layout:
			
			if(user==null)
			{
				needLogin();
			}
			else
			{
				Intent intent = new Intent(this, UserBaseinfoActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.tv_login:
			if(user==null)
			{
				needLogin();
			}			
			else if(user!=null&&user.getQiandao().getStaus()==0)
			{
				new CommonAsyncTask<LoginResultInfo>(MeActivity.this, R.string.text_loading_apply) {
	                @Override
	                public void onAfterDoInBackgroup(LoginResultInfo result) {
	                	if(result==null)
	                	{
	                		showToast(R.string.net_error);
	                	}
	                	else if(result.getResult()==1)
	                	{
	                		showToast(R.string.text_sign_success);
		                	// The user is stored before broadcasting, so the receiver's
		                	// fillUserView reads the signed-in data and can hide the label.
		                	mApp.setUser(result.getData());
		                	Intent intent=new Intent("com.selnorio.action.refresh_user");
		                	sendBroadcast(intent);
	                	}
	                	else
	                	{
	                		showToast(result.getMsg());
	                	}

	                }

	                @Override
	                public LoginResultInfo onDoInBackgroup() throws
	                        NetworkUnavailableException, HtppApiException, HttpParseException {
	                    return mApp.getApi().sign();
	                }

	            }.execute();
			}
			break;
		case R.id.layout_account:
			if(user==null)
			{
				needLogin();
			}
			else
			{
				Intent intent = new Intent(this, UserMoneyActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_integal:
			if(user==null)
			{
				needLogin();
			}
			else
			{
				Intent intent = new Intent(this, UserPointActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.layout_level:
			if(user==null)
			{
				needLogin();
			}
			else
			{
				Intent intent = new Intent(this, UserLevelActivity.class);
				startActivity(intent);
			}
			break;
		// Card, cash, team and message do nothing while logged out. clearUserView greys these
		// entries instead of sending the user to login.
		case R.id.my_card:
			if(user!=null)
			{
				Intent intent = new Intent(this, CardListActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_cash:
			if(user!=null)
			{
				Intent intent = new Intent(this, UserCashActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.integral_mall:
			showToast("Coming soon！！");
			break;
		// Opens whether or not a user is stored.
		case R.id.rank_list:
		{
			
			Intent intent = new Intent(this, CommonWebActivity.class);
			intent.putExtra(CommonWebActivity.INTENT_TITLE, "排行榜");
			intent.putExtra(CommonWebActivity.INTENT_URL,  "http://203.0.113.10/index.php?m=touch&c=rank&a=bring");
			intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
			intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
			startActivity(intent);
		}
			break;
		case R.id.my_team:
			if(user!=null)
			{
				Intent intent = new Intent(this, TeamActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_message:
			if(user!=null)
			{
				Intent intent = new Intent(this, MessageActvity.class);
				startActivity(intent);
			}
			break;
		case R.id.logout:
			CustomDialogUtil.showCustomDialog(this, R.string.title_prompt,
                    R.string.title_logout_comfirm,
                    R.string.text_apply_submit, R.string.text_apply_cancel,
                    new ConfirmDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            // Keeps the username but stores an empty password. The user is then
                            // dropped, so onResume and onClick treat the screen as logged out.
                            mApp.setUserPass(mApp.getUsername(), "");
                            mApp.setUser(null);
                            clearUserView();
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

   

}
