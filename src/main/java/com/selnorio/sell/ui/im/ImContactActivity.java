/*
 * Shows a two-tab contact screen: a ViewPager fed by ContactFragmentAdapter puts a friend list at
 * position 0 and a group list at position 1, and a TabPageIndicator draws the tab titles. The
 * header's right button opens a popup whose two entries are routed by onClick to the add-friend
 * and group-search screens. Two broadcast receivers are registered in preparedCreate and
 * unregistered in onDestroy. Each asks its fragment to reload, so they depend on the adapter
 * having stored the fragment references first.
 */
package com.selnorio.sell.ui.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.rick.core.activity.BaseCommonActivity;
import cn.rick.core.util.ViewUtil;
import cn.rick.core.view.HeadNavigateView;
import cn.rick.core.view.viewpager.TabPageIndicator;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.im.fragment.GroupFragment;
import com.selnorio.sell.ui.im.fragment.UserFragment;
import com.selnorio.sell.ui.im.group.IMGroupSearchHomeActivity;

public class ImContactActivity extends BaseCommonActivity implements View.OnClickListener {
    private HeadNavigateView head_view;
    private FyApplication mApp;
    PopupWindow popWindow;
    private UserFragment userFragment;
    private GroupFragment groupFragment;

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.im_contact);
        mApp = (FyApplication) mApplication;
        // Both receivers must stay paired with the unregisterReceiver calls in onDestroy, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(refreshUserReceiver, new IntentFilter(
                "com.selnorio.action.refresh_im_user.sell"));
        registerReceiver(refreshGroupReceiver, new IntentFilter(
                "com.selnorio.action.refresh_im_group.sell"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(refreshUserReceiver);
        unregisterReceiver(refreshGroupReceiver);
    }

    /**
     * Tab titles in page order, friends first and groups second. getCount returns this array's
     * length, but getItem sends every position other than 0 to a GroupFragment, so the two must be
     * changed together.
     */
    private String[] CONTENT = new String[]{"好友", "群组"};

    @Override
    protected void initView() {
        head_view = (HeadNavigateView) findViewById(R.id.head_view);
        head_view.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImContactActivity.this.finish();
            }
        });

        head_view.getBtn_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The y offset is the header's top on screen plus its height, so the popup sits
                // just below the header; for example, a header at y=50 that is 48 px tall gives
                // y=98. The x offset keeps it 10dp in from the right edge.
                int[] location = new int[2];
                head_view.getLocationOnScreen(location);
                popWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT,
                        ViewUtil.dip2pix(mApplication.getMetrics(), 10), location[1]
                                + head_view.getHeight());

            }
        });
        View popContent = LayoutInflater.from(thisInstance).inflate(R.layout.layout_pop_im_contacter, null);
        popContent.findViewById(R.id.tv_add_friend).setOnClickListener(this);
        popContent.findViewById(R.id.tv_join_group).setOnClickListener(this);
        popWindow = new PopupWindow(popContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the popup a background; on older platform versions PopupWindow handles the back
        // key for dismissal only when a background is set.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(false);
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);
        // 设置动画
        popWindow.setAnimationStyle(R.style.anim_pop);
        // The adapter fills userFragment and groupFragment as pages are created, and the receivers
        // below read those fields.
        FragmentPagerAdapter adapter = new ContactFragmentAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
    }

    @Override
    protected void initData() {

    }

    class ContactFragmentAdapter extends FragmentPagerAdapter {
        public ContactFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
            // this position yet, so the reference is stored here for a freshly built page.
            if (position == 0) {
                userFragment = UserFragment.newInstance(UserFragment.TYPE_NONE);
                return userFragment;
            } else {
                groupFragment = GroupFragment.newInstance(GroupFragment.TYPE_NONE);
                return groupFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the activity is recreated, the FragmentManager restores existing fragments and
            // skips getItem, so the references are refreshed from whatever the superclass returns;
            // this keeps the receivers pointing at the fragments actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                userFragment = (UserFragment) fragment;
            } else {
                groupFragment = (GroupFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the array for any position.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

    private BroadcastReceiver refreshUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The userFragment field is set only once the adapter has created or restored page 0,
            // so this receiver relies on that having happened.
            userFragment.refreshData();
        }
    };

    private BroadcastReceiver refreshGroupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            groupFragment.refreshData();
        }
    };

    @Override
    public void onClick(View v) {
        // Each popup entry starts its screen and dismisses the popup, so the popup is not still
        // showing when the user returns.
        switch (v.getId()) {
            case R.id.tv_add_friend:
                Intent intent = new Intent(this, IMAddFriend.class);
                startActivity(intent);
                popWindow.dismiss();
                break;
            case R.id.tv_join_group:
                Intent groupSearchIntent = new Intent(thisInstance, IMGroupSearchHomeActivity.class);
                startActivity(groupSearchIntent);
                popWindow.dismiss();
                break;
        }
    }
}
