package com.tencent.pixui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** PixUI's picker: a picture cut to size, or a video with its facts. */
@RunWith(RobolectricTestRunner.class)
public class pxpickerTest {
    private Activity game;
    private Intent gallery;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        pxpicker.px_picker_init();
    }

    /** The picker's screen as the game opened it, with the gallery it opened. */
    private ActivityController<UnityProxyActivity> picker(String type) {
        Intent opened = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(UnityProxyActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<UnityProxyActivity> picker = Robolectric.buildActivity(UnityProxyActivity.class, opened).setup();
        gallery = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        assertEquals(type, gallery.getType());
        return picker;
    }

    private void pick(ActivityController<UnityProxyActivity> picker, Uri uri) {
        shadowOf(picker.get()).receiveResult(gallery, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, uri == null ? null : new Intent().setData(uri));
    }

    private static JSONObject answer() throws Exception {
        List<String> events = PixUI.events();
        String last = events.get(events.size() - 1);
        return new JSONObject(last.substring(last.indexOf('{')));
    }

    @Test
    public void pictureIsCutToTheAskedSize() throws Exception {
        File photo = new File(game.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pxpicker.px_picker_open_image(0, 100, 50, true, true);
        ActivityController<UnityProxyActivity> picker = picker("image/*");
        pick(picker, Uri.fromFile(photo));

        JSONObject json = answer();
        assertEquals("0", json.getString("result"));
        assertEquals(ImageCropper.imagePath, json.getString("path"));
        assertEquals(Uri.fromFile(photo).toString(), json.getString("originalPath"));
        Bitmap cut = BitmapFactory.decodeFile(ImageCropper.imagePath);
        float density = game.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(100 * density), cut.getWidth());
        assertEquals(Math.round(50 * density), cut.getHeight());
        assertTrue(picker.get().isFinishing());
    }

    @Test
    public void cancelledPickIsReported() throws Exception {
        pxpicker.px_picker_open_image(0, 100, 50, true, false);
        pick(picker("image/*"), null);
        assertEquals("-1", answer().getString("result"));
    }

    @Test
    public void videoComesWithItsFacts() throws Exception {
        Uri clip = Uri.fromFile(new File(game.getCacheDir(), "clip.mp4"));
        DataSource source = DataSource.toDataSource(game, clip);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        pxpicker.px_picker_open_video();
        pick(picker("video/*"), clip);
        JSONObject json = answer();
        assertEquals("video", json.getString("type"));
        assertEquals("1280", json.getString("width"));
        assertEquals("720", json.getString("height"));
        assertEquals("90", json.getString("rotation"));
    }
}
