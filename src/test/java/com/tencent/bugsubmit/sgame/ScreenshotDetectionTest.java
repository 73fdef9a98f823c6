package com.tencent.bugsubmit.sgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.provider.MediaStore;

import com.tencent.bugsubmit.sgame.ui.floatview.BSSGSaveToastView;
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** A screenshot the player takes with the system keys is picked up into the helper's library. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotDetectionTest {
    private BugSubmitHost host;
    private static File sNewest;

    /** The device's media store, as far as the helper asks it: its newest image. */
    public static class MediaStoreOfTheDevice extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, sNewest.getPath(), sNewest.lastModified() / 1000});
            return cursor;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return query(uri, projection, (Bundle) null, null);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new BugSubmitHost();
        Robolectric.setupContentProvider(MediaStoreOfTheDevice.class, MediaStore.AUTHORITY);
        host.init();
    }

    @After
    public void tearDown() {
        host.release();
    }

    @Test
    public void aSystemScreenshotIsCopiedIntoTheLibraryAndOffered() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots");
        dir.mkdirs();
        sNewest = new File(dir, "Screenshot_20261216_101500.png");
        Files.write(sNewest.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        host.app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);

        host.pumpUntil(() -> host.overlay(BSSGSaveToastView.class) != null, "the save toast shows");
        File[] copies = new File(BSSGDirUtil.getScreenShotDir(host.app)).listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(sNewest.toPath()), Files.readAllBytes(copies[0].toPath()));
        assertTrue(BugSubmitHost.texts(host.overlay(BSSGSaveToastView.class)).contains("去提交>"));
        String name = copies[0].getName().substring(0, copies[0].getName().indexOf('.'));
        host.pumpUntil(() -> host.gameCalls.contains("onScreenshotTrigger(" + name + ")"), "the game is told");
    }
}
