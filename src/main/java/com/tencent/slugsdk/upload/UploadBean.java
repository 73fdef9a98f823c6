/*
 * Holds one grid image's selection flag, media id and decoded bitmap.
 */
package com.tencent.slugsdk.upload;

import android.graphics.Bitmap;

public class UploadBean {
    public boolean selected;
    public long imageId;
    public Bitmap bitmap;
}
