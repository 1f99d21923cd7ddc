// Stand-in for the cn.rick app framework's RegexUtil(the original is not available); see the class comment.
package cn.rick.core.util;

import java.util.regex.Pattern;

/** Stand-in for the cn.rick app framework's RegexUtil (the original is not available): input format checks. */
public class RegexUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private RegexUtil() {
    }

    /** An 11-digit mainland China mobile number (1 followed by 3-9 and nine digits). */
    public static boolean isMobileNumber(String text) {
        return text != null && MOBILE.matcher(text.trim()).matches();
    }
}
