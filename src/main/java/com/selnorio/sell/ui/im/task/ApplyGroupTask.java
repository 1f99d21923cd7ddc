/*
 * Follows the same flow as ApplyFriendTask but for joining an IM group. applyJoinIMGroup is called
 * with groupid and note, the returned message or a load-error string is shown as a toast, and the
 * shared OnTaskCompleteListener is notified. The loading text resource goes to the base
 * constructor.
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

public class ApplyGroupTask extends FYAsyncTask<CommonResultInfo> {

    private String groupid;

    private String note;

    ApplyFriendTask.OnTaskCompleteListener listener;

    public ApplyGroupTask(Context context, String groupid, String note,
            ApplyFriendTask.OnTaskCompleteListener listener) {
        super(context, R.string.text_loading);
        this.groupid = groupid;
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
        // Called whether or not a result arrived, so the listener cannot tell success from failure
        // here.
        if(listener!=null)
            listener.onComplete();

    }

    @Override
    public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException,
            HtppApiException, HttpParseException {
        // Casts mApplication to FyApplication to reach the API; the declared exceptions are not
        // handled here and pass to the base class.
        return ((FyApplication)mApplication).getApi().applyJoinIMGroup(groupid,note);
    }

}
