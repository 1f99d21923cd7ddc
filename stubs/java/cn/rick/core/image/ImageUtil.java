package cn.rick.core.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cn.rick.core.constant.CorePreferences;

/**
 * Stand-in for the cn.rick app framework's ImageUtil (the original is not available): EXIF
 * rotation, bitmap rotation and in-place JPEG re-compression of picture files.
 */
public class ImageUtil {

    private ImageUtil() {
    }

    /** The clockwise rotation (0, 90, 180, 270) recorded in the picture's EXIF data. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** A copy of bitmap turned clockwise by degree (the bitmap itself when degree is 0 or on failure). */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    /**
     * Re-encodes the picture file in place as JPEG of the given quality, scaled down to screen
     * size and turned upright according to its EXIF data. Returns false when the file could not
     * be read or written.
     */
    public static boolean compressImage(AsyncImageLoader loader, File file, int quality) {
        if (file == null || !file.isFile()) {
            return false;
        }
        Bitmap bitmap = loader != null ? loader.getBitmapFromLocalFile(file.getAbsolutePath(), 1) : null;
        if (bitmap == null) {
            bitmap = android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        if (bitmap == null) {
            return false;
        }
        bitmap = rotaingImageView(readPictureDegree(file.getAbsolutePath()), bitmap);
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(0, Math.min(100, quality)), out);
            out.flush();
            return true;
        } catch (IOException e) {
            CorePreferences.ERROR("compressImage", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
