package com.tencent.bugsubmit.sgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.bugsubmit.sgame.bean.BSSGMedia;
import com.tencent.bugsubmit.sgame.core.BSSGSourceManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.base.BSSGBasePage;
import com.tencent.bugsubmit.sgame.ui.dialog.BSSGCommonDialog;
import com.tencent.bugsubmit.sgame.ui.edit.BSSGDrawableImageView;
import com.tencent.bugsubmit.sgame.ui.edit.BSSGMediaEditView;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGFloatPanelView;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGFloatView;
import com.tencent.bugsubmit.sgame.ui.sources.BSSGSourceRepoView;
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

/** The resource library: browse, batch delete, view and annotate. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private BugSubmitHost host;
    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        host = new BugSubmitHost();
        host.init();
        // Noon today: both screenshots fall on one day, so one date row heads them at any hour.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        first = screenshot(noon.getTimeInMillis() - 60_000);
        second = screenshot(noon.getTimeInMillis());
        SGameBSHelper.toggleFloatWindow(true);
        host.pumpUntil(() -> host.overlay(BSSGFloatView.class) != null
                && host.overlay(BSSGFloatView.class).getVisibility() == View.VISIBLE, "the ball shows");
    }

    @After
    public void tearDown() {
        host.release();
    }

    /** A screenshot as the helper saves one: a JPEG named by its time. */
    private File screenshot(long time) throws Exception {
        File file = new File(BSSGDirUtil.getScreenShotDir(host.app), time + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private BSSGSourceRepoView openLibrary() throws Exception {
        host.overlay(BSSGFloatView.class).findViewById(R.id.btn_float_view_more).performClick();
        host.pump();
        host.overlay(BSSGFloatPanelView.class).findViewById(R.id.btn_resource_library).performClick();
        host.pumpUntil(() -> host.overlay(BSSGSourceRepoView.class) != null, "the library opens");
        BSSGSourceRepoView library = host.overlay(BSSGSourceRepoView.class);
        RecyclerView list = library.findViewById(R.id.bssg_sources_list);
        host.pumpUntil(() -> list.getChildCount() == 3, "a date row and two screenshots show");
        return library;
    }

    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theLibraryListsTheScreenshotsAndDeletesTheChosenOne() throws Exception {
        BSSGSourceRepoView library = openLibrary();
        assertEquals("(2)", ((TextView) library.findViewById(R.id.bssg_screenshot_count_tv)).getText().toString());
        viewWithText(library, host.app.getString(R.string.bssg_batch_operation)).performClick();
        host.pump();
        RecyclerView list = library.findViewById(R.id.bssg_sources_list);
        // Newest first: the row after the date is the second screenshot.
        list.getChildAt(1).performClick();
        assertEquals(host.app.getString(R.string.bssg_has_selected_count, 1),
                ((TextView) library.findViewById(R.id.bssg_select_count_tv)).getText().toString());
        library.findViewById(R.id.bssg_operation_negative_bt).performClick();
        host.pump();
        host.overlay(BSSGCommonDialog.class).findViewById(R.id.positive_btn).performClick();
        host.pumpUntil(() -> !second.exists(), "the screenshot is deleted");

        assertTrue(first.exists());
        String name = second.getName().substring(0, second.getName().indexOf('.'));
        host.pumpUntil(() -> host.gameCalls.contains("onDeleteResource(" + name + ")"), "the game is told");
        host.pumpUntil(() -> "(1)".contentEquals(((TextView) library.findViewById(R.id.bssg_screenshot_count_tv)).getText()),
                "the count follows");
    }

    /** Real pixels here; thumbnails decode on other threads, so the library is not opened. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScreenshotIsViewedAnnotatedAndDescribed() throws Exception {
        // As the library opens it for a tapped screenshot.
        ArrayList<BSSGMedia> shots = new ArrayList<>(BSSGSourceManager.readSources(host.app, 0));
        int position = shots.indexOf(new BSSGMedia(BSSGUtil.fileToUri(first).toString(), 0, "", ""));
        BSSGMediaEditView.launchForView(BSSGCoreService.bssgCoreService, shots, new ArrayList<>(), position, (code, data) -> { });
        host.pumpUntil(() -> host.overlay(BSSGMediaEditView.class) != null, "the viewer opens");
        BSSGMediaEditView viewer = host.overlay(BSSGMediaEditView.class);
        ViewGroup pager = viewer.findViewById(R.id.media_pager);
        host.pumpUntil(() -> pager.getChildCount() > 0
                && pager.getChildAt(pager.getChildCount() - 1).getWidth() > 0, "the screenshot shows");
        // The page's close button is 30 dp square.
        View close = ((ViewGroup) viewer.findViewById(R.id.menu_container)).getChildAt(0);
        assertEquals(BSSGUtil.dpToPx(30), close.getLayoutParams().width);

        // The page on top is the one shown.
        View page = pager.getChildAt(pager.getChildCount() - 1);
        BSSGDrawableImageView image = page.findViewById(R.id.iv_image);
        float x = image.getWidth() / 2f;
        float y = image.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x - 60, y - 40, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, x + 60, y + 40, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x + 60, y + 40, 0));
        ((EditText) page.findViewById(R.id.et_desc)).setText("登录按钮错位");
        viewer.findViewById(R.id.btn_next).performClick();
        host.pumpUntil(() -> host.overlay(BSSGMediaEditView.class) == null, "the viewer closes");

        String name = first.getName().substring(0, first.getName().indexOf('.'));
        assertEquals("登录按钮错位", BSSGSourceManager.readDescribe(host.app, name));
        Bitmap saved = BitmapFactory.decodeFile(first.getPath());
        int redPixels = 0;
        for (int px = 0; px < saved.getWidth(); px += 2) {
            for (int py = 0; py < saved.getHeight(); py += 2) {
                int c = saved.getPixel(px, py);
                if (Color.red(c) > 180 && Color.green(c) < 120) {
                    redPixels++;
                }
            }
        }
        assertTrue("the annotation is drawn into the file", redPixels > 10);
        assertFalse(host.overlays().stream().anyMatch(view -> view instanceof BSSGBasePage && view instanceof BSSGMediaEditView));
    }
}
