// Stand-in for the cn.rick analytics hooks HouseAnalyse(the original is not available); see the class comment.
package cn.rick.app.analyse;

import android.content.Context;
import android.util.Log;

/** Stand-in for the cn.rick analytics hooks HouseAnalyse (the original is not available): records API calls and view clicks to the log (no analytics service). */
public class HouseAnalyse {

    private static final String TAG = "HouseAnalyse";

    private HouseAnalyse() {
    }

    public static void onCallAPI(Context context, String apiName, String extra) {
        Log.i(TAG, "api " + apiName + (extra == null || extra.length() == 0 ? "" : " " + extra));
    }

    public static void onViewClick(Context context, String viewName, String pageName, String extra) {
        Log.i(TAG, "click " + viewName + " @" + pageName + (extra == null ? "" : " " + extra));
    }
}
