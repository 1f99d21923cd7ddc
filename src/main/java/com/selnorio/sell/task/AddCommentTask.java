/*
 * Sends a comment or a like on item tid through the application API in the background, then
 * reports back: a result of 1 goes to the callback, any other result shows the server message, and
 * a null result shows a failure text chosen by type.
 */
package com.selnorio.sell.task;

import android.content.Context;
import android.widget.Toast;

import cn.rick.core.bean.common.CommonResultInfo;
import cn.rick.core.http.exception.HtppApiException;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.http.exception.NetworkUnavailableException;

import com.selnorio.sell.R;
import com.selnorio.sell.application.FyApplication;
import com.selnorio.sell.ui.util.CommonCallbackListener;

public class AddCommentTask extends FYAsyncTask<CommonResultInfo> {

	private String tid;
	/**
	 * 1评论 ,0点赞
	 */
	private int type;
	private String content;
	private CommonCallbackListener callback;
	
	public final static int TYPE_LIKE = 0;
	
	public final static int TYPE_COMMENT = 1;
	
	
	public AddCommentTask(Context context, int loadStr,String tid,int type,String content,CommonCallbackListener callback) {
		super(context, loadStr);
		this.tid = tid;
		this.content = content;
		this.type = type;
		this.callback = callback;
	}

	@Override
	public void onAfterDoInBackgroup(CommonResultInfo result) {
		if (result != null) {
			if (result.getResult() == 1) {
				// callback is called with no null check, so callers must pass one.
				callback.callback(result);
			} else {
				Toast.makeText(context, result.getMsg(), Toast.LENGTH_SHORT).show();
			}
		} else {
			// Any type other than TYPE_LIKE, not just TYPE_COMMENT, gets the comment failure text.
			if(type==TYPE_LIKE){
				Toast.makeText(context, R.string.text_add_like_failure, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, R.string.text_add_comment_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public CommonResultInfo onDoInBackgroup() throws NetworkUnavailableException, HtppApiException,HttpParseException {
		// content is sent unchanged for both types.
		return ((FyApplication)mApplication).getApi().addComment(tid,type,content);
	}

}
