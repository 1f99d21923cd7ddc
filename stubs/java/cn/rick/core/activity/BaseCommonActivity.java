// Stand-in for the cn.rick app framework's BaseCommonActivity(the original is not available); see the class comment.
package cn.rick.core.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.Toast;

import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.image.AsyncImageLoader;
import cn.rick.core.image.CacheImageUtil;
import cn.rick.core.image.ImageLoadedCallback;

/**
 * Stand-in for the cn.rick app framework's BaseCommonActivity (the original is not available): the
 * common screen base. onCreate runs preparedCreate(savedInstanceState), initView(), initData();
 * onDestroy runs clean(). It offers the application (mApplication), the activity itself
 * (thisInstance), an image loader, toasts and a loading dialog. When the system restores a screen
 * in a new process that never went through the start screen (see
 * BaseApplicationWithMapService.setIS_RESTART_OF_MEM_LOW), the app is restarted from
 * getRestartClass() instead.
 */
public abstract class BaseCommonActivity extends FragmentActivity {

    protected BaseApplicationWithMapService<?> mApplication;
    protected FragmentActivity thisInstance;
    protected AsyncImageLoader mAil;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisInstance = this;
        if (getApplication() instanceof BaseApplicationWithMapService) {
            mApplication = (BaseApplicationWithMapService<?>) getApplication();
        }
        mAil = new AsyncImageLoader(this);
        if (savedInstanceState != null && restartIfProcessWasKilled()) {
            return;
        }
        preparedCreate(savedInstanceState);
        initView();
        initData();
    }

    /** Set the content view, read the intent, register receivers. */
    protected abstract void preparedCreate(Bundle savedInstanceState);

    /** Find and set up the views. */
    protected abstract void initView();

    /** Load the data. */
    protected abstract void initData();

    /** Release what the screen holds; called from onDestroy (possibly before initView ran). */
    protected void clean() {
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        try {
            clean();
        } catch (RuntimeException e) {
            CorePreferences.ERROR("clean() failed in " + getClass().getName(), e);
        }
        super.onDestroy();
    }

    @SuppressWarnings("rawtypes")
    private boolean restartIfProcessWasKilled() {
        if (mApplication == null || mApplication.isIS_RESTART_OF_MEM_LOW()) {
            return false;
        }
        Class restart = mApplication.getRestartClass();
        if (restart == null || restart.isInstance(this)) {
            return false;
        }
        Intent intent = new Intent(this, restart);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        return true;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public AsyncImageLoader getImageLoader() {
        return mAil;
    }

    /** Loads the picture at url into the view; defaultResId shows while loading and on failure. */
    public void setImage(ImageView view, String url, int defaultResId, int imgType) {
        CacheImageUtil.setCacheImage(view, url, defaultResId, imgType, mAil);
    }

    /** As setImage(view, url, defaultResId, imgType), applying scaleType when the picture arrives. */
    public void setImage(ImageView view, String url, int defaultResId, int imgType,
            ImageView.ScaleType scaleType) {
        CacheImageUtil.setCacheImage(view, url, defaultResId, imgType, mAil, scaleType, null);
    }

    /** Loads the picture without a placeholder and reports the outcome to the callback. */
    public void setImage(ImageView view, String url, int imgType, ImageLoadedCallback callback) {
        CacheImageUtil.setCacheImage(view, url, 0, imgType, mAil, null, callback);
    }

    /** Shows a modal loading dialog with the text. */
    public void showLoadingDialog(int msgResId) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(getString(msgResId));
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (RuntimeException e) {
                CorePreferences.ERROR(e);
            }
        }
    }
}
