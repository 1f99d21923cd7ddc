// Stand-in for the cn.rick app framework's DeviceUtil(the original is not available); see the class comment.
package cn.rick.core.util;

import android.content.Context;
import android.location.LocationManager;

/** Stand-in for the cn.rick app framework's DeviceUtil (the original is not available): device state checks. */
public class DeviceUtil {

    private DeviceUtil() {
    }

    /** Whether a location provider (GPS or network) is switched on. */
    public static boolean isOpenLoaction(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return false;
            }
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }
}
