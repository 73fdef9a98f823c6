package com.tencent.tmes.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.itop.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tga.livesdk.TGAPluginManager;
import com.tencent.tga.standin.ZalvetraServer;
import com.tencent.tmes.mix.base.Constants;
import com.tencent.tmes.mix.base.Globals;
import com.tencent.tmes.mix.base.VideoMixMgr;
import com.tencent.tmes.mix.base.VideoMixView;
import com.tencent.tmes.mix.http.MD5Util;
import com.tencent.tmes.mix.utils.MidasUtil;
import com.tencent.tmes.mix.webview.MsdkUtils;
import com.tencent.tmes.mix.webview.TMESJSReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * The live-stream overlay as the engine drives it (VideoMixMgr), with its config and channel
 * servers on the loopback ZalvetraServer.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMixMgrTest {
    private static final String INIT = "{\"appid\":\"app1\",\"gameUid\":\"uid1\",\"openid\":\"open1\",\"areaid\":\"3\","
            + "\"partition\":\"4032\",\"area\":\"4\",\"nickName\":\"a b\"}";
    private static final String START = "{\"sourceType\":\"1001\",\"viewLeft\":10,\"viewTop\":20,\"viewWidth\":300,\"viewHeight\":200}";

    private ZalvetraServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    private VideoMixMgr mgr;

    @Before
    public void setUp() throws Exception {
        server = ZalvetraServer.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        Constants.HTTP_DOMAIN = server.host();
        Globals.setGameConfig(null);
        server.config.put("quanmin_live_switch", "1");
        server.config.put("quanmin_live_web_launch", "1");
        server.config.put("quanmin_live_url", server.url("/live/index.html"));
        server.channels = new JSONArray("[{\"channel_type\":\"1\",\"room_list\":[{\"sourceid\":7,"
                + "\"running_match\":{\"match_id\":\"m1\",\"host_team_name\":\"A\"}}]}]");
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        mgr = VideoMixMgr.getInstance();
        mgr.setActivity(activity);
        MSDKLogin.getLoginRet().openID = "o1";
        MSDKLogin.getLoginRet().channel = "QQ";
        MSDKLogin.getLoginRet().token = "paytoken";
        MSDKLogin.getLoginRet().pf = "pf1";
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
        MSDKLogin.getLoginRet().openID = null;
        MSDKLogin.getLoginRet().channel = null;
        MSDKLogin.getLoginRet().token = null;
        MSDKLogin.getLoginRet().pf = null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static boolean unityGot(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void initWithConfig() throws InterruptedException {
        assertEquals(0, mgr.init(INIT));
        await(() -> server.count("/app/zalvetra/getZalvetraChannelList") == 1 && unityGot("notifyTeamInfoChanged"));
    }

    private WebView startOverlay() throws Exception {
        assertEquals(0, mgr.start(START));
        await(() -> overlay() != null && overlay().getChildCount() == 1);
        WebView webView = (WebView) overlay().getChildAt(0);
        await(() -> lastScript(webView) != null);
        return webView;
    }

    private VideoMixView overlay() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof VideoMixView) {
                return (VideoMixView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static ShadowWebView system(WebView webView) {
        return shadowOf((android.webkit.WebView) webView.getChildAt(0));
    }

    private static String lastScript(WebView webView) {
        return system(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void initFetchesConfigAndChannelsAndTellsUnityTheMatch() throws Exception {
        initWithConfig();
        assertTrue(unityGot("UnitySendMessage VideoMixMgr.initCallback(0)"));
        assertTrue(unityGot("VideoMixMgr.notifyTeamInfoChanged({\"data\":{\"match_id\":\"m1\",\"host_team_name\":\"A\"},\"result\":\"0\"})"));
        assertEquals("7", Constants.sourceId);
        assertEquals(server.url("/live/index.html"), Globals.getGlobalConfigSafe().quanminLiveUrl);
        ZalvetraServer.Request cfg = server.last("/app/zalvetra/getZalvetraCfg");
        JSONObject body = new JSONObject(cfg.body);
        assertEquals("[\"quanmin_live_switch\",\"quanmin_live_web_launch\",\"quanmin_live_url\"]", body.getJSONArray("config_key").toString());
        // the signed query: token = md5(md5(body + key) + uid + seq)
        String seq = cfg.query.get("seq");
        assertEquals(MD5Util.md5(MD5Util.md5(cfg.body + "HTTP_TOKEN_KEY_PLACEHOLDER") + "uid1" + seq), cfg.query.get("token"));
        assertEquals("app1", cfg.query.get("appid"));
        assertEquals("uid1", new JSONObject(server.last("/app/zalvetra/getZalvetraChannelList").body).getString("gameid"));
    }

    @Test
    public void availabilityAndStartRefusalCodes() throws Exception {
        assertEquals(-1, mgr.available("{\"sourceType\":\"1001\"}"));
        initWithConfig();
        assertEquals(0, mgr.available("{\"sourceType\":\"1001\"}"));
        assertTrue(unityGot("VideoMixMgr.availableCallback(0)"));
        Globals.getGlobalConfigSafe().quanminLiveUrl = "";
        assertEquals(18, mgr.start(START));
        Globals.getGlobalConfigSafe().quanminLiveSwitchOpen = false;
        assertEquals(17, mgr.start(START));
        assertTrue(unityGot("VideoMixMgr.startCallback(17)"));
        Globals.getGlobalConfigSafe().quanminLiveSwitchOpen = true;
        Globals.getGlobalConfigSafe().quanminLiveUrl = server.url("/live/index.html");
        assertEquals(19, mgr.start("{\"sourceType\":\"1001\",\"viewLeft\":10,\"viewTop\":20,\"viewWidth\":0,\"viewHeight\":200}"));
        assertEquals(8, mgr.start("{\"sourceType\":\"1002\",\"viewWidth\":300,\"viewHeight\":200}"));
        assertEquals(5, mgr.start("{sourceType"));
        assertEquals(3, mgr.start(""));
        assertEquals(null, overlay());
    }

    @Test
    public void availabilityIsCheckedAgainAfterAnUnsupportedSource() throws Exception {
        initWithConfig();
        assertEquals(8, mgr.available("{\"sourceType\":\"1002\"}"));
        assertEquals(0, mgr.available("{\"sourceType\":\"1001\"}"));
    }

    @Test
    public void startWithoutInitIsRefusedEachTime() {
        Globals.getGlobalConfigSafe().quanminLiveSwitchOpen = true;
        Globals.getGlobalConfigSafe().quanminLiveUrl = server.url("/live/index.html");
        assertEquals(-1, mgr.start(START));
        assertEquals(-1, mgr.start(START));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, overlay());
        // an init with the activity, so that its end releases the manager
        mgr.init(INIT);
    }

    @Test
    public void initWithoutActivityAnswers402() {
        mgr.setActivity(null);
        Activity current = com.unity3d.player.UnityPlayer.currentActivity;
        com.unity3d.player.UnityPlayer.currentActivity = null;
        try {
            assertEquals(402, mgr.init(INIT));
            assertEquals(402, mgr.available("{\"sourceType\":\"1001\"}"));
        } finally {
            com.unity3d.player.UnityPlayer.currentActivity = current;
            mgr.setActivity(activity);
            // an init with the activity, so that its end releases the manager
            mgr.init(INIT);
        }
    }

    @Test
    public void startShowsTheSignedLivePageAtTheGivenPlace() throws Exception {
        initWithConfig();
        WebView webView = startOverlay();
        assertTrue(unityGot("VideoMixMgr.startCallback(0)"));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        String url = webView.getUrl();
        assertTrue(url, url.startsWith(server.url("/live/index.html?")));
        assertTrue(url, url.contains("openid=o1&channel=QQ&msdkEncodeParam="));
        assertTrue(url, url.contains("&sourceid=7&platid=1&partition=4032&version=60008198&area=4&userid=uid1&nickname=a%20b&pf=pf1&midas_token=paytoken"));
        // the page has loaded: the page is told to start
        assertEquals("javascript:nativeStart()", lastScript(webView));
        assertTrue(server.count("/live/index.html") == 1);
    }

    @Test
    public void stopAndExitTellThePageAndRemoveTheOverlay() throws Exception {
        initWithConfig();
        WebView webView = startOverlay();
        assertEquals(0, mgr.stop());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:nativeStop()", lastScript(webView));
        assertTrue(unityGot("VideoMixMgr.stopCallback(0)"));
        ShadowWebView page = system(webView);
        assertEquals(0, mgr.exit());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:nativeExit()", page.getLastEvaluatedJavascript());
        assertEquals(null, overlay());
        assertTrue(unityGot("VideoMixMgr.exitCallback(0)"));
        // the Unity Activity's end releases the manager
        controller.pause().stop().destroy();
        assertNotSame(mgr, VideoMixMgr.getInstance());
        controller = Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void nativeLaunchShowsTheLivePageInsteadOfAnEmptyOverlay() throws Exception {
        server.config.put("quanmin_live_web_launch", "0");
        initWithConfig();
        assertEquals(false, Globals.getGlobalConfigSafe().quanminLiveWebLaunch);
        WebView webView = startOverlay();
        assertEquals("javascript:nativeStart()", lastScript(webView));
    }

    @Test
    public void pageBridgeAnswersThePage() throws Exception {
        initWithConfig();
        WebView webView = startOverlay();
        TMESJSReceiver receiver = (TMESJSReceiver) system(webView).getJavascriptInterface("TMESJSReceiver");

        receiver.callNativeEvent("{\"event\":\"getTVInfo\",\"callbackFun\":\"onTV\"}");
        await(() -> lastScript(webView).startsWith("javascript:onTV("));
        assertEquals("javascript:onTV(" + server.channels + ")", lastScript(webView));

        receiver.callNativeEvent("{\"event\":\"scalePlayer\",\"type\":1,\"callbackFun\":\"onScale\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onScale()", lastScript(webView));
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
        receiver.callNativeEvent("{\"event\":\"scalePlayer\",\"type\":2,\"callbackFun\":\"onScale\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, webView.getLayoutParams().width);

        receiver.callNativeEvent("{\"event\":\"getScreenSize\",\"callbackFun\":\"onSize\"}");
        shadowOf(Looper.getMainLooper()).idle();
        View parent = (View) webView.getParent();
        float density = activity.getResources().getDisplayMetrics().density;
        int width = parent.getWidth() > 0 ? parent.getWidth() : com.tencent.tmes.mix.utils.DeviceUtils.getScreenWidth(activity);
        int height = parent.getHeight() > 0 ? parent.getHeight() : com.tencent.tmes.mix.utils.DeviceUtils.getScreenHeight(activity);
        assertEquals("javascript:onSize({\"width\":\"" + (int) (width / density + 0.5f) + "\",\"height\":\""
                + (int) (height / density + 0.5f) + "\"})", lastScript(webView));

        receiver.callNativeEvent("{\"event\":\"notifyTeamInfoChanged\",\"data\":{\"has_cheer\":true,\"match_time\":\"1700000000\"}}");
        assertTrue(unityGot("VideoMixMgr.notifyTeamInfoChanged({\"data\":{\"has_cheer\":1,\"match_time\":1700000000},\"result\":\"0\"})"));
    }

    @Test
    public void signedUrlAndPaymentTokenComeFromTheLoginRecord() throws Exception {
        MidasUtil.MidasInfo qq = MidasUtil.getMidasInfo();
        assertEquals("o1", qq.getOpenid());
        assertEquals("paytoken", qq.getMidas_token());
        assertEquals("pf1", qq.getPf());
        MSDKLogin.getLoginRet().channel = "WeChat";
        MSDKLogin.getLoginRet().token = "wxtoken";
        assertEquals("wxtoken", MidasUtil.getMidasInfo().getMidas_token());
        MSDKLogin.getLoginRet().channel = "Guest";
        assertEquals("", MidasUtil.getMidasInfo().getMidas_token());

        mgr.init(INIT);
        Globals.getGameBeanSafe().msdkEncodeParams = "&encode=2";
        Globals.getGameBeanSafe().midasToken = "gametoken";
        String url = MsdkUtils.getMSDKUrl("https://live.example/page");
        assertTrue(url, url.startsWith("https://live.example/page?&encode=2&sourceid="));
        assertTrue(url, url.endsWith("&pf=pf1&midas_token=gametoken"));
    }

    @Test
    public void tgaSendCommandDrivesTheMixVideo() throws Exception {
        assertEquals(0L, TGAPluginManager.sendCommand("init", INIT));
        await(() -> unityGot("notifyTeamInfoChanged"));
        assertEquals(0L, TGAPluginManager.sendCommand("available", "{\"sourceType\":\"1001\"}"));
        assertEquals(-1L, TGAPluginManager.sendCommand("open", "{}"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        assertTrue(logs.get(logs.size() - 1).msg.contains("availableCallback(0)"));
    }
}
