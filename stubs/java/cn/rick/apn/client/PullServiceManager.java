/** Stand-in for the cn.rick push client's PullServiceManager (the original is not available): keeps the push configuration, account and switches; no push server can be reached, so starting and stopping only record the state. */
package cn.rick.apn.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class PullServiceManager {

    private static final String TAG = "PullServiceManager";

    private final Context context;
    private final PullConfiguration configuration;
    private PullAccount account;
    private boolean running;
    private boolean notificationEnabled = true;
    private boolean notificationBroadcastEnabled;
    private BroadcastReceiver accountChangeReceiver;

    public PullServiceManager(Context context, PullConfiguration configuration) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        this.configuration = configuration;
    }

    public synchronized void setAccount(PullAccount account) {
        this.account = account;
    }

    /**
     * Marks the service started and listens for account changes
     * ({@link Constants#getActionPullaccountChange(Context)}). No connection is made: there is
     * no push server to reach.
     */
    public synchronized void startService() {
        if (running) {
            return;
        }
        running = true;
        accountChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Object changed = intent.getSerializableExtra(Constants.EXTRA_PULLACCOUNT);
                if (changed instanceof PullAccount) {
                    setAccount((PullAccount) changed);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Constants.getActionPullaccountChange(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(accountChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(accountChangeReceiver, filter);
        }
        Log.i(TAG, "push service started for " + account + " (" + configuration
                + "; no push server is reachable, nothing is received)");
    }

    /** Marks the service stopped. */
    public synchronized void stopService() {
        if (!running) {
            return;
        }
        running = false;
        if (accountChangeReceiver != null) {
            try {
                context.unregisterReceiver(accountChangeReceiver);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
            accountChangeReceiver = null;
        }
        Log.i(TAG, "push service stopped");
    }

    /** Whether notifications are handed out as broadcasts (instead of status-bar notifications). */
    public synchronized void setNotificationBroadCastenable(boolean enable) {
        notificationBroadcastEnabled = enable;
    }

    /** Whether push notifications are shown at all. */
    public synchronized void setNotificationEnable(boolean enable) {
        notificationEnabled = enable;
    }
}
