/*
 * Stand-in for TAV's frame grabber (the maker's decoder is not rebuilt): frames come from the
 * platform's MediaMetadataRetriever and are scaled to fill the requested size, cropping the
 * overflow.
 */
package com.tencent.tav.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.tencent.tav.coremedia.CGSize;
import com.tencent.tav.coremedia.CMTime;

public class AssetImageGenerator {
    public enum ApertureMode {
        aspectFill
    }

    public enum AssetImageGeneratorResult {
        AssetImageGeneratorSucceeded,
        AssetImageGeneratorFailed
    }

    public interface ImageGeneratorListener {
        void onCompletion(CMTime requestedTime, Bitmap image, CMTime actualTime, AssetImageGeneratorResult result);
    }

    private final CGSize maximumSize;
    private ApertureMode apertureMode = ApertureMode.aspectFill;

    public AssetImageGenerator(CGSize maximumSize) {
        this.maximumSize = maximumSize;
    }

    public void setApertureMode(ApertureMode apertureMode) {
        this.apertureMode = apertureMode;
    }

    /** The frame of the media file nearest before sourceTime, or null when there is none. */
    public Bitmap copyImage(String path, CMTime sourceTime) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(path);
            frame = retriever.getFrameAtTime(sourceTime.getTimeUs(), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            frame = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
        int width = (int) maximumSize.width;
        int height = (int) maximumSize.height;
        if (frame == null || width <= 0 || height <= 0) {
            return frame;
        }
        float scale = Math.max((float) width / frame.getWidth(), (float) height / frame.getHeight());
        int cropWidth = Math.round(width / scale);
        int cropHeight = Math.round(height / scale);
        int left = (frame.getWidth() - cropWidth) / 2;
        int top = (frame.getHeight() - cropHeight) / 2;
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(image).drawBitmap(frame, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, width, height), null);
        return image;
    }
}
