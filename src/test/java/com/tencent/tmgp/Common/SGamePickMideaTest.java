package com.tencent.tmgp.Common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The engine asks for pictures from the gallery and gets their paths. */
@RunWith(RobolectricTestRunner.class)
public class SGamePickMideaTest {
    /** The gallery's media store: each item's file path under its id; a cloud item has no file path. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getLastPathSegment().equals("cloud")) {
                MatrixCursor cloud = new MatrixCursor(new String[]{MediaStore.Images.Media.DISPLAY_NAME});
                cloud.addRow(new Object[]{"cloud.jpg"});
                return cloud;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    private ShadowActivity.IntentForResult pick() {
        SGamePickMidea.PickMidea(1, "image/*");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        return chooser;
    }

    @Test
    public void pickedPicturesGoToTheEngineAsPaths() {
        ShadowActivity.IntentForResult chooser = pick();
        Intent result = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://gallery.test/7"));
        clip.addItem(new ClipData.Item(Uri.parse("content://gallery.test/9")));
        result.setClipData(clip);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        assertEquals("BootObj/CPickMediaSys.OnNativeCallback(/sdcard/DCIM/7.jpg&/sdcard/DCIM/9.jpg)", Unity.last());
    }

    @Test
    public void aPickedCloudPictureWithoutAFilePathIsLeftOut() {
        ShadowActivity.IntentForResult chooser = pick();
        Intent result = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://gallery.test/7"));
        clip.addItem(new ClipData.Item(Uri.parse("content://gallery.test/cloud")));
        result.setClipData(clip);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, result);
        assertEquals("BootObj/CPickMediaSys.OnNativeCallback(/sdcard/DCIM/7.jpg)", Unity.last());
    }

    @Test
    public void cancelledPickSendsAnEmptyAnswer() {
        ShadowActivity.IntentForResult chooser = pick();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("BootObj/CPickMediaSys.OnNativeCallback()", Unity.last());
    }
}
