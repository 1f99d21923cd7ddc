/*
 * Sends a friend application for fopenid with a note, then shows either the returned message or a
 * load-error text as a toast and notifies an optional listener. onDoInBackgroup produces the
 * result that onAfterDoInBackgroup turns into feedback. ApplyGroupTask reuses the listener
 * interface declared here.
 */
package com.selnorio.sell.ui.im.task;

import android.content.Context;

import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;
import cn.rick.core.util.ActivityUtil;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.task.FYAsyncTask;

public class ApplyFriendTask extends FYAsyncTask<CommonResultInfo> {
    private String fopenid;

    private String note;

    OnTaskCompleteListener listener;

    /**
     * Takes no arguments, so it signals only that the attempt ended, not whether it succeeded.
     */
    public interface OnTaskCompleteListener {
        public void onComplete();
    }

    public ApplyFriendTask(Context context, String fopenid, String note,
            OnTaskCompleteListener listener) {
        super(context, R.string.text_loading);
        this.fopenid = fopenid;
        this.note = note;
        this.listener = listener;
    }

    @Override
    public void onAfterDoInBackgroup(CommonResultInfo result) {
        if (result != null) {
            ActivityUtil.showToast(context, result.getMsg());
        } else {
            ActivityUtil.showToast(context, R.string.msg_load_error);
        }
        // Runs after either toast, so callers are notified whether or not a result came back; a
        // null listener is skipped.
        if(listener!=null)
            listener.onComplete();
    }

    @Override
    public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
            HtppApiException, HttpParseException {
        return ((FyApplication) mApplication).getApi().applyFriend(fopenid, note);
    }
}
