/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): an image that the app's image
 * loader hands to the engine, as a bitmap or as the encoded bytes (a GIF).
 */
package com.tencent.mtt.hippy.adapter.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class HippyDrawable {
    private Bitmap bitmap;
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setData(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        if (bitmap == null && data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        return bitmap;
    }
}
