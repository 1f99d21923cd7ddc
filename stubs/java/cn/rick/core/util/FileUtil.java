// Stand-in for the cn.rick app framework's FileUtil(the original is not available); see the class comment.
package cn.rick.core.util;

import java.io.File;
import java.text.DecimalFormat;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/** Stand-in for the cn.rick app framework's FileUtil (the original is not available): file and storage helpers. */
public class FileUtil {

    private FileUtil() {
    }

    /** The file path behind a file:// or content:// Uri, or null when it has none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,
                        new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (idx >= 0) {
                        return cursor.getString(idx);
                    }
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /** Whether external storage is mounted and writable. */
    public static boolean isSDCARDMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Total size in bytes of the files below the folder (0 when it does not exist). */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getDirSize(f) : f.length();
            }
        }
        return size;
    }

    /** A size as text: "0 B", "512 B", "1.5 KB", "2.25 MB", "1.02 GB". */
    public static String convertFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        final String[] units = { "B", "KB", "MB", "GB", "TB" };
        int unit = (int) (Math.log10(size) / Math.log10(1024));
        if (unit >= units.length) {
            unit = units.length - 1;
        }
        if (unit == 0) {
            return size + " B";
        }
        return new DecimalFormat("#,##0.##").format(size / Math.pow(1024, unit)) + " " + units[unit];
    }
}
