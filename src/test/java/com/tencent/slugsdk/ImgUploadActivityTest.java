package com.tencent.slugsdk;

import static com.tencent.slugsdk.SlugTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.tencent.slugsdk.server.SlugServer;
import com.tencent.slugsdk.upload.ImgUploadActivity;
import com.tencent.slugsdk.upload.UploadBean;
import com.tencent.slugsdk.upload.UploadManager;
import com.tencent.slugsdk.util.ThreadPoolManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
public class ImgUploadActivityTest {
    private static File[] images;
    private SlugServer server;
    private Application app;
    private final String[] result = new String[1];

    @Before
    public void setUp() throws Exception {
        server = SlugTesting.server();
        app = RuntimeEnvironment.getApplication();
        File jpg = new File(app.getCacheDir(), "shot.jpg");
        File png = new File(app.getCacheDir(), "art.png");
        Files.write(jpg.toPath(), new byte[]{1, 2, 3});
        Files.write(png.toPath(), new byte[]{4, 5, 6, 7});
        images = new File[]{jpg, png};
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    private Activity openPicker() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        UploadManager.getInstance().openUploadPhoto(page, "up1", "forum", "pvp", "ingame", "?openid=open1", "op", 9,
                (callbackId, json) -> result[0] = callbackId + " " + json);
        return Robolectric.buildActivity(ImgUploadActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    private void upload(Activity picker, int... positions) throws Exception {
        GridView grid = picker.findViewById(picker.getResources().getIdentifier("upload_list", "id", app.getPackageName()));
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        ListAdapter adapter = grid.getAdapter();
        for (int position : positions) {
            adapter.getView(position, null, grid).findViewById(picker.getResources().getIdentifier("upload_image_view", "id", app.getPackageName())).performClick();
        }
        result[0] = null;
        picker.findViewById(picker.getResources().getIdentifier("upload_confirm", "id", app.getPackageName())).performClick();
        waitFor(() -> result[0] != null);
    }

    @Test
    public void withoutThePermissionTheDialogReportsMinusTwo() throws Exception {
        Activity picker = openPicker();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.dismiss();
        waitFor(() -> result[0] != null);
        assertEquals("up1 {\"code\":-2}", result[0]);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void anUploadWithOneFailedFileReportsMinusOneThenAllUploadedReportsOneAndIsChecked() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        server.refusedSuffixes.add("png");
        Activity picker = openPicker();
        upload(picker, 0, 1);
        JSONObject failed = new JSONObject(result[0].substring(4));
        assertEquals(-1, failed.getInt("code"));
        assertEquals(1, failed.getJSONArray("urls").length());
        assertTrue(failed.getJSONArray("urls").getString(0).endsWith(".jpg"));

        server.refusedSuffixes.clear();
        upload(picker);
        JSONObject done = new JSONObject(result[0].substring(4));
        assertEquals(1, done.getInt("code"));
        assertEquals(2, done.getJSONArray("urls").length());
        assertTrue(server.bucket.values().stream().anyMatch(bytes -> bytes.length == 4));
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("GET /gingame/safecenter/check_image?opkey=op&module=forum")));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void backDuringAnUploadIsTheOnlyResult() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity picker = openPicker();
        int stored = server.bucket.size();
        GridView grid = picker.findViewById(picker.getResources().getIdentifier("upload_list", "id", app.getPackageName()));
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).findViewById(picker.getResources().getIdentifier("upload_image_view", "id", app.getPackageName())).performClick();
        picker.findViewById(picker.getResources().getIdentifier("upload_confirm", "id", app.getPackageName())).performClick();
        picker.findViewById(picker.getResources().getIdentifier("backIcon", "id", app.getPackageName())).performClick();
        String back = result[0];
        assertTrue(back, back.startsWith("up1 {\"code\":-3"));
        waitFor(() -> server.bucket.size() > stored && pool().getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(back, result[0]);
    }

    @Test
    public void aRowReusedWhileItsDecodeRunsKeepsItsNewImage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity picker = openPicker();
        GridView grid = picker.findViewById(picker.getResources().getIdentifier("upload_list", "id", app.getPackageName()));
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 && pool().getActiveCount() == 0);
        Bitmap second = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        ((UploadBean) grid.getAdapter().getItem(1)).bitmap = second;
        View row = grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(1, row, grid);
        waitFor(() -> pool().getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView image = row.findViewById(picker.getResources().getIdentifier("upload_image_view", "id", app.getPackageName()));
        assertSame(second, image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    private static ThreadPoolExecutor pool() {
        try {
            Field field = ThreadPoolManager.class.getDeclaredField("pool");
            field.setAccessible(true);
            return (ThreadPoolExecutor) field.get(ThreadPoolManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's gallery: the two images. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA});
            for (int i = 0; i < images.length; i++) {
                cursor.addRow(new Object[]{i + 1, images[i].getName(), images[i].getPath()});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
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
}
