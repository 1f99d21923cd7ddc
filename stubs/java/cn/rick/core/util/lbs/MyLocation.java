// Stand-in for the cn.rick app framework's MyLocation(the original is not available); see the class comment.
package cn.rick.core.util.lbs;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.rick.core.application.BaseApplicationWithMapService;
import cn.rick.core.constant.CorePreferences;
import cn.rick.core.util.store.IOUtil;

/**
 * Stand-in for the cn.rick app framework's MyLocation (the original is not available; the original
 * asked the Baidu location service; a device): the phone's last known fix from Android's LocationManager, with
 * the name of the nearest of the app's cities (by their coordinates) put in the extras under "city".
 */
public class MyLocation {

    /** A city farther than this from the fix is not named. */
    private static final double MAX_CITY_KM = 200;

    private final Context context;

    public MyLocation(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The newest position the phone knows (it waits for no new fix, so timeoutMs is not used).
     *
     * @param useGps    also ask the GPS provider (else only the network provider)
     * @param timeoutMs how long the original waited for a fix
     * @param withCity  look up the city name (extras "city")
     * @return the position, or null when none could be had
     */
    public Location getLocationByBaiduLocApi(boolean useGps, int timeoutMs, boolean withCity) {
        LocationManager lm;
        try {
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception e) {
            return null;
        }
        if (lm == null) {
            return null;
        }
        String[] providers = useGps
                ? new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }
                : new String[] { LocationManager.NETWORK_PROVIDER };
        Location best = lastKnown(lm, providers);
        if (best == null) {
            return null;
        }
        Location result = new Location(best);
        if (withCity) {
            String city = cityOf(result);
            if (city != null) {
                Bundle extras = result.getExtras() == null ? new Bundle() : new Bundle(result.getExtras());
                extras.putString("city", city);
                result.setExtras(extras);
            }
        }
        return result;
    }

    private Location lastKnown(LocationManager lm, String[] providers) {
        Location best = null;
        for (String p : providers) {
            try {
                if (!lm.isProviderEnabled(p)) {
                    continue;
                }
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                CorePreferences.ERROR("no location permission", e);
            } catch (Exception e) {
                CorePreferences.ERROR(e);
            }
        }
        return best;
    }

    /**
     * The name of the city whose coordinates lie nearest (within MAX_CITY_KM): the cities of the
     * app's cached city list (apicache_getCityList) and of its bundled assets/cities.json, each
     * {name, lat, lng}.
     */
    private String cityOf(Location location) {
        List<JSONObject> cities = new ArrayList<JSONObject>();
        if (context instanceof BaseApplicationWithMapService) {
            try {
                addCities(((BaseApplicationWithMapService<?>) context).getCacheService()
                        .getCache("apicache_getCityList"), cities);
            } catch (Exception e) {
                CorePreferences.ERROR("cached city list unreadable", e);
            }
        }
        try {
            InputStream in = context.getAssets().open("cities.json");
            try {
                addCities(new String(IOUtil.toByteArray(in), "UTF-8"), cities);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            CorePreferences.ERROR("assets/cities.json unreadable", e);
        }
        String best = null;
        double bestKm = MAX_CITY_KM;
        for (JSONObject city : cities) {
            float[] metres = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    city.optDouble("lat"), city.optDouble("lng"), metres);
            if (metres[0] / 1000 <= bestKm && city.optString("name").length() > 0) {
                bestKm = metres[0] / 1000;
                best = city.optString("name");
            }
        }
        return best;
    }

    private static void addCities(String json, List<JSONObject> cities) throws JSONException {
        if (json == null || json.trim().length() == 0) {
            return;
        }
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            cities.add(array.getJSONObject(i));
        }
    }
}
