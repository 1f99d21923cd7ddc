// Stand-in for the cn.rick app framework's TextUtil(the original is not available); see the class comment.
package cn.rick.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

/** Stand-in for the cn.rick app framework's TextUtil (the original is not available): text helpers. */
public class TextUtil {

    private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
    private static final char[] ID_CHECK = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

    private TextUtil() {
    }

    /** Puts the text on the clipboard. */
    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /**
     * A phone number as plain digits: drops spaces, dashes, brackets and a leading +86 / 0086 / 86
     * country prefix of an 11-digit mobile number.
     */
    public static String filterMobile(String phone) {
        if (phone == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        String digits = sb.toString();
        if (digits.length() == 15 && digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    /** null as "". */
    public static String getNullText(String text) {
        return text == null ? "" : text;
    }

    /** Shows the text in the view, null as "". */
    public static void setNullText(String text, TextView view) {
        if (view != null) {
            view.setText(getNullText(text));
        }
    }

    /**
     * Whether the text is a mainland China resident ID number: 15 digits, or 17 digits plus a
     * check character (digit or X) that matches the ISO 7064 checksum.
     */
    public static boolean isId(String id) {
        if (id == null) {
            return false;
        }
        String s = id.trim().toUpperCase();
        if (s.matches("\\d{15}")) {
            return true;
        }
        if (!s.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK[sum % 11] == s.charAt(17);
    }
}
