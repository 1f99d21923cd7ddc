// Stand-in for the configuration object of the cn.rick app framework(the original is not available); see the class comment.
package cn.rick.core.constant;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the configuration object of the cn.rick app framework (the original is not
 * available): per-app settings read from the manifest's application meta-data ("APP_TAG",
 * "ANALYSE_CHANNEL" or "UMENG_CHANNEL") and the application label.
 */
public class CoreConfig {

    private final String appTag;
    private final String analyseChannel;
    private final String appName;

    CoreConfig(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Bundle meta = null;
        ApplicationInfo info = null;
        try {
            info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (Exception e) {
            // no meta-data: defaults below
        }
        String tag = metaString(meta, "APP_TAG");
        appTag = tag != null ? tag : app.getPackageName();
        String channel = metaString(meta, "ANALYSE_CHANNEL");
        if (channel == null) {
            channel = metaString(meta, "UMENG_CHANNEL");
        }
        analyseChannel = channel != null ? channel : "default";
        String name = null;
        try {
            if (info == null) {
                info = app.getApplicationInfo();
            }
            CharSequence label = app.getPackageManager().getApplicationLabel(info);
            name = label == null ? null : label.toString();
        } catch (Exception e) {
            // fall back to the package name
        }
        appName = name != null && name.length() > 0 ? name : app.getPackageName();
    }

    private static String metaString(Bundle meta, String key) {
        if (meta == null || !meta.containsKey(key)) {
            return null;
        }
        Object v = meta.get(key);
        return v == null ? null : v.toString();
    }

    /** Tag that identifies this app to the push server. */
    public String getAppTag() {
        return appTag;
    }

    /** Distribution channel sent with analytics/agreement requests. */
    public String getAnalyseChannel() {
        return analyseChannel;
    }

    /** The app's display name. */
    public String getAppName() {
        return appName;
    }
}
