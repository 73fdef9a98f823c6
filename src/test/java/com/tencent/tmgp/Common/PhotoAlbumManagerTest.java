package com.tencent.tmgp.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.tmgp.sgame.SGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Saving the engine's pictures and videos into the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAlbumManagerTest {
    private SGameActivity activity;

    @Before
    public void setUp() throws Exception {
        Apps.forgetFileProviderRoots();
        activity = Robolectric.buildActivity(SGameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void videoIsCopiedIntoTheGallery() throws Exception {
        File video = new File(activity.getCacheDir(), "clip.mp4");
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Files.write(video.toPath(), data);
        ContentResolver resolver = activity.getContentResolver();
        Uri next = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(resolver).registerOutputStream(next, gallery);

        PhotoAlbumManager.requestPermissionAndSaveVideoToGallery(video.getPath());

        assertEquals("BootObj/ShareSys.onSaveDeviceAlbumPhotoResult(content://media" + next.getPath() + ")", Unity.last());
        assertArrayEquals(data, gallery.toByteArray());
        assertEquals("share_video.mp4",
                shadowOf(resolver).getInsertStatements().get(0).getContentValues().get(MediaStore.Video.Media.DISPLAY_NAME));
    }

    @Test
    public void missingVideoIsReportedAsNull() {
        PhotoAlbumManager.requestPermissionAndSaveVideoToGallery(new File(activity.getCacheDir(), "none.mp4").getPath());
        assertEquals("BootObj/ShareSys.onSaveDeviceAlbumPhotoResult(null)", Unity.last());
    }

    @Test
    public void imageIsSavedAsJpegOrHandedOnThroughTheFileProvider() throws Exception {
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri next = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(next, gallery);
        assertEquals("content://media" + next.getPath(), PhotoAlbumManager.saveImageToGallery(image.getPath()));
        byte[] jpeg = gallery.toByteArray();
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        assertNull(PhotoAlbumManager.saveImageToGallery(new File(activity.getCacheDir(), "none.png").getPath()));

        PhotoAlbumManager.requestPermissionAndSaveImageToGallery(image.getPath());
        assertEquals("BootObj/ShareSys.onSaveDeviceAlbumPhotoResult(content://com.tencent.tmgp.sgame.fileProvider/cache/shot.png)",
                Unity.last());
    }
}
