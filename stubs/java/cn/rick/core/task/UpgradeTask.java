// Stand-in for the cn.rick app framework's UpgradeTask(the original is not available); see the class comment.
package cn.rick.core.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.Toast;

import cn.rick.core.bean.VersionInfo;
import cn.rick.core.constant.CorePreferences;

/**
 * Stand-in for the cn.rick app framework's UpgradeTask (the original is not available): asks the
 * app's API for the newest version (HttpAPIAdapter.getAppNewVersion()) and, when it is newer than
 * the installed one, offers to download it (opens its url). Unless silent, it also reports "up to
 * date" and failures.
 */
public class UpgradeTask extends CommonAsyncTask<VersionInfo> {

    private final boolean silent;

    /**
     * @param silent true for a background check that says nothing unless there is an update
     */
    public UpgradeTask(Context context, boolean silent) {
        super(context);
        this.silent = silent;
        if (!silent && context instanceof Activity) {
            ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage("正在检查新版本…");
            pd.setCancelable(false);
            setLoadingDialog(pd);
        }
    }

    @Override
    public VersionInfo onDoInBackgroup() {
        if (mApplication == null) {
            return null;
        }
        return mApplication.getApi().getAppNewVersion();
    }

    @Override
    public void onAfterDoInBackgroup(final VersionInfo info) {
        if (info == null) {
            say("检查新版本失败，请稍后重试");
            return;
        }
        if (!isNewer(info)) {
            say("当前已是最新版本");
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        String name = info.getVersion() == null ? "" : info.getVersion();
        String desc = info.getDesc() == null ? "" : info.getDesc();
        AlertDialog.Builder b = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + name)
                .setMessage(desc)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(info.getUrl());
                    }
                });
        if (info.getForce() != 1) {
            b.setNegativeButton("以后再说", null);
        } else {
            b.setCancelable(false);
        }
        b.show();
    }

    private void download(String url) {
        if (url == null || url.length() == 0) {
            say("下载地址无效");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            CorePreferences.ERROR("cannot open " + url, e);
            say("无法打开下载地址");
        }
    }

    /** Newer by version code when the server sends one, else by dotted version name. */
    @SuppressWarnings("deprecation")
    private boolean isNewer(VersionInfo info) {
        int installedCode = 0;
        String installedName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            installedCode = pi.versionCode;
            installedName = pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            CorePreferences.ERROR(e);
        }
        if (info.getCode() > 0) {
            return info.getCode() > installedCode;
        }
        return compareVersionNames(info.getVersion(), installedName) > 0;
    }

    private static int compareVersionNames(String a, String b) {
        String[] pa = (a == null ? "" : a.trim()).split("[^0-9]+");
        String[] pb = (b == null ? "" : b.trim()).split("[^0-9]+");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            int x = i < pa.length && pa[i].length() > 0 ? parse(pa[i]) : 0;
            int y = i < pb.length && pb[i].length() > 0 ? parse(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void say(String text) {
        if (!silent && context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
