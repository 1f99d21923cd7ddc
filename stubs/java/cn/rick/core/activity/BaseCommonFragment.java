// Stand-in for the cn.rick app framework's BaseCommonFragment(the original is not available); see the class comment.
package cn.rick.core.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.Toast;

import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.image.AsyncImageLoader;
import cn.rick.core.image.CacheImageUtil;

/**
 * Stand-in for the cn.rick app framework's BaseCommonFragment (the original is not available): the
 * common fragment base. The first onCreateView runs preparedCreate(savedInstanceState), inflates
 * the layout id it returns (through getTheme() when that is not 0), then runs initView() and
 * initData(); the view is kept for later onCreateView calls. It offers the application
 * (mApplication), the host activity (thisInstance), Activity-like helpers (findViewById,
 * registerReceiver, sendBroadcast, showToast) and image loading.
 */
public abstract class BaseCommonFragment extends Fragment {

    protected BaseApplicationWithMapService<?> mApplication;
    protected FragmentActivity thisInstance;
    protected AsyncImageLoader mAil;

    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        thisInstance = (FragmentActivity) activity;
        if (activity.getApplication() instanceof BaseApplicationWithMapService) {
            mApplication = (BaseApplicationWithMapService<?>) activity.getApplication();
        }
        if (mAil == null) {
            mAil = new AsyncImageLoader(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
            return rootView;
        }
        int layout = preparedCreate(savedInstanceState);
        LayoutInflater li = inflater;
        if (getTheme() != 0) {
            li = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), getTheme()));
        }
        rootView = li.inflate(layout, container, false);
        initView();
        initData();
        return rootView;
    }

    /** Prepare (cast mApplication, register receivers) and return the layout resource id. */
    protected abstract int preparedCreate(Bundle savedInstanceState);

    /** Find and set up the views (findViewById works here). */
    protected abstract void initView();

    /** Load the data. */
    protected abstract void initData();

    /** Theme the layout is inflated with (0: the activity's). */
    public int getTheme() {
        return 0;
    }

    /** A view of this fragment's layout, or null. */
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return thisInstance.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        thisInstance.unregisterReceiver(receiver);
    }

    public void sendBroadcast(Intent intent) {
        thisInstance.sendBroadcast(intent);
    }

    public void showToast(String text) {
        if (thisInstance != null) {
            Toast.makeText(thisInstance, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(int resId) {
        if (thisInstance != null) {
            Toast.makeText(thisInstance, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public AsyncImageLoader getImageLoader() {
        return mAil;
    }

    /** Loads the picture at url into the view; defaultResId shows while loading and on failure. */
    public void setImage(ImageView view, String url, int defaultResId, int imgType) {
        CacheImageUtil.setCacheImage(view, url, defaultResId, imgType, mAil);
    }
}
