// Stand-in for the Umeng social SDK's Log (the SDK is not available); see the class comment.
package com.umeng.socialize.utils;

/** Stand-in for the Umeng social SDK's Log (the SDK is not available): only the switch that turns the SDK's logging on. */
public class Log {

    /** Whether the SDK writes its log; nothing else of the SDK is used by the app. */
    public static boolean LOG = false;

    private Log() {
    }
}
