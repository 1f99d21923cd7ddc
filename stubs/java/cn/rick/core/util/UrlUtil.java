// Stand-in for the cn.rick app framework's UrlUtil(the original is not available); see the class comment.
package cn.rick.core.util;

import android.net.Uri;
import android.webkit.MimeTypeMap;

/** Stand-in for the cn.rick app framework's UrlUtil (the original is not available): URL checks. */
public class UrlUtil {

    private UrlUtil() {
    }

    /**
     * Whether the URL names a file to download rather than a page: its path ends in an extension
     * with a known MIME type that is not a web page.
     */
    public static boolean isMIMEType(String url) {
        if (url == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < slash || dot == path.length() - 1) {
            return false;
        }
        String ext = path.substring(dot + 1).toLowerCase();
        if (ext.equals("htm") || ext.equals("html") || ext.equals("shtml") || ext.equals("xhtml")
                || ext.equals("php") || ext.equals("jsp") || ext.equals("asp") || ext.equals("aspx")
                || ext.equals("do") || ext.equals("action")) {
            return false;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null && !mime.startsWith("text/html");
    }
}
