package com.tencent.tmgp.Common;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoAlbumManager {

    public static void requestPermissionAndSaveImageToGallery(String path) {
        String uri = PathUtil.GetSharePathWithProvider(UnityPlayer.currentActivity,path);
        Log.d("PhotoAlbumManager", "requestPermissionAndSaveImageToGallery path:" + uri);
        UnityPlayer.UnitySendMessage("BootObj/ShareSys", "onSaveDeviceAlbumPhotoResult", uri );
    }

    public static void requestPermissionAndSaveVideoToGallery(String path){
        ((ZalvetraEx) UnityPlayer.currentActivity).requestPhotoAlbumPermission(new requestPermissionFunction() {
            @Override
            public void requestPermissionCallback(boolean isPass) {
                if (isPass) {
                    // A failed save yields null, and that null is what gets passed on as the
                    // message argument.
                    String uri = saveVideoToGallery(path);
                    Log.e("PhotoAlbumManager", "saveImageToGallery done path:" + uri);
                    UnityPlayer.UnitySendMessage("BootObj/ShareSys", "onSaveDeviceAlbumPhotoResult", uri);
                } else {
                    UnityPlayer.UnitySendMessage("BootObj/ShareSys", "onSaveDeviceAlbumPhotoResult", "No Write Permission");
                }
            }
        });
    }

    /**
     * Decodes the whole file into a bitmap and re-encodes it as JPEG at quality 100, whatever the
     * source format, under the fixed name "share_image.jpg". An unreadable or non-image file
     * returns null before any row is inserted.
     */
    public static String saveImageToGallery(String imagePath) {
        ZalvetraEx activity =  ((ZalvetraEx) UnityPlayer.currentActivity);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "share_image.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Log.e("PhotoAlbumManager", "saveImageToGallery");
        if (uri != null) {
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                if (out != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    return  "content://media" + uri.getPath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("PhotoAlbumManager", "saveImageToGallery insert null");
        }
        return null;
    }

    public static String saveVideoToGallery(String videoPath) {

        ZalvetraEx activity =  ((ZalvetraEx) UnityPlayer.currentActivity);
        File sourceFile = new File(videoPath);

        if (!sourceFile.exists()) {
            Log.e("PhotoAlbumManager", "Video not exists");
            return null;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "share_video.mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        Log.e("PhotoAlbumManager", "saveVideoToGallery");
        if (uri != null) {

            try (
                    InputStream fis = new FileInputStream(sourceFile);
                    OutputStream out = activity.getContentResolver().openOutputStream(uri)
            ) {
                if (out == null) {
                    Log.e("PhotoAlbumManager", "获取输出流失败");
                    return null;
                }

                // Copies in 1024-byte chunks; read returns -1 at end of file, which ends the loop.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }

                Log.d("PhotoAlbumManager", "videoSaveSuccess");
                return "content://media" + uri.getPath();

            } catch (IOException e) {
                Log.e("PhotoAlbumManager", "videoSaveSuccessFailed:", e);

            }

        } else {
            Log.e("PhotoAlbumManager", "saveVideoToGallery insert null");
        }
        return null;
    }
}
