// Stand-in for the cn.rick app framework's TimeUtil(the original is not available); see the class comment.
package cn.rick.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Stand-in for the cn.rick app framework's TimeUtil (the original is not available): date helpers; times are epoch seconds. */
public class TimeUtil {

    private TimeUtil() {
    }

    /** The time (epoch seconds) formatted with the SimpleDateFormat pattern. */
    public static String toDateWithFormat(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /** The text parsed with the pattern, or null when it does not match. */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Now, in epoch seconds. */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000L;
    }

    /** Number of calendar days between the two times (epoch seconds), never negative. */
    public static int getBetweenDays(long seconds1, long seconds2) {
        return (int) Math.abs(dayNumber(seconds2) - dayNumber(seconds1));
    }

    private static long dayNumber(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        long local = seconds * 1000L + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        return Math.floorDiv(local, 86400000L);
    }

    /**
     * How long ago the time (epoch seconds) was: "刚刚", "N分钟前", "N小时前", "昨天 HH:mm",
     * "N天前" (within a week), otherwise the date.
     */
    public static String getTimeString(long seconds) {
        long now = getCurrentTime();
        long diff = now - seconds;
        if (diff < 0) {
            return toDateWithFormat(seconds, "yyyy-MM-dd HH:mm");
        }
        if (diff < 60) {
            return "刚刚";
        }
        if (diff < 3600) {
            return (diff / 60) + "分钟前";
        }
        int days = getBetweenDays(seconds, now);
        if (days == 0) {
            return (diff / 3600) + "小时前";
        }
        if (days == 1) {
            return "昨天 " + toDateWithFormat(seconds, "HH:mm");
        }
        if (days < 7) {
            return days + "天前";
        }
        if (toDateWithFormat(seconds, "yyyy").equals(toDateWithFormat(now, "yyyy"))) {
            return toDateWithFormat(seconds, "MM-dd HH:mm");
        }
        return toDateWithFormat(seconds, "yyyy-MM-dd");
    }

    /** Today as "yyyy-MM-dd". */
    public static String toDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
