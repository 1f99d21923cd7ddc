// Stand-in for the cn.rick app framework's BaseApplicationWithMapService(the original is not available); see the class comment.
package cn.rick.core.application;

import java.io.File;
import java.util.UUID;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

import cn.rick.core.constant.CorePreferences;
import cn.rick.core.http.HttpAPIAdapter;
import cn.rick.core.util.store.SharedPreferencesUtil;

/**
 * Stand-in for the cn.rick app framework's BaseApplicationWithMapService (the original is not
 * available): the base Application. onCreate prepares the framework (preferences, cache service)
 * and calls onAppCreate(); it keeps the app's HttpAPIAdapter (made once by instanceApi()), the last
 * known Location, screen metrics, first-launch flags and user settings (persisted in preferences).
 */
public abstract class BaseApplicationWithMapService<T extends HttpAPIAdapter> extends Application {

    private static final String KEY_FIRST = "core_is_first";
    private static final String KEY_FIRST_VERSION = "core_is_first_version_";
    private static final String KEY_ENABLE_IMG = "core_enable_img";
    private static final String KEY_ENABLE_PUSH = "core_enable_push_notification";
    private static final String KEY_DEVICE_ID = "core_device_id";

    /** Set once the app went through its start screen in this process (see setIS_RESTART_OF_MEM_LOW). */
    private static volatile boolean IS_RESTART_OF_MEM_LOW = false;

    /** The app's main preferences file. */
    protected SharedPreferencesUtil sharedPrefsUtil;

    private T api;
    private CacheService cacheService;
    private DiskCache diskCache;
    private volatile Location location;

    @Override
    public void onCreate() {
        super.onCreate();
        CorePreferences.init(this);
        sharedPrefsUtil = new SharedPreferencesUtil(this, getPackageName() + "_preferences");
        cacheService = new CacheService(sharedPrefsUtil.getSharedPreferences());
        onAppCreate();
    }

    @Override
    public void onTerminate() {
        onAppCancel();
        onAppDestory();
        super.onTerminate();
    }

    /** Called at the end of onCreate. */
    protected abstract void onAppCreate();

    /** Called when the application is terminated, after onAppCancel(). */
    protected abstract void onAppDestory();

    /** Called when the application is terminated, before onAppDestory(). */
    public abstract void onAppCancel();

    /** Makes the app's API object (called once, by getApi()). */
    protected abstract T instanceApi();

    /** Activity started when the process was restored after being killed (null: no restart). */
    @SuppressWarnings("rawtypes")
    public Class getRestartClass() {
        return null;
    }

    public synchronized T getApi() {
        if (api == null) {
            api = instanceApi();
        }
        return api;
    }

    public CacheService getCacheService() {
        if (cacheService == null) {
            cacheService = new CacheService(getPrefs());
        }
        return cacheService;
    }

    public synchronized DiskCache getDiskCache() {
        if (diskCache == null) {
            diskCache = DiskCache.createDefault();
        }
        return diskCache;
    }

    /** Deletes the app's temporary files (CorePreferences.getAppTmpSDPath()). */
    public void cleanAllFile() {
        DiskCache.deleteContents(new File(CorePreferences.getAppTmpSDPath()));
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /** City of the current location (its "city" extra), or "" when unknown. */
    public String getCityName() {
        Location loc = location;
        if (loc != null) {
            Bundle extras = loc.getExtras();
            if (extras != null && extras.getString("city") != null) {
                return extras.getString("city");
            }
        }
        return "";
    }

    /** The app's versionName ("" when unknown). */
    public String getVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An id for this installation: the device's ANDROID_ID, or else a random id made once and kept
     * in the preferences. (Not getDeviceId: android.content.Context has its own
     * int getDeviceId() since API 34.)
     */
    public String getDeviceIdString() {
        SharedPreferences prefs = getPrefs();
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id != null) {
            return id;
        }
        try {
            id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            id = null;
        }
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        return id;
    }

    public DisplayMetrics getMetrics() {
        return getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public float getDensity() {
        return getMetrics().density;
    }

    /** true until setIsFirst(false) is called (first launch of the app). */
    public boolean isFirst() {
        return getPrefs().getBoolean(KEY_FIRST, true);
    }

    public void setIsFirst(boolean first) {
        getPrefs().edit().putBoolean(KEY_FIRST, first).commit();
    }

    /** true until setIsFirstVersion(false) is called for the current version name. */
    public boolean isFirstVersion() {
        return getPrefs().getBoolean(KEY_FIRST_VERSION + getVersion(), true);
    }

    public void setIsFirstVersion(boolean first) {
        getPrefs().edit().putBoolean(KEY_FIRST_VERSION + getVersion(), first).commit();
    }

    /** Marks that the app was started through its start screen in this process. */
    public void setIS_RESTART_OF_MEM_LOW() {
        IS_RESTART_OF_MEM_LOW = true;
    }

    /** Whether setIS_RESTART_OF_MEM_LOW() was called in this process. */
    public boolean isIS_RESTART_OF_MEM_LOW() {
        return IS_RESTART_OF_MEM_LOW;
    }

    /** Whether images are loaded from the network (default true). */
    public boolean isEnableImg() {
        return getPrefs().getBoolean(KEY_ENABLE_IMG, true);
    }

    public void enableImg(boolean enable) {
        getPrefs().edit().putBoolean(KEY_ENABLE_IMG, enable).commit();
    }

    /** Whether push notifications are wanted (default true). */
    public boolean isEnablePushNotification() {
        return getPrefs().getBoolean(KEY_ENABLE_PUSH, true);
    }

    public void enablePushNotification(boolean enable) {
        getPrefs().edit().putBoolean(KEY_ENABLE_PUSH, enable).commit();
    }

    private SharedPreferences getPrefs() {
        if (sharedPrefsUtil == null) {
            sharedPrefsUtil = new SharedPreferencesUtil(this, getPackageName() + "_preferences");
        }
        return sharedPrefsUtil.getSharedPreferences();
    }
}
