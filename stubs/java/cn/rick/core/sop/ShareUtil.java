// Stand-in for the cn.rick app framework's ShareUtil(the original is not available); see the class comment.
package cn.rick.core.sop;

import android.view.View;

import cn.rick.core.sop.bean.Share;

/** Stand-in for the cn.rick app framework's ShareUtil (the original is not available): only its click callback type is used by the app. */
public class ShareUtil {

    private ShareUtil() {
    }

    /** Called when the user picks an in-app share target for the content. */
    public interface ShareClickListener {
        void onShareClick(View v, Share share);
    }
}
