/*
 * Stand-in for TAVKit's image (the maker's renderer is not rebuilt): an image's size, its source
 * (a file or a texture) and the transform applied to it; no pixels are drawn.
 */
package com.tencent.tavkit.ciimage;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.tencent.tav.coremedia.CGSize;
import com.tencent.tav.coremedia.TextureInfo;

public class CIImage {
    private final CGSize size;
    private final TextureInfo textureInfo;
    private final Matrix transform = new Matrix();

    public CIImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        this.size = new CGSize(options.outWidth, options.outHeight);
        this.textureInfo = null;
    }

    public CIImage(TextureInfo textureInfo) {
        this.size = new CGSize(textureInfo.width, textureInfo.height);
        this.textureInfo = textureInfo;
    }

    private CIImage(CGSize size, TextureInfo textureInfo, Matrix transform) {
        this.size = size;
        this.textureInfo = textureInfo;
        this.transform.set(transform);
    }

    public CGSize getSize() {
        return size;
    }

    public CIImage simpleClone() {
        return new CIImage(size, textureInfo, transform);
    }

    public void imageByApplyingTransform(Matrix matrix) {
        transform.postConcat(matrix);
    }

    /** This image drawn over the background: the result has the background's size. */
    public CIImage imageByCompositingOverImage(CIImage background) {
        return new CIImage(background.size, background.textureInfo, background.transform);
    }

    /** Whether the image is a blank canvas, backed by neither a file nor a texture. */
    public boolean isCanvasImage() {
        return textureInfo == null && size.width <= 0;
    }

    public void release() {
    }
}
