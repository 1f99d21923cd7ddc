package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor (the SDK is not available): the picture of a
 * marker, a bitmap or a drawable resource decoded when first drawn.
 */
public final class BitmapDescriptor {

    private final int resId;
    private Bitmap bitmap;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    BitmapDescriptor(Bitmap bitmap) {
        this.resId = 0;
        this.bitmap = bitmap;
    }

    synchronized Bitmap getBitmap(Context context) {
        if (bitmap == null && resId != 0 && context != null) {
            try {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        return bitmap;
    }
}
