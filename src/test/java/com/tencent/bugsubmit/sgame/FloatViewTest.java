package com.tencent.bugsubmit.sgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.core.service.BSSGScreenRecordingService;
import com.tencent.bugsubmit.sgame.ui.dialog.BSSGFloatSettingDialog;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGFloatPanelView;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGFloatView;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGGestureMaskLayout;
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil;
import com.tencent.bugsubmit.sgame.util.BSSGSPUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.zip.ZipFile;

/** The floating ball and what it starts: capture, recording, settings, log export, touch dots. */
@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    private BugSubmitHost host;
    private BSSGFloatView ball;

    @Before
    public void setUp() throws Exception {
        host = new BugSubmitHost();
        host.init();
        SGameBSHelper.toggleFloatWindow(true);
        host.pumpUntil(() -> host.overlay(BSSGFloatView.class) != null
                && host.overlay(BSSGFloatView.class).getVisibility() == View.VISIBLE, "the ball shows");
        ball = host.overlay(BSSGFloatView.class);
    }

    @After
    public void tearDown() {
        host.release();
    }

    @Test
    public void aScreenshotAsksForCaptureConsentAndReportsTheAbsentDevice() throws Exception {
        ball.findViewById(R.id.btn_screen_shot_submit).performClick();
        host.pump();
        assertTrue(host.overlays().stream().noneMatch(view -> view instanceof BSSGFloatView && view.getVisibility() == View.VISIBLE));

        Intent asked = host.answerActivity(Activity.RESULT_OK, new Intent());
        assertEquals("com.android.systemui", asked.getComponent().getPackageName());
        host.pumpUntil(() -> host.toasts.contains(host.app.getString(R.string.bssg_get_screenshot_failed)), "the failure shows");
        host.pumpUntil(() -> ball.getVisibility() == View.VISIBLE, "the ball is back");
        assertTrue(shadowOf(BSSGCoreService.bssgCoreService).getLastForegroundNotification() != null);
    }

    @Test
    public void aRecordingAsksForCaptureConsentAndReportsTheAbsentDevice() throws Exception {
        ball.findViewById(R.id.btn_video_record_submit).performClick();
        host.pump();
        host.answerActivity(Activity.RESULT_OK, new Intent());
        host.pumpUntil(() -> host.toasts.contains(host.app.getString(R.string.bssg_get_video_record_failed)), "the failure shows");
        assertEquals(R.drawable.bssg_notification, shadowOf(host.service(BSSGScreenRecordingService.class).get())
                .getLastForegroundNotification().getSmallIcon().getResId());
    }

    @Test
    public void theSettingsToggleTheTouchDotsAndExportTheLog() throws Exception {
        ball.findViewById(R.id.btn_float_view_more).performClick();
        host.pump();
        host.overlay(BSSGFloatPanelView.class).findViewById(R.id.btn_setting).performClick();
        host.pump();
        BSSGFloatSettingDialog settings = host.overlay(BSSGFloatSettingDialog.class);
        assertTrue(BSSGSPUtil.getShowGestureToggle());
        settings.findViewById(R.id.cb_show_gesture).performClick();
        assertFalse(BSSGSPUtil.getShowGestureToggle());

        settings.findViewById(R.id.tab_about).performClick();
        assertTrue(BugSubmitHost.texts(settings).contains("4.0.0.25082057"));
        settings.findViewById(R.id.btn_export_log).performClick();
        Intent[] chooser = new Intent[1];
        host.pumpUntil(() -> (chooser[0] = shadowOf(host.app).getNextStartedActivity()) != null, "the share chooser opens");
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        File[] zips = new File(BSSGDirUtil.getCacheDir(host.app)).listFiles((dir, name) -> name.endsWith(".zip"));
        assertEquals(1, zips.length);
        try (ZipFile zip = new ZipFile(zips[0])) {
            assertTrue(zip.size() > 0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void touchesOnTheGameDrawDotsOverIt() throws Exception {
        BSSGGestureMaskLayout mask = host.overlay(BSSGGestureMaskLayout.class);
        long now = SystemClock.uptimeMillis();
        host.game.getWindow().getCallback().dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 150, 0));
        Bitmap drawn = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        mask.draw(new Canvas(drawn));
        assertTrue(Integer.toHexString(drawn.getPixel(200, 150)), (drawn.getPixel(200, 150) >>> 24) > 0);
        assertEquals(0, drawn.getPixel(20, 20) >>> 24);
    }

    @Test
    public void theScreenHeightOfAGameBelowAStatusBarIsTheDisplays() {
        Point display = new Point();
        host.game.getWindowManager().getDefaultDisplay().getRealSize(display);
        host.game.getWindow().getDecorView().offsetTopAndBottom(24);
        assertEquals(display.y, BSSGUtil.getScreenHeight());
    }

    @Test
    public void theBallTheGameHidesRightAfterItComesBackStaysHidden() throws Exception {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(host.game);
        host.pump();
        instrumentation.callActivityOnStart(host.game);
        SGameBSHelper.toggleFloatWindow(false);
        host.pump();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ball.getVisibility() != View.VISIBLE);
    }

    @Test
    public void releaseGivesTheGameWindowItsOwnCallbackBackAfterAnyNumberOfStarts() throws Exception {
        // The permission dialog and the save toast start the helper again the same way.
        SGameBSHelper.doInit(host.game, false, null);
        host.pump();
        SGameBSHelper.release();
        host.pump();
        assertSame(host.game, host.game.getWindow().getCallback());
    }
}
