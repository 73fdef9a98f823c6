package com.tencent.bugsubmit.sgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.ui.dialog.BSSGPermissionInitialDialog;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGFloatView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** Before the player allows the overlay and the permissions, the helper asks for them first. */
@RunWith(RobolectricTestRunner.class)
public class PermissionOnboardingTest {
    private BugSubmitHost host;

    @After
    public void tearDown() {
        host.release();
    }

    private BSSGPermissionInitialDialog dialog() {
        ViewGroup decor = (ViewGroup) host.game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof BSSGPermissionInitialDialog) {
                return (BSSGPermissionInitialDialog) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theBallShowsOnceTheOverlayAndThePermissionsAreAllowed() throws Exception {
        host = new BugSubmitHost(false);
        SGameBSHelper.init(host, host.root.getPath(), host.gameInfo.getPath(), host.reportInfo.getPath(), host.config());
        host.pump();
        assertNull(BSSGCoreService.bssgCoreService);

        SGameBSHelper.toggleFloatWindow(true);
        host.pump();
        BSSGPermissionInitialDialog dialog = dialog();
        dialog.findViewById(R.id.btn_float_window_permission).performClick();
        ShadowSettings.setCanDrawOverlays(true);
        Intent asked = host.answerActivity(Activity.RESULT_OK, new Intent());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals(host.app.getString(R.string.bssg_permission_opened),
                ((TextView) dialog.findViewById(R.id.btn_float_window_permission)).getText().toString());

        dialog.findViewById(R.id.btn_storage_audio_record_permission).performClick();
        shadowOf(host.app).grantPermissions(BugSubmitHost.PERMISSIONS);
        String[] names = {android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_MEDIA_IMAGES};
        host.answerActivity(Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));

        assertNull(dialog());
        host.pumpUntil(() -> host.overlay(BSSGFloatView.class) != null
                && host.overlay(BSSGFloatView.class).getVisibility() == View.VISIBLE, "the ball shows");
        assertTrue(BSSGCoreService.getFloatViewManager().inited.get());
    }
}
