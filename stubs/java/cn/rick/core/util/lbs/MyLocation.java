// Stand-in for the cn.rick app framework's MyLocation(the original is not available); see the class comment.
package cn.rick.core.util.lbs;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

import cn.rick.core.constant.CorePreferences;

/**
 * Stand-in for the cn.rick app framework's MyLocation (the original is not available; the original
 * asked the Baidu location service): a one-shot position fix from Android's LocationManager, with
 * the city name from Android's Geocoder put in the extras under "city".
 */
public class MyLocation {

    /** A last known fix younger than this is used without waiting for a new one. */
    private static final long FRESH_MS = 2 * 60 * 1000L;

    private final Context context;

    public MyLocation(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Blocks (call it off the UI thread) for at most timeoutMs until a position is known.
     *
     * @param useGps    also ask the GPS provider (else only the network provider)
     * @param timeoutMs how long to wait for a new fix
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
        if (best == null || System.currentTimeMillis() - best.getTime() > FRESH_MS) {
            Location fresh = waitForFix(lm, providers, timeoutMs);
            if (fresh != null) {
                best = fresh;
            }
        }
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

    private Location waitForFix(LocationManager lm, String[] providers, int timeoutMs) {
        if (timeoutMs <= 0) {
            return null;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        final Location[] fix = new Location[1];
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                synchronized (fix) {
                    if (fix[0] == null) {
                        fix[0] = location;
                    }
                }
                latch.countDown();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        HandlerThread thread = new HandlerThread("MyLocation");
        thread.start();
        Looper looper = thread.getLooper();
        boolean asked = false;
        try {
            for (String p : providers) {
                try {
                    if (lm.isProviderEnabled(p)) {
                        lm.requestLocationUpdates(p, 0L, 0f, listener, looper);
                        asked = true;
                    }
                } catch (SecurityException e) {
                    CorePreferences.ERROR("no location permission", e);
                } catch (Exception e) {
                    CorePreferences.ERROR(e);
                }
            }
            if (asked) {
                try {
                    latch.await(timeoutMs, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        } finally {
            try {
                lm.removeUpdates(listener);
            } catch (Exception e) {
                // ignore
            }
            thread.quit();
        }
        synchronized (fix) {
            return fix[0];
        }
    }

    private String cityOf(Location location) {
        try {
            if (!Geocoder.isPresent()) {
                return null;
            }
            List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address a = list.get(0);
            String city = a.getLocality();
            if (city == null || city.length() == 0) {
                city = a.getSubAdminArea();
            }
            if (city == null || city.length() == 0) {
                city = a.getAdminArea();
            }
            return city;
        } catch (Exception e) {
            CorePreferences.ERROR("city lookup failed", e);
            return null;
        }
    }
}
