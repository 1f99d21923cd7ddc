/*
 * Works out which installed navigation apps can route to a destination and builds a launch Intent
 * for each. findNavigationApps builds an Intent for each of the two supported apps and passes it
 * to checkAppLaunchable. That check asks PackageManager whether any activity resolves the Intent,
 * so the returned list holds only apps that can start. The builders return null on any exception,
 * and the check treats a null as not launchable. Each result is an App that pairs a display name
 * with its Intent.
 */
package com.selnorio.sell.ui.house;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cn.rick.core.constant.CorePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航地图启动配置类
 */
public class NavigationAppLauncher {

    /**
     * 获取可支持的导航软件列表
     */
    public static List<App> findNavigationApps(Context context, double fromLat, double fromLng,
                                               double toLat, double toLng, String city, String name) {
        // The list keeps a fixed order, the bdapp app before the second, and is empty when neither
        // resolves.
        List<App> result = new ArrayList<>();
        App baiduApp = createBaiduAppInfo(context, fromLat, fromLng, toLat, toLng, city, name);
        if (checkAppLaunchable(context, baiduApp)) {
            CorePreferences.DEBUG("Navigation app found: baidu");
            result.add(baiduApp);
        }
        App amapApp = createAmapAppInfo(context, fromLat, fromLng, toLat, toLng, city, name);
        if (checkAppLaunchable(context, amapApp)) {
            CorePreferences.DEBUG("Navigation app found: amap");
            result.add(amapApp);
        }
        return result;
    }

    /**
     * 检查app可启动
     */
    public static boolean checkAppLaunchable(Context context, App app) {
        // Stays false for a null App, a null intent, no matching activities, or an exception
        // thrown by the query.
        boolean canBeIdentified = false;
        try {
            if (app != null && app.intent != null) {
                PackageManager manager = context.getPackageManager();
                List<ResolveInfo> infos = manager.queryIntentActivities(app.intent, 0);
                if (infos != null && !infos.isEmpty()) {
                    canBeIdentified = true;
                }
            }
        } catch (Exception e) {
            CorePreferences.ERROR("Failed to check app launch config.");
        }
        return canBeIdentified;
    }

    /**
     * 获取百度地图调用信息
     */
    public static App createBaiduAppInfo(Context context, double fromLat, double fromLng, double toLat,
                                          double toLng, String city, String name) {
        try {
            StringBuilder sb = new StringBuilder();
            // Builds an intent: URI whose #Intent;...;end suffix carries the scheme and package.
            // For example, an origin at 31.2,121.4 gives origin=31.2,121.4.
            sb.append("intent://map/direction");
            sb.append("?origin=").append(fromLat).append(",").append(fromLng);
            sb.append("&destination=").append(toLat).append(",").append(toLng);
            sb.append("&mode=driving");//驾车导航
            sb.append("&region=").append(city);
            sb.append("&output=html");
            sb.append("&src=" + CorePreferences.getInstance(context).getCoreConfig().getAppName());
            sb.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            CorePreferences.DEBUG("Baidu uri: " + sb.toString());
            App app = new App();
            app.name = "百度地图";
            // Intent.getIntent parses the intent: URI; a parse failure falls through to the catch
            // and null is returned.
            app.intent = Intent.getIntent(sb.toString());
            return app;
        } catch (Exception e) {
            CorePreferences.ERROR("Failed to get baidu navigation intent.", e);
        }
        return null;
    }

    /**
     * 获取高德地图调用信息
     */
    public static App createAmapAppInfo(Context context, double fromLat, double fromLng, double toLat,
                                         double toLng, String city, String name) {
        try {
            StringBuilder sb = new StringBuilder();
            // This app gets only the destination coordinates; it takes no origin, city or name.
            sb.append("androidamap://navi");
            sb.append("?sourceApplication=").append(CorePreferences.getInstance(context).getCoreConfig().getAppName());
            sb.append("&lat=").append(toLat);
            sb.append("&lon=").append(toLng);
            sb.append("&dev=").append(0);
            sb.append("&style=0");

            CorePreferences.DEBUG("Amap uri: " + sb.toString());
            App app = new App();
            app.name = "高德地图";
            app.intent =new Intent();
            app.intent.addCategory("android.intent.category.DEFAULT");
            // Setting the package limits resolution to that one app, so checkAppLaunchable
            // succeeds only when it is installed.
            app.intent.setPackage("com.autonavi.minimap");
            app.intent.setData(Uri.parse(sb.toString()));
            return app;
        } catch (Exception e) {
            CorePreferences.ERROR("Failed to get amap navigation intent.", e);
        }
        return null;
    }


    /**
     * 导航地图信息
     */
    public static class App {

        /**
         * The outer class writes these private fields directly, which Java allows for a nested
         * class.
         */
        private String name;
        private Intent intent;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }


}
