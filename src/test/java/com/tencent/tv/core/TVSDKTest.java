package com.tencent.tv.core;

import static com.tencent.tv.core.TvBridge.command;
import static com.tencent.tv.core.TvBridge.to;
import static com.tencent.tv.core.TvBridge.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.itop.gcloud.msdk.api.login.MSDKLogin;
import com.itop.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.tv.core.system.SystemView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** The bridge's commands that answer at once or through the engine, as the engine sends them. */
@RunWith(RobolectricTestRunner.class)
public class TVSDKTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = TvBridge.start();
    }

    @After
    public void tearDown() {
        TVSDK.releaseSDK();
    }

    @Test
    public void initNamesTheDefaultReceiverAndReleaseClearsIt() throws Exception {
        assertEquals(0, command("initSDK", "", new JSONObject().put("gameCallObjName", "Boot").put("gameCallObjMethod", "OnCmd").put("isDebug", 1)));
        assertTrue(TVSDK.INSTANCE.isDebug());
        command("sdk", "GetVersion", new JSONObject());
        assertEquals("Boot.OnCmd", unity("Version").getString("target"));

        assertEquals(0, TVSDK.sendCommand("{\"module\":\"releaseSDK\"}"));
        command("sdk", "GetVersion", new JSONObject());
        assertEquals(".", unity("Version").getString("target"));
    }

    @Test
    public void unknownModuleOrMethodIsRefused() throws Exception {
        assertEquals(2, TVSDK.sendCommand(""));
        assertEquals(3, command("camera", "Open", new JSONObject()));
        assertEquals(4, command("sdk", "GetName", new JSONObject()));
        assertEquals(4, command("log", "Rotate", new JSONObject().put("a", 1)));
        assertEquals(3, command("galileo", "Nothing", new JSONObject()));
        JSONObject result = new JSONObject(TVSDK.sendCommandForResult("{\"module\":\"log\",\"method\":\"PrintLog\",\"data\":{}}"));
        assertEquals(3, result.getJSONObject("data").getInt("statusCode"));
        assertEquals("no Api impl", result.getJSONObject("data").getString("errorMsg"));
    }

    @Test
    public void midasPayFillsTheRequestFromTheLoginAndAnswersUnpaid() throws Exception {
        MSDKLoginRet login = MSDKLogin.getLoginRet();
        login.openID = "msdk-open";
        login.channel = "QQ";
        login.pf = "desktop_m_qq";
        login.pfKey = "pfkey";
        login.channelInfo = "{\"pay_token\":\"pt\"}";
        try {
            JSONObject data = to("Pay").put("zoneId", "1").put("offerId", "1450").put("payNum", 60).put("paySign", "sig-7");
            assertEquals(0, command("midasPay", "", data));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("launchPay release APMidasGameRequest{openId=msdk-open, offerId=1450, zoneId=1, pf=desktop_m_qq-tv,"
                    + " sessionType=kp_actoken, sessionId=openid, acctType=common, saveValue=60, isCanChange=false, reserv=null}",
                    ShadowLog.getLogsForTag("Midas").get(0).msg);
            JSONObject result = unity("MidasPayResult");
            assertEquals("Pay.OnPay", result.getString("target"));
            assertEquals(2, result.getJSONObject("data").getInt("resultCode"));
            assertEquals("sig-7", result.getJSONObject("data").getString("paySign"));
        } finally {
            login.openID = login.channel = login.pf = login.pfKey = login.channelInfo = null;
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void deviceReportsTheRealScreenSize() throws Exception {
        assertEquals(0, command("device", "", to("Dev")));
        JSONObject data = unity("DeviceInfoResult").getJSONObject("data");
        assertEquals(960, data.getInt("deviceWidth"));
        assertEquals(540, data.getInt("deviceHeight"));
    }

    @Test
    public void sdkVersion() throws Exception {
        assertEquals(0, command("sdk", "GetVersion", to("Ver")));
        JSONObject version = unity("Version");
        assertEquals("Ver.OnVer", version.getString("target"));
        assertEquals("111.2.1.20", version.getJSONObject("data").getString("version"));
    }

    @Test
    public void keyboardObserverReportsShowAndHide() throws Exception {
        assertEquals(0, command("keyboard", "AddKeyboardObserver", to("Key")));
        View root = game.getWindow().getDecorView().getRootView();
        // The window's visible frame is the display's: a keyboard leaves the display short of the root.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(root.getHeight() - 300);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        JSONObject shown = unity("KeyboardShow");
        assertEquals("Key.OnKey", shown.getString("target"));
        assertEquals(300, shown.getJSONObject("data").getInt("keyboardHeight"));

        display.setHeight(root.getHeight());
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, unity("KeyboardHidden").getJSONObject("data").getInt("keyboardHeight"));

        assertEquals(0, command("keyboard", "RemoveKeyboardObserver", new JSONObject()));
        ShadowLog.clear();
        display.setHeight(root.getHeight() - 300);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertNull(unity("KeyboardShow"));
    }

    @Test
    public void volumeAndBrightnessWithTheOverlay() throws Exception {
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(0, command("systemSet", "SetVolume", new JSONObject().put("volume", 60).put("showView", 1)));
        assertEquals(60 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        SystemView overlay = game.getWindow().getDecorView().findViewWithTag("tvSystemSetView");
        assertEquals(60, ((ProgressBar) overlay.findViewById(R.id.pb)).getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(overlay.getParent());

        command("systemSet", "GetVolume", to("Sys"));
        assertEquals(100 * (60 * max / 100) / max, unity("Volume").getJSONObject("data").getInt("volume"));

        assertEquals(0, command("systemSet", "SetWindowLight", new JSONObject().put("light", 40)));
        assertEquals(0.4f, game.getWindow().getAttributes().screenBrightness, 0.001f);
        command("systemSet", "GetWindowLight", to("Sys"));
        assertEquals(40, unity("WindowLight").getJSONObject("data").getInt("light"));
    }

    @Test
    public void calendarInsertAndNotificationPermission() throws Exception {
        assertEquals(0, TVSDK.calendarEvent("checkNotificationPermission", null));
        shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals(7, TVSDK.calendarEvent("checkNotificationPermission", null));

        assertEquals(0, TVSDK.calendarEvent("AddCalendar", "{\"matchTime\":\"1700000000000\",\"title\":\"Final\"}"));
        Intent insert = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("content://com.android.calendar/events", insert.getDataString());
        assertEquals("Final", insert.getStringExtra("title"));
        assertEquals(1700000000000L + 2 * 60 * 60 * 1000, insert.getLongExtra("endTime", 0));
        assertEquals(5, TVSDK.calendarEvent("AddCalendar", "{\"title\":\"Final\"}"));
        assertEquals(4, TVSDK.calendarEvent("MoveCalendar", "{}"));
    }

    @Test
    public void beaconReport() {
        assertEquals(0, TVSDK.report("tv-key", "tv_match_end", true, "{\"kills\":3,\"hero\":\"a\"}"));
        assertEquals(2, TVSDK.report("tv-key", "", "{}"));
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Beacon");
        assertEquals(1, events.size());
        assertEquals("report tv-key tv_match_end {hero=a, kills=3} REALTIME", events.get(0).msg);
    }
}
