package com.tencent.tmgp.Common.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.tencent.tmgp.Common.Unity;
import com.tencent.tmgp.sgame.SGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** Douyin live broadcast: set-up, the account's authorisation, and a broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DouYinLiveAbilityTest {
    private SGameActivity activity;
    private String plugin;

    @Before
    public void setUp() throws Exception {
        Field isInit = DouYinLiveAbility.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        activity = Robolectric.buildActivity(SGameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        File dir = new File(activity.getFilesDir(), "douyin_dlc");
        assertTrue(dir.mkdirs());
        plugin = dir.getPath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Set-up, then the engine hands over the account's Douyin ticket on the login's request. */
    private void initAndLogIn() {
        DouYinLiveAbility.RequestInitStatus("2", plugin, "lobby");
        idle();
        DouYinLiveAbility.loginAuth(true);
        assertEquals("BootObj/DouYinLiveSys.QueryAuthLogic()", Unity.last());
        DouYinLiveAbility.updateTicketAndDyOpenid("ticket-1", "dy-open-1");
    }

    @Test
    public void setUpNeedsTheBroadcastPlugin() {
        DouYinLiveAbility.RequestInitStatus("2", "", "lobby");
        assertEquals("BootObj/DouYinLiveSys.onInitResult(NO_lobby)", Unity.last());
        DouYinLiveAbility.RequestInitStatus("2", plugin, "lobby");
        idle();
        assertEquals("BootObj/DouYinLiveSys.onInitResult(YES_lobby)", Unity.last());
        assertEquals("2", activity.GetVideoPreferencesString("DouYinDLCVersion"));
    }

    @Test
    public void accountIsAuthorisedAfterTheLogin() {
        activity.SetVideoPreferencesString("isNeedNewVersionAuth", null);
        DouYinLiveAbility.getAuthInfo("2", plugin);
        assertEquals("BootObj/DouYinLiveSys.onRespDouYinLiveAuthInfo({\"isAuthorized\":false})", Unity.last());

        initAndLogIn();
        assertEquals("false", activity.GetVideoPreferencesString("isNeedNewVersionAuth"));
        DouYinLiveAbility.getAuthInfo("2", plugin);
        assertEquals("BootObj/DouYinLiveSys.onRespDouYinLiveAuthInfo({\"isAuthorized\":true,\"nickName\":\"dy-open-1\"})",
                Unity.last());
    }

    @Test
    public void broadcastStartsOnceTheEngineAllowsItAndEnds() {
        initAndLogIn();
        DouYinLiveAbility.showLiveSettingView("2", plugin, "{\"title\":\"Ranked\"}");
        idle();
        assertEquals("BootObj/DouYinLiveSys.sendPandoraSGameLiveLivingState(living)", Unity.messages().get(Unity.messages().size() - 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("BootObj/DouYinLiveSys.onUserClickStartLive()", Unity.last());

        DouYinLiveAbility.receiveCheckCapacityResult(false, "Finish the match first");
        idle();
        assertEquals("Finish the match first", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DouYinLiveAbility.receiveCheckCapacityResult(true, "");
        idle();
        assertFalse(dialog.isShowing());
        String push = Unity.last();
        assertTrue(push, push.startsWith("BootObj/DouYinLiveSys.onLiveStartPushStream(rtmp://localhost/live/649043_dy-open-1_"));

        DouYinLiveAbility.closeDouYinLiveRoom();
        assertEquals("BootObj/DouYinLiveSys.onLiveClose()", Unity.last());
    }
}
