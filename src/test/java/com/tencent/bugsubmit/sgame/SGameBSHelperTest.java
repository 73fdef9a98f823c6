package com.tencent.bugsubmit.sgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.bugsubmit.sgame.core.BSSGConfigManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGFloatView;
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil;
import com.tencent.bugsubmit.sgame.util.BSSGLog;

import org.junit.After;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The engine's entry points: init, show and hide the ball, release. */
@RunWith(RobolectricTestRunner.class)
public class SGameBSHelperTest {
    private BugSubmitHost host;

    @Before
    public void setUp() throws Exception {
        host = new BugSubmitHost();
    }

    @After
    public void tearDown() {
        host.release();
    }

    @Test
    public void initStartsTheHelperAndTheBallShowsAndHides() throws Exception {
        host.init();
        SGameBSHelper.toggleFloatWindow(true);
        host.pumpUntil(() -> host.overlay(BSSGFloatView.class) != null
                && host.overlay(BSSGFloatView.class).getVisibility() == View.VISIBLE, "the ball shows");
        assertTrue(host.tracker.requests.contains("POST /workspaces/users"));
        assertTrue(host.tracker.requests.contains("GET /bugs/get_fields_info"));

        SGameBSHelper.toggleFloatWindow(false);
        host.pumpUntil(() -> host.overlay(BSSGFloatView.class).getVisibility() != View.VISIBLE, "the ball hides");
    }

    @Test
    public void theHelperLogsToAFileOfTheDay() throws Exception {
        host.init();
        File[] logs = new File(BSSGDirUtil.getLogDir(host.app)).listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName(), logs[0].getName().matches("com\\.tencent\\.tmgp\\.sgame\\.\\d{4}-\\d{2}-\\d{2}\\.txt"));
        host.pumpUntil(() -> {
            try {
                return new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("提单助手初始化完成");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }, "the start is in the log");
    }

    @Test
    public void theLogIsSharedAsAContentUri() throws Exception {
        host.init();
        File log = new File(BSSGDirUtil.getLogDir(host.app)).listFiles()[0];
        BSSGLog.shareLogFile(host.game);
        Intent chooser = shadowOf(host.game).getNextStartedActivity();
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals(log.getName(), shared.getLastPathSegment());
    }

    @Test
    public void sharingTheLogBeforeItsFileIsKnownSharesNothing() throws Exception {
        // A new game process, where the log's async init has not run yet.
        java.lang.reflect.Field dir = BSSGLog.class.getDeclaredField("LOG_DIRECTORY_NAME");
        dir.setAccessible(true);
        dir.set(null, null);
        BSSGLog.shareLogFile(host.game);
        assertNull(shadowOf(host.game).getNextStartedActivity());
    }

    @Test
    public void theLogHoldsNotTheTrackerSecretOfTheConfig() throws Exception {
        // A new game process, where no config has been taken.
        BSSGConfigManager.Companion.setInited(false);
        host.init();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.contains("bot:s3cret")));
    }

    @Test
    public void initWithoutAConfigStartsTheHelper() throws Exception {
        // A new game process, where no config has been taken.
        BSSGConfigManager.Companion.setInited(false);
        SGameBSHelper.init(host, host.root.getPath(), host.gameInfo.getPath(), host.reportInfo.getPath());
        host.pumpUntil(() -> BSSGCoreService.bssgCoreService != null
                && BSSGCoreService.getFloatViewManager().inited.get(), "the helper's core service is up");
    }
}
