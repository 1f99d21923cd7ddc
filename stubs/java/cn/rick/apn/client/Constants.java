/** Stand-in for the cn.rick push client's Constants (the original is not available): names of the push client's broadcast actions. */
package cn.rick.apn.client;

import android.content.Context;

public class Constants {

    /** Extra of the account-change broadcast holding the new PullAccount. */
    public static final String EXTRA_PULLACCOUNT = "ACTION_PULLACCOUNT_FIELD_ACCOUNT";

    private Constants() {
    }

    /** Action of the broadcast that hands a running push client a new account (one per app). */
    public static String getActionPullaccountChange(Context context) {
        return context.getPackageName() + ".apn.client.ACTION_PULLACCOUNT_CHANGE";
    }
}
