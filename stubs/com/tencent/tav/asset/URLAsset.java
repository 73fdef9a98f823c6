/*
 * Stand-in for TAV's file asset (the maker's video-editing library is not rebuilt): a media file
 * whose duration the platform's metadata reader gives (zero where it gives none).
 */
package com.tencent.tav.asset;

import android.media.MediaMetadataRetriever;

import com.tencent.tav.coremedia.CMTime;

public class URLAsset extends Asset {
    public URLAsset(String path) {
        super(path, readDuration(path));
    }

    private static CMTime readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return CMTime.fromMs(ms == null ? 0 : Long.parseLong(ms));
        } catch (RuntimeException e) {
            return CMTime.CMTimeZero;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }
}
