/*
 * Builds and runs the home screen: a pull-to-refresh scroll view holding an ad carousel, a
 * rotating notice line, a grid of cooperating houses, two points-mall image links, entry tiles and
 * three animated performance counters. initView wires the views once, then initData and each
 * refresh run refreshData, which starts one background task per section; each task's completion
 * callback fills or hides its own section. Two broadcast receivers, registered in preparedCreate
 * and unregistered in onDestroy, trigger a full reload when the city changes and a
 * performance-only reload on the user refresh action. Counter animation runs on worker threads and
 * reaches the views only through a Handler.
 */
package com.selnorio.sell.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.rick.core.activity.BaseCommonFragment;
import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.json.JSONException;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectException;
import cn.rick.core.reflect.ReflectUtil;
import cn.rick.core.task.CommonAsyncTask;
import cn.rick.core.util.ActivityUtil;
import cn.rick.core.view.NoScrollGridView;
import cn.rick.core.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.rick.core.view.pulltorefresh.PulltoRefreshScrollView;
import cn.rick.core.view.viewpager.CirclePageIndicator;
import cn.rick.core.view.viewpager.ex.ViewPagerCustomDuration;

import com.selnorio.sell.LoginActivity;
import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.constant.Status;
import com.selnorio.sell.model.Ad;
import com.selnorio.sell.model.HomeHouseBean;
import com.selnorio.sell.model.MallProductInfo;
import com.selnorio.sell.model.NoticeInfo;
import com.selnorio.sell.model.PerformanceBean;
import com.selnorio.sell.model.StatisticPerformance;
import com.selnorio.sell.model.User;
import com.selnorio.sell.task.FYAsyncTask;
import com.selnorio.sell.task.GetLocationTask;
import com.selnorio.sell.ui.custom.CustomerActivity;
import com.selnorio.sell.ui.custom.PreAddCustomerActivity;
import com.selnorio.sell.ui.house.HouseActivity;
import com.selnorio.sell.ui.house.adapter.AdAdapter;
import com.selnorio.sell.ui.house.adapter.HomeHouseAdapter;
import com.selnorio.sell.ui.qrcode.CaptureActivity;
import com.selnorio.sell.ui.user.CityChangeActivity;
import com.selnorio.sell.ui.view.PerformanceCircularImage;
import com.selnorio.sell.ui.web.CommonWebActivity;

import java.util.List;

public class HomeFragment extends BaseCommonFragment implements
        OnClickListener {
    /**
     * Same object as mApplication, cast once so the typed API, login user, location and screen
     * width are reachable without repeated casts.
     */
    private FyApplication mApp;
    private TextView tv_report_number, tv_visit_number, tv_turnover_number;
    private View layout_performance_report, layout_performance_visit, layout_performance_turnover;
    private PulltoRefreshScrollView scrollView;
    private LinearLayout contentView;
    private View search_input, layout_headview;
    private ImageView score_mall_ad_img, score_mall_ad_img2;
    private Button bt_left;
    private Button bt_right;
    /**
     * Request code for the login screen; it is never assigned in this class, so it keeps the int
     * default of 0.
     */
    private int REQUEST_LOGIN;

    /**
     * Receives counter updates posted from worker threads and applies them on the thread that
     * created the fragment. It reads the value from the view's tag at handling time, not from the
     * message, so if several posts queue up the text shows the latest tag value; intermediate
     * values can be skipped, but the final one always lands.
     */
    private Handler tv_number_change_Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TextView tv = (TextView) msg.obj;
            // The tag holds a float as text; casting truncates it, so a tag of "12.98" displays as
            // 12.
            int temp = (int) Float.parseFloat((String) tv.getTag());
            tv.setText(temp+"");
            super.handleMessage(msg);
        }
    };
    /**
     * Fires on the city-change action: relabels the city button first, then reloads every section
     * for the new city.
     */
    private BroadcastReceiver city_change_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fillCityInfo();
            refreshData();
        }
    };
    /**
     * Fires on the user refresh action and reloads only the performance counters, for example
     * after a login or logout changes whether a user is present.
     */
    private BroadcastReceiver refresh_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getPerformanceData();
        }
    };
    /**
     * Registers both receivers before the layout is built, so a broadcast sent while the view is
     * still being created is not lost; returns the layout id for the base class to inflate.
     */
    @Override
    protected int preparedCreate(Bundle savedInstanceState) {
        mApp = (FyApplication) mApplication;
        registerReceiver(city_change_receiver,
                new IntentFilter("com.selnorio.action.CHANGE_CITY.sell"));
        registerReceiver(refresh_receiver, new IntentFilter(
                "com.selnorio.action.refresh_user.sell"));
        return R.layout.activity_home;
    }

    /**
     * Unregisters exactly the two receivers registered in preparedCreate; the pair must stay in
     * sync or a receiver leaks or unregistering throws.
     */
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(city_change_receiver);
        unregisterReceiver(refresh_receiver);
    }

    @Override
    protected void initView() {
        layout_headview = findViewById(R.id.layout_headview);

        search_input = findViewById(R.id.search_input);
        bt_left = (Button) findViewById(R.id.bt_left);
        bt_right = (Button) findViewById(R.id.bt_right);

        scrollView = (PulltoRefreshScrollView) findViewById(R.id.home_scrollview);
        // Inflates the real content separately and places it inside the pull-to-refresh container,
        // so every later lookup for content views goes through contentView rather than the
        // fragment root.
        contentView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_home_content, null);
        scrollView.getRefreshableView().addView(contentView);
        // 下拉刷新事件
        scrollView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                // Pulling down reloads all sections; the footer (pull-up) gesture is deliberately
                // left empty.
                refreshData();
            }

            @Override
            public void onFooterRefresh() {
            }

        });

        view_entry_house = contentView.findViewById(R.id.view_entry_house);
        view_entry_quick_report = contentView.findViewById(R.id.view_entry_quick_report);
        view_entry_customer = contentView.findViewById(R.id.view_entry_customer);
        view_entry_score_mall = contentView.findViewById(R.id.view_entry_score_mall);
        score_mall_ad_img = (ImageView) contentView.findViewById(R.id.score_mall_ad_img);
        score_mall_ad_img2 = (ImageView) contentView.findViewById(R.id.score_mall_ad_img2);
        // Both mall images are sized from a 720-pixel-wide design where each image is 326x116,
        // scaled to the real screen width; on a 1080-wide screen that gives 489x174, on a 720-wide
        // screen exactly 326x116.
        LayoutParams p = score_mall_ad_img.getLayoutParams();
        p.height = (int) (mApp.getScreenWidth() / 720.0 * 116);
        p.width = (int) (mApp.getScreenWidth() / 720.0 * 326);
        p = score_mall_ad_img2.getLayoutParams();
        p.height = (int) (mApp.getScreenWidth() / 720.0 * 116);
        p.width = (int) (mApp.getScreenWidth() / 720.0 * 326);
        // Set click lisenter.
        bt_left.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CityChangeActivity.class);
                startActivity(intent);
            }
        });
        bt_right.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
            }
        });
        search_input.setOnClickListener(this);
        view_entry_house.setOnClickListener(this);
        view_entry_customer.setOnClickListener(this);
        view_entry_quick_report.setOnClickListener(this);
        view_entry_score_mall.setOnClickListener(this);

        {
            // The carousel height scales from a 640-wide design with a 140-pixel banner, so a
            // 1080-wide screen gets (1080/640)*140 = 236 pixels.
            viewpager_layout = contentView.findViewById(R.id.viewpager_layout);
            mIndicator = (CirclePageIndicator)contentView.findViewById(R.id.indicator);
            mPager = (ViewPager)contentView.findViewById(R.id.pager);
            LayoutParams layoutparams=viewpager_layout.getLayoutParams();
            layoutparams.height=(int) (((double)mApp.getScreenWidth()/640)*140);
            adAdapter=new AdAdapter(getActivity());
            mPager.setAdapter(adAdapter);
            ((ViewPagerCustomDuration)mPager).setConsumeTouchEvent(true);
            ((ViewPagerCustomDuration)mPager).setScrollDuration(1000);
            ((ViewPagerCustomDuration)mPager).setTimeSpan(4000);

            mIndicator.setViewPager(mPager);
        }

        layout_ts = contentView.findViewById(R.id.layout_ts);
        // The notice strip stays hidden until GetNoticeTask returns at least one notice.
        layout_ts.setVisibility(View.GONE);// 默认不显示
        ts = (TextSwitcher) contentView.findViewById(R.id.ts);
        Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_top);
        ts.setInAnimation(in);
        ts.setOutAnimation(out);
        // Each child TextView is single-line and ellipsized at the end, so long notice titles
        // never push the strip taller.
        ts.setFactory(new TextSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getActivity());
                textView.setTextAppearance(getActivity(), R.style.font14_title_d);
                textView.setSingleLine(true);
                textView.setEllipsize(TruncateAt.END);
                return textView;
            }
        });
        ts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens whatever notice is showing at tap time; a non-empty URL wins and opens the
                // web page, otherwise a positive id opens the detail screen with the id passed as
                // a string, and a notice with neither does nothing.
                if (currentNotice != null) {
                    if(!TextUtils.isEmpty(currentNotice.getUrl())){//外部链接
                        Intent intent = new Intent(getActivity(),CommonWebActivity.class);
                        intent.putExtra(CommonWebActivity.INTENT_URL, currentNotice.getUrl());
                        startActivity(intent);
                    }else if (currentNotice.getId() > 0) {
                        Intent intent = new Intent(getActivity(),
                                NoticeDetailActivity.class);
                        intent.putExtra("id", currentNotice.getId() + "");
                        startActivity(intent);
                    }
                }

            }
        });

        tv_report_number = (TextView) contentView.findViewById(R.id.tv_report_number);
        tv_visit_number = (TextView) contentView.findViewById(R.id.tv_visit_number);
        tv_turnover_number = (TextView) contentView.findViewById(R.id.tv_turnover_number);
        layout_performance_report = contentView.findViewById(R.id.layout_performance_report);
        layout_performance_visit = contentView.findViewById(R.id.layout_performance_visit);
        layout_performance_turnover = contentView.findViewById(R.id.layout_performance_turnover);
        layout_performance_report.setOnClickListener(this);
        layout_performance_visit.setOnClickListener(this);
        layout_performance_turnover.setOnClickListener(this);
        coop_housesGridView = (NoScrollGridView) contentView.findViewById(R.id.coop_housesGridView);
        coop_housesGridView.setFocusable(false);
        houseAdapter = new HomeHouseAdapter(getActivity());
        coop_housesGridView.setAdapter(houseAdapter);
        // Every grid item opens the same house list regardless of position or id.
        coop_housesGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(thisInstance, HouseActivity.class);
                startActivity(intent);
            }
        });
        coop_housesGridView
                .setOnTouchInvalidPositionListener(new NoScrollGridView.OnTouchInvalidPositionListener() {
                    @Override
                    public boolean onTouchInvalidPosition(int motionEvent) {
                        return false;
                    }
                });
    }

    /**
     * First load: the city label must be set before refreshData so the button is correct while the
     * tasks run.
     */
    @Override
    protected void initData() {
        fillCityInfo();
        refreshData();
    }

    /**
     * 填写城市信息
     */
    private void fillCityInfo() {
        bt_left.setText(mApplication.getCityName());
    }

    /**
     * 刷新界面数据
     */
    private void refreshData() {
        // Fires six independent tasks whose callbacks may finish in any order; each touches only
        // its own section, so the order here does not matter.
        new GetNoticeTask(getActivity()).execute();
        // Location is fetched only once per application run; once the application holds a location
        // it is reused.
        if (mApp.getLocation() == null) {
            new GetLocationTask(getActivity(), 0,
                    null).execute();
        }
        new GetAdTask(getActivity()).execute();
        // The house grid and both mall images are hidden up front so stale content does not show
        // while reloading; their tasks reveal them only on a usable result.
        coop_housesGridView.setVisibility(View.GONE);
        score_mall_ad_img.setVisibility(View.GONE);
        score_mall_ad_img2.setVisibility(View.GONE);
        new GetHouseTask(getActivity()).execute();
        getPerformanceData();
        new GetMallProductTask(getActivity()).execute();
        // Ends the pull-to-refresh spinner after a fixed one second, whether or not the tasks have
        // finished.
        new Handler().postDelayed(refreshComplete, 1000);
    }

    /**
     * 获取业绩数据
     */
    private void getPerformanceData() {
        // Without a logged-in user the counters are animated back to zero instead of loading data.
        if (mApp.getLoginUser() != null) {// 登陆了才刷新业绩
            new GetPerformanceTask(getActivity()).execute();
        } else {
            clearPerformanceView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the notice rotation and carousel timer while the screen is not visible; onResume
        // restarts them.
        textSwitchHandler.removeMessages(0);
        ((ViewPagerCustomDuration)mPager).stopAutoFlowTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts rotation only if notices are already loaded; otherwise any pending rotation
        // message is dropped.
        if (noticeInfos != null && noticeInfos.size() > 0) {
            textSwitchHandler.sendEmptyMessage(0);// 开启数据循环
        } else {
            textSwitchHandler.removeMessages(0);
        }
        // Auto-advance only makes sense with more than one page, so a single ad stays still.
        if(((ViewPagerCustomDuration)mPager).getAdapter().getCount()>1)
        ((ViewPagerCustomDuration)mPager).startAutoFlowTimer();
    }

    /** 清除业绩 */
    private void clearPerformanceView() {
        // Builds a placeholder with a non-null top record so fillView does not skip it, and zero
        // personal totals, so all three counters animate to 0.
        StatisticPerformance sperf = new StatisticPerformance();

        sperf.setTop1(new PerformanceBean(
                4000,
                4000,
                4000));
        sperf.setYou(new PerformanceBean(0, 0, 0));
        fillView(sperf);
    }

    /**
     * Posted once per refresh by refreshData to close the pull-to-refresh header.
     */
    private Runnable refreshComplete = new Runnable() {

        @Override
        public void run() {
            scrollView.onRefreshComplete();
        }
    };

    private View view_entry_customer, view_entry_score_mall;
    private View viewpager_layout;
    private View view_entry_house;
    private View view_entry_quick_report, layout_ts;

    // 公告要用的
    private TextSwitcher ts;
    /**
     * Notice list shared between GetNoticeTask, which replaces it, and textSwitchHandler, which
     * cycles through it; both run on the main thread.
     */
    private List<NoticeInfo> noticeInfos;
    /**
     * Keeps increasing across refreshes and is reduced modulo the current list size on each use,
     * so a new list may start from any index.
     */
    private int currentTextIdx = 0;
    /**
     * The notice last shown, read by the strip's click listener.
     */
    private NoticeInfo currentNotice;

    private long delayMillis = 3000;
    /**
     * Shows one notice per message and reschedules itself every delayMillis (3000 ms) while more
     * than one notice exists; with three notices the indexes run 0, 1, 2, 0, ... A single notice
     * is shown once and not rescheduled. Callers remove pending messages before sending a new one
     * so only one chain runs.
     */
    private Handler textSwitchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != noticeInfos && noticeInfos.size() > 0) {
                int idx = currentTextIdx % noticeInfos.size();
                currentNotice = noticeInfos.get(idx);
                ts.setText(currentNotice.getTitle());
                currentTextIdx++;
                if (noticeInfos.size() > 1) {
                    textSwitchHandler.sendEmptyMessageDelayed(0, delayMillis);
                }
            }
        }
    };

    private void needLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Routes taps from the search box, entry tiles and performance panels; the score mall, quick
     * report, customer and all three performance panels require a login and otherwise open the
     * login screen, while the house entries and search do not.
     */
    @Override
    public void onClick(View v) {
        // Read once per tap, so a login finishing later does not affect this click.
        User user = mApp.getLoginUser();
        switch (v.getId()) {
            case R.id.search_input:
                Intent intent = new Intent(thisInstance,HouseActivity.class);
                startActivity(intent);
                break;

            case R.id.view_entry_score_mall:
                if (user == null) {
                    needLogin();
                    break;
                } else {
                    intent = new Intent(thisInstance, CommonWebActivity.class);
                    intent.putExtra(CommonWebActivity.INTENT_TITLE, "积分商城");
                    intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
                    intent.putExtra(CommonWebActivity.INTENT_URL, "http://www.scoremall.example/index.php?m=touch&c=scoremall&a=index");
                    startActivity(intent);
                    break;
                }


            case R.id.view_entry_quick_report:
                if (user == null) {
                    needLogin();
                    break;
                }
                intent = new Intent(thisInstance, PreAddCustomerActivity.class);
                intent.putExtra("operate_from", "quick_report");
                startActivity(intent);
                break;

            case R.id.view_entry_customer:
                if (user == null) {
                    needLogin();
                    break;
                }
                intent = new Intent(thisInstance, CustomerActivity.class);
                startActivity(intent);
                break;
            case R.id.view_entry_house:
                intent = new Intent(thisInstance, HouseActivity.class);
                startActivity(intent);
                break;

            case R.id.coop_housesGridView:
                intent = new Intent(thisInstance, HouseActivity.class);
                startActivity(intent);
                break;

            // Each performance panel opens the customer list pre-filtered to the matching customer
            // status.
            case R.id.layout_performance_report:
                if (user == null) {
                    needLogin();
                    break;
                }
                intent = new Intent(getActivity(), CustomerActivity.class);
                intent.putExtra("filter_customer_status", Status.STATUS_REG);
                startActivity(intent);
                break;
            case R.id.layout_performance_visit:
                if (user == null) {
                    needLogin();
                    break;
                }

                intent = new Intent(getActivity(), CustomerActivity.class);
                intent.putExtra("filter_customer_status", Status.STATUS_DATE_VALIDATE);
                startActivity(intent);
                break;
            case R.id.layout_performance_turnover:
                if (user == null) {
                    needLogin();
                    break;
                }
                intent = new Intent(getActivity(), CustomerActivity.class);
                intent.putExtra("filter_customer_status", Status.STATUS_PRE_BUY_VALIDATE);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    private  ViewPager mPager;

    private AdAdapter adAdapter;
    private CirclePageIndicator mIndicator;
    private NoScrollGridView coop_housesGridView;
    private HomeHouseAdapter houseAdapter;

    /**
     * 广告轮播
     *
     */
    private class GetAdTask extends CommonAsyncTask<List<Ad>> {

        public GetAdTask(Context context) {
            super(context);
        }

        @Override
        public void onAfterDoInBackgroup(List<Ad> result) {
            if (result != null && result.size() > 0) {
                viewpager_layout.setVisibility(View.VISIBLE);
                adAdapter.clear();
                adAdapter.addAll(result);
                adAdapter.notifyDataSetChanged();
                ((ViewPagerCustomDuration)mPager).stopAutoFlowTimer();
                if(((ViewPagerCustomDuration)mPager).getAdapter().getCount()>1)
                    ((ViewPagerCustomDuration) mPager).startAutoFlowTimer();
                mIndicator.notifyDataSetChanged();
                // The page dots are shown only when there is more than one ad to page through.
                if (result.size()>1)
                    mIndicator.setVisibility(View.VISIBLE);
                else
                    mIndicator.setVisibility(View.GONE);
            } else {
                viewpager_layout.setVisibility(View.GONE);
            }

            // Forces the scroll container to redraw after its content changed size.
            scrollView.getRefreshableView().invalidate();
        }

        @Override
        public List<Ad> onDoInBackgroup() {
            List<Ad> result =null;
            try {
                result = ((FyApplication) mApplication).getApi()
                        .getAdList();
            } catch (Exception e) {
                CorePreferences.ERROR(e);
            }
            return result;
        }

    }

    /**
     * Loads the cooperating-house grid; success with items shows it, while an empty result or any
     * of the three error callbacks leaves it hidden.
     */
    private class GetHouseTask extends CommonAsyncTask<List<HomeHouseBean>> {

        public GetHouseTask(Context context) {
            super(context);
        }

        @Override
        public List<HomeHouseBean> onDoInBackgroup()
                throws NetworkUnavailableException, HtppApiException,
                HttpParseException {
            return mApp.getApi().getCoopHouseList();
        }

        @Override
        public void onAfterDoInBackgroup(List<HomeHouseBean> result) {
            if (result != null && result.size() > 0) {
                coop_housesGridView.setVisibility(View.VISIBLE);
            } else {
                coop_housesGridView.setVisibility(View.GONE);
            }
            // The adapter is cleared and refilled from the result after the visibility choice.
            houseAdapter.clear();
            houseAdapter.addAll(result);
            houseAdapter.notifyDataSetChanged();
            scrollView.getRefreshableView().invalidate();
        }

        @Override
        protected void onHttpRequestError() {
            super.onHttpRequestError();
            coop_housesGridView.setVisibility(View.GONE);
        }

        @Override
        protected void onParseError() {
            super.onParseError();
            coop_housesGridView.setVisibility(View.GONE);
        }

        @Override
        protected void onNetworkUnavailable() {
            super.onNetworkUnavailable();
            coop_housesGridView.setVisibility(View.GONE);
        }
    }

    /**
     * 积分商城广告
     *
     */
    private class GetMallProductTask extends CommonAsyncTask<List<MallProductInfo>> {
        public GetMallProductTask( Context context) {
            super(context);
        }
        @Override
        public void onAfterDoInBackgroup(List<MallProductInfo> result) {
            if (result!=null&&result.size()>=2) {
                score_mall_ad_img.setVisibility(View.VISIBLE);
                score_mall_ad_img2.setVisibility(View.VISIBLE);
                setImage(score_mall_ad_img, result.get(0).getPath(), R.drawable.img_default_small, 1);
                setImage(score_mall_ad_img2, result.get(1).getPath(), R.drawable.img_default_small, 1);
                // Captured as finals so each image's click listener keeps the product it was bound
                // to, even if a later refresh rebinds new listeners.
                final MallProductInfo firstProduct = result.get(0);
                final MallProductInfo secondProduct = result.get(1);
                score_mall_ad_img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(thisInstance, CommonWebActivity.class);
                        intent.putExtra(CommonWebActivity.INTENT_TITLE, "积分商城");
                        intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
                        intent.putExtra(CommonWebActivity.INTENT_URL, firstProduct.getUrl());
                        startActivity(intent);
                    }
                });
                score_mall_ad_img2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(thisInstance, CommonWebActivity.class);
                        intent.putExtra(CommonWebActivity.INTENT_TITLE, "积分商城");
                        intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
                        intent.putExtra(CommonWebActivity.INTENT_URL, secondProduct.getUrl());
                        startActivity(intent);
                    }
                });
            } else {
                viewGone();
            }

            scrollView.getRefreshableView().invalidate();
        }

        @Override
        protected void onHttpRequestError() {
            super.onHttpRequestError();
            viewGone();
        }

        @Override
        protected void onParseError() {
            super.onParseError();
            viewGone();
        }

        @Override
        protected void onNetworkUnavailable() {
            super.onNetworkUnavailable();
            viewGone();
        }

        private void viewGone() {
            score_mall_ad_img.setVisibility(View.GONE);
            score_mall_ad_img2.setVisibility(View.GONE);
        }
        @Override
        public List<MallProductInfo> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            return mApp.getApi().getIndexMallProduct();
        }
    }

    /**
     * Loads notices, replaces the shared list and (re)starts the rotation; on an empty result or
     * any error the strip is hidden.
     */
    private class GetNoticeTask extends
            CommonAsyncTask<List<NoticeInfo>> {

        public GetNoticeTask(Context context) {
            super(context);
        }

        @Override
        public void onAfterDoInBackgroup(List<NoticeInfo> result) {
            noticeInfos = result;
            // Clearing pending rotation messages first means a refresh restarts the cycle instead
            // of running a second chain in parallel.
            textSwitchHandler.removeMessages(0);
            if (noticeInfos != null && noticeInfos.size() > 0) {
                layout_ts.setVisibility(View.VISIBLE);
                textSwitchHandler.sendEmptyMessage(0);// 开启数据循环
            } else {
                layout_ts.setVisibility(View.GONE);
            }
            scrollView.getRefreshableView().invalidate();
        }

        @Override
        public List<NoticeInfo> onDoInBackgroup()
                throws NetworkUnavailableException, HtppApiException,
                HttpParseException {
            return mApp.getApi().getNotice();
        }

        @Override
        protected void onHttpRequestError() {
            super.onHttpRequestError();
            layout_ts.setVisibility(View.GONE);
        }

        @Override
        protected void onParseError() {
            super.onParseError();
            layout_ts.setVisibility(View.GONE);
        }

        @Override
        protected void onNetworkUnavailable() {
            super.onNetworkUnavailable();
            layout_ts.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the logged-in user's performance; a result code of 1 means success and its data is
     * JSON copied by reflection into a StatisticPerformance. Other codes show the server message,
     * a null result shows a generic load error, and request failures show a loading-error toast.
     */
    class GetPerformanceTask extends FYAsyncTask<CommonResultInfo> {

        public GetPerformanceTask(Context context) {
            super(context, R.string.text_loading);
        }

        @Override
        public void onAfterDoInBackgroup(CommonResultInfo result) {
            if (result != null) {
                if (result.getResult() == 1) {
                    StatisticPerformance perf = null;
                    try {
                        // Empty data leaves perf null, so the counters keep their current values;
                        // reflection or JSON failures are only printed and also leave them
                        // unchanged.
                        if (!TextUtils.isEmpty(result.getData())) {
                            perf = ReflectUtil.copy(
                                    StatisticPerformance.class, new JSONObject(
                                            result.getData()));
                        }
                    } catch (ReflectException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (perf != null) {
                        fillView(perf);
                    }
                } else {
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
            return ((FyApplication) mApplication).getApi().getPerformance();
        }

        @Override
        protected void commonDealError() {
            super.commonDealError();
            HomeFragment.this.showToast(R.string.text_loading_error);
        }

    }

    /**
     * Animates the three counters to the personal totals, or to 0 when there is no personal
     * record; it does nothing when the top record is absent. An outer thread waits one second and
     * then starts one thread per counter, so the three counters count up in parallel while the
     * main thread stays free.
     */
    public void fillView(final StatisticPerformance sperf) {
        if (sperf.getTop1() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            performanceDataAnimation(tv_report_number,
                                    sperf.getYou() == null ? 0 : sperf
                                            .getYou().getTotalreport());
                        }
                    }).start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            performanceDataAnimation(tv_visit_number,
                                    sperf.getYou() == null ? 0 : sperf
                                            .getYou().getTotlavisit());
                        }
                    }).start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            performanceDataAnimation(tv_turnover_number,
                                    sperf.getYou() == null ? 0 : sperf
                                            .getYou().getTotaldeal());
                        }
                    }).start();

                }
            }).start();
        }
    }

    /**
     * Counts a value from 0 up to myreal while also driving a circular progress image; the step is
     * max_performance/4000 and progress is the percentage of max_performance truncated to an
     * integer. With max_performance 4000 and myreal 1000, each step adds 1 and the last step
     * reports 25 percent.
     */
    private void performanceDataAnimation(
            final PerformanceCircularImage progressBar, final TextView tv,
            int max_performance, int myreal) {
        changeProgress(progressBar, tv, 0, 0);
        float sum = 0;
        float moveDis = (1f * max_performance) / 4000;
        while (sum < myreal) {
            sum += moveDis;
            if (sum > myreal) {
                sum = myreal;
            }
            float progress = (int) (((sum) * 1.0f / max_performance) * 100);
            changeProgress(progressBar, tv, sum, progress);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts the text from 0 up to myreal in steps of myreal/1500 with a 1 ms sleep per step, so
     * any positive target takes about 1500 steps. For a target of 30, each step adds 0.02.
     * Overshoot is clamped so the last value is exactly myreal; a target of 0 or less skips the
     * loop and shows 0.
     */
    private void performanceDataAnimation(final TextView tv,
                                          int myreal) {
        changeProgress(tv, 0);
        float sum = 0;
        float moveDis = (1f * myreal) / 1500;
        while (sum < myreal) {
            sum += moveDis;
            if (sum > myreal) {
                sum = myreal;
            }
            changeProgress(tv, sum);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a worker thread: the progress value is set directly on the image, while the text
     * value travels as the view's tag to the main-thread handler.
     */
    private void changeProgress(final PerformanceCircularImage progressBar,
                                final TextView tv, final float sum, float progress) {
        progressBar.setProgress(progress);
        Message msg = new Message();
        tv.setTag(sum+"");
        msg.obj = tv;
        tv_number_change_Handler.sendMessage(msg);
    }

    /**
     * Stores the value as text in the view's tag and asks the handler to display it; the handler
     * truncates it to a whole number.
     */
    private void changeProgress(final TextView tv, final float sum) {
        Message msg = new Message();
        tv.setTag(sum+"");
        msg.obj = tv;
        tv_number_change_Handler.sendMessage(msg);
    }
}
