// Stand-in for the cn.rick app framework's CorePreferences(the original is not available); see the class comment.
package cn.rick.core.constant;

import java.io.File;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

/**
 * Stand-in for the cn.rick app framework's CorePreferences (the original is not available):
 * framework-wide settings (page size, app storage folders, the app's CoreConfig) and the DEBUG /
 * ERROR log helpers.
 */
public class CorePreferences {

    private static final String TAG = "rick.core";

    /** Default number of items requested per page. */
    public static int avgpage = 10;

    /** Whether DEBUG messages are written to the log. */
    public static boolean debug = true;

    private static Context appContext;
    private static CorePreferences instance;

    private final CoreConfig coreConfig;

    private CorePreferences(Context context) {
        coreConfig = new CoreConfig(context);
    }

    /** Remembers the application context used by the static path helpers (called by the base application). */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized CorePreferences getInstance(Context context) {
        if (appContext == null) {
            init(context);
        }
        if (instance == null) {
            instance = new CorePreferences(appContext);
        }
        return instance;
    }

    public CoreConfig getCoreConfig() {
        return coreConfig;
    }

    /**
     * The app's own storage folder (created on demand): the external files folder when external
     * storage is mounted, otherwise the internal files folder.
     */
    public static String getAppSDPath() {
        File dir = null;
        Context ctx = appContext;
        if (ctx != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                dir = ctx.getExternalFilesDir(null);
            }
            if (dir == null) {
                dir = ctx.getFilesDir();
            }
        } else {
            dir = new File(System.getProperty("java.io.tmpdir"), "rick-app");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** Folder for temporary files (photos to crop, voice recordings), created on demand. */
    public static String getAppTmpSDPath() {
        File dir = new File(getAppSDPath(), "tmp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static void DEBUG(String msg) {
        if (debug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void ERROR(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void ERROR(Throwable e) {
        Log.e(TAG, e == null ? "null" : String.valueOf(e.getMessage()), e);
    }

    public static void ERROR(String msg, Throwable e) {
        Log.e(TAG, String.valueOf(msg), e);
    }
}
