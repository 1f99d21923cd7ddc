// Stand-in for the cn.rick app framework's IntentUtil(the original is not available); see the class comment.
package cn.rick.core.util;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/** Stand-in for the cn.rick app framework's IntentUtil (the original is not available): factories for common system Intents. */
public class IntentUtil {

    private IntentUtil() {
    }

    /** Pick an image from the gallery. */
    public static Intent getAlbumIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /** Take a photo with the camera into the given file. */
    public static Intent getCameraIntent(File output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return intent;
    }

    /** Compose an SMS to the number with the body. */
    public static Intent getSmsIntent(String phone, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        intent.putExtra("sms_body", body);
        return intent;
    }

    /** Open the dialler with the number filled in. */
    public static Intent getCallIntent(String phone) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone.trim())));
    }

    /** Open the url with the system (browser, downloader). */
    public static Intent getUriIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    /** Crop the image at "in" into "out", with a free aspect ratio and size. */
    public static Intent startPhotoZoom(Uri in, Uri out) {
        return startPhotoZoom(in, out, -1, -1, -1, -1);
    }

    /**
     * Crop the image at "in" into "out". aspect/output values of -1 (or less than 1) are left to
     * the crop screen.
     */
    public static Intent startPhotoZoom(Uri in, Uri out, int aspectX, int aspectY, int outputX,
            int outputY) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(in, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        return intent;
    }
}
