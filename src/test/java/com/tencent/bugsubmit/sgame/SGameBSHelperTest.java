package com.tencent.bugsubmit.sgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tencent.bugsubmit.sgame.core.BSSGConfigManager;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGFloatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void initWithoutAConfigStartsTheHelper() throws Exception {
        // A new game process, where no config has been taken.
        BSSGConfigManager.Companion.setInited(false);
        SGameBSHelper.init(host, host.root.getPath(), host.gameInfo.getPath(), host.reportInfo.getPath());
        host.pumpUntil(() -> BSSGCoreService.bssgCoreService != null
                && BSSGCoreService.getFloatViewManager().inited.get(), "the helper's core service is up");
    }
}
