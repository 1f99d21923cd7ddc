// Stand-in for the cn.rick app framework's PackageUtil(the original is not available); see the class comment.
package cn.rick.core.util;

import android.content.Context;

/** Stand-in for the cn.rick app framework's PackageUtil (the original is not available): package information. */
public class PackageUtil {

    private PackageUtil() {
    }

    /** The app's versionName ("" when unknown). */
    public static String getVersion(Context context) {
        try {
            String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return v == null ? "" : v;
        } catch (Exception e) {
            return "";
        }
    }
}
