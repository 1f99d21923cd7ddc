// Stand-in for the cn.rick app framework's RefreshInfo(the original is not available); see the class comment.
package cn.rick.core.util;

import cn.rick.core.constant.CorePreferences;

/** Stand-in for the cn.rick app framework's RefreshInfo (the original is not available): paging state of a refreshable list (see BaseListAsyncTask). */
public class RefreshInfo {

    /** true: (re)load the first page; false: load the next page. */
    public boolean refresh = true;
    /** The page to request (1-based), set by BaseListAsyncTask. */
    public int page = 1;

    private int avgpage = CorePreferences.avgpage;

    public RefreshInfo() {
    }

    /** Items per page. */
    public int getAvgpage() {
        return avgpage;
    }

    public void setAvgpage(int avgpage) {
        this.avgpage = avgpage;
    }
}
