// Stand-in for the cn.rick app framework's CommonAsyncTask(the original is not available); see the class comment.
package cn.rick.core.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;

/**
 * Stand-in for the cn.rick app framework's CommonAsyncTask (the original is not available): runs
 * onDoInBackgroup() off the UI thread, optionally behind a loading dialog, then on the UI thread
 * calls onAfterDoInBackgroup(result), or, after a failure, the matching hook
 * (onNetworkUnavailable / onHttpRequestError / onParseError, which toast by default) followed by
 * commonDealError() and onAfterDoInBackgroup(null).
 */
public abstract class CommonAsyncTask<V> extends AsyncTask<Object, Integer, Object> {

    private static final int ERR_NONE = 0;
    private static final int ERR_NETWORK = 1;
    private static final int ERR_HTTP = 2;
    private static final int ERR_PARSE = 3;

    protected Context context;
    protected BaseApplicationWithMapService<?> mApplication;
    /** String resource shown in the default loading dialog (0: no dialog). */
    protected int loadingresid;

    private Dialog loadingDialog;
    private volatile int error = ERR_NONE;

    public CommonAsyncTask(Context context) {
        this.context = context;
        Context app = context == null ? null : context.getApplicationContext();
        if (app instanceof BaseApplicationWithMapService) {
            mApplication = (BaseApplicationWithMapService<?>) app;
        }
    }

    /** A task that shows a loading dialog with the given text while it runs. */
    public CommonAsyncTask(Context context, int loadingresid) {
        this(context);
        this.loadingresid = loadingresid;
    }

    /** The work, run off the UI thread. */
    public abstract V onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,
            HttpParseException;

    /** Called on the UI thread with the result of onDoInBackgroup(), or null when it failed. */
    public abstract void onAfterDoInBackgroup(V result);

    /** Use this dialog as loading dialog (shown before, dismissed after the work). */
    public void setLoadingDialog(Dialog dialog) {
        this.loadingDialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showLoading();
    }

    @Override
    protected Object doInBackground(Object... params) {
        try {
            return onDoInBackgroup();
        } catch (NetworkUnavailableException e) {
            CorePreferences.ERROR(e);
            error = ERR_NETWORK;
        } catch (HtppApiException e) {
            CorePreferences.ERROR(e);
            error = ERR_HTTP;
        } catch (HttpParseException e) {
            CorePreferences.ERROR(e);
            error = ERR_PARSE;
        } catch (RuntimeException e) {
            CorePreferences.ERROR("unexpected error in " + getClass().getName(), e);
            error = ERR_PARSE;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        dismissLoading();
        if (error == ERR_NONE) {
            onAfterDoInBackgroup((V) result);
            return;
        }
        if (error == ERR_NETWORK) {
            onNetworkUnavailable();
        } else if (error == ERR_HTTP) {
            onHttpRequestError();
        } else {
            onParseError();
        }
        commonDealError();
        // After a failure the task still hears back, with no result; a task written for results
        // only does not expect null, and its failure is left at the hook's message.
        try {
            onAfterDoInBackgroup(null);
        } catch (NullPointerException e) {
            CorePreferences.ERROR(getClass().getName() + " does not take a failed (null) result", e);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissLoading();
    }

    /** No network / server unreachable. Default: a toast. */
    protected void onNetworkUnavailable() {
        toast("网络不可用，请检查网络设置");
    }

    /** The HTTP request failed. Default: a toast. */
    protected void onHttpRequestError() {
        toast("请求服务器失败，请稍后重试");
    }

    /** The answer could not be read. Default: a toast. */
    protected void onParseError() {
        toast("数据解析出错，请稍后重试");
    }

    /** Called after every failure hook. Default: nothing. */
    protected void commonDealError() {
    }

    private void toast(String text) {
        if (context != null && !(context instanceof Activity && ((Activity) context).isFinishing())) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoading() {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (loadingDialog == null && loadingresid != 0) {
            ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage(context.getString(loadingresid));
            pd.setCancelable(false);
            loadingDialog = pd;
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            try {
                loadingDialog.show();
            } catch (RuntimeException e) {
                CorePreferences.ERROR("cannot show the loading dialog", e);
            }
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (RuntimeException e) {
                CorePreferences.ERROR("cannot dismiss the loading dialog", e);
            }
        }
    }
}
