package com.tencent.pixui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

/**
 * Opens the gallery for pxpicker (pictures, or videos for pick type 3) and hands the pick to
 * pxpicker's callbacks: a picture cut to the asked size when pxpicker.isOutputImageCutted is set,
 * or a video with its size, dimensions and rotation.
 */
public class UnityProxyActivity extends Activity {
    static final int PICK_TYPE_VIDEO = 3;
    static final int RESULT_PICKED = 0;
    static final int RESULT_CANCELLED = -1;
    static final int RESULT_FAILED = -2;
    private static final int REQUEST_PICK = 1;

    private boolean video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = pxpicker.pickType == PICK_TYPE_VIDEO;
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType(video ? "video/*" : "image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
        if (picked == null) {
            answer(RESULT_CANCELLED, "", null);
        } else if (video) {
            pickedVideo(picked);
        } else {
            pickedPicture(picked);
        }
        finish();
    }

    private void answer(int result, String path, String original) {
        if (video) {
            pxpicker.PickVideoFireCallback(result, path, 0, 0, 0, "0");
        } else {
            pxpicker.OpenGalleryFireCallback(result, path, original == null ? "" : original);
        }
    }

    /** The file path of the picked item where the media store has one, else its URI. */
    private String pathOf(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no path column
        }
        return uri.toString();
    }

    private void pickedPicture(Uri picked) {
        String original = pathOf(picked);
        if (!pxpicker.isOutputImageCutted) {
            answer(RESULT_PICKED, original, pxpicker.needOriginalImage ? original : "");
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        if (ImageCropper.crop(this, picked, Math.round(pxpicker.outputImageWidth * density),
                Math.round(pxpicker.outputImageHeight * density))) {
            answer(RESULT_PICKED, ImageCropper.imagePath, pxpicker.needOriginalImage ? original : "");
        } else {
            answer(RESULT_FAILED, "", original);
        }
    }

    private void pickedVideo(Uri picked) {
        long size = 0;
        try (Cursor cursor = getContentResolver().query(picked, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                size = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            // size unknown
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, picked);
            pxpicker.PickVideoFireCallback(RESULT_PICKED, pathOf(picked), size,
                    parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                    String.valueOf(parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION))));
        } catch (RuntimeException e) {
            answer(RESULT_FAILED, "", null);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // released already
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
