package com.tencent.tga.livesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.loopj.android.tgahttp.Configs.Configs;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.qimei.sdk.Qimei;
import com.tencent.tga.livesdk.service.plugin.PluginProcessService;
import com.tencent.tga.livesdk.service.plugin.PpsController;
import com.tencent.tga.livesdk.uitl.MD5;
import com.tencent.tga.livesdk.uitl.NoDoubleClickUtils;
import com.tencent.tga.livesdk.uitl.UnityMsdkShareUtils;
import com.tencent.tga.standin.ZalvetraServer;
import com.tencent.tmes.mix.http.MD5Util;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * The TGA live-TV plugin as the engine drives it (TGAPluginManager), with its config, popup and
 * report servers on the loopback ZalvetraServer and the bundled placeholder plugin APK.
 */
@RunWith(RobolectricTestRunner.class)
public class TGAPluginManagerTest {
    private static final String CFG = "/app/zalvetra/getZalvetraCfg";
    private static final String POPUP = "/app/zalvetra/getZalvetraPopupAutomatedWindow";
    private static final String PLUGIN_START = "start com.tencent.tga.plugin/com.tencent.tga.plugin.MainActivity";
    private static int sInits;

    private ZalvetraServer server;
    private Application app;
    private Activity activity;
    private String init;

    @Before
    public void setUp() throws Exception {
        server = ZalvetraServer.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
        System.setProperty(TGAPluginTool.PROPERTY_TEST_IP, server.host());
        Configs.isProcess = false;
        Configs.ENVIRONMENT = Configs.ENVIRONMENT_TEST;
        server.config.put("tv_switch", "1");
        server.config.put("automated_window_switch", "1");
        server.config.put("automated_window_sourceid", "s9");
        server.config.put("android_qimei_switch", "1");
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        NoDoubleClickUtils.initLastClickTime();
        // every init differs, since the same JSON twice is refused
        init = "{\"openid\":\"o1\",\"gameUid\":\"u1\",\"areaid\":\"3\",\"accountType\":\"1\",\"appid\":\"app1\","
                + "\"gameVer\":\"9.1\",\"gameObjName\":\"TVObj\",\"gameMethod\":\"OnTV\",\"n\":" + (++sInits) + "}";
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(TGAPluginTool.PROPERTY_TEST_IP);
        Configs.isProcess = false;
        Configs.ENVIRONMENT = Configs.ENVIRONMENT_NORMAL;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static String logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return item.msg;
            }
        }
        return null;
    }

    /** Init, until the plugin is loaded and the popup window has answered. */
    private void initReady() throws InterruptedException {
        TGAPluginManager.init(init);
        await(() -> server.count(POPUP) == 1 && logged("Beacon", "func_position=init_load_plugin") != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String configAnswer(String configKeys) {
        return "{\"result\":0,\"config_key\":" + configKeys + "}";
    }

    @Test
    public void initFetchesConfigCopiesAndLoadsThePlugin() throws Exception {
        initReady();
        assertTrue(TGAPluginManager.available());
        assertTrue(TGAPluginManager.available(2));
        // the signed config request
        ZalvetraServer.Request cfg = server.last(CFG);
        JSONObject body = new JSONObject(cfg.body);
        assertEquals(56, body.getJSONArray("config_key").length());
        assertEquals("u1", body.getString("uid"));
        assertEquals("1", body.getString("account_type"));
        assertEquals(MD5Util.md5(MD5Util.md5(cfg.body + SgameConfig.HTTP_KEY) + "u1" + cfg.query.get("seq")), cfg.query.get("token"));
        assertEquals("6", cfg.query.get("client_type"));
        assertEquals("o1", cfg.query.get("openid"));
        assertEquals("3", cfg.query.get("area_id"));
        // the copied APK, its MD5 kept and sent with the popup request
        File apk = new File(app.getDir("tga_plugin", Context.MODE_PRIVATE), "baseApk.apk");
        String md5 = MD5.bufferToString(MD5.digest(apk));
        assertEquals(md5, app.getSharedPreferences("tga_plugin_apk", Context.MODE_PRIVATE).getString("apk_md5", null));
        JSONObject popup = new JSONObject(server.last(POPUP).body);
        assertEquals(md5, popup.getString("plugin_md5"));
        assertEquals("1", popup.getString("plugin_ver"));
        assertEquals("s9", popup.getString("config_sourceid"));
        assertEquals("9.1", popup.getString("game_ver"));
        // monitoring, and the Qimei id handed to the plugin's Beacon
        assertNotNull(logged("Beacon", "report YOUR_NEW_TGA_BEACON_APP_KEY wzrytv_popup_start_monitor {func_position=init_native_start, openid=o1, reason=null, result=success, version=base}"));
        assertNotNull(logged("Beacon", "func_position=init_request_config"));
        Qimei qimei = BeaconReport.getInstance().getQimei("key");
        assertNotNull(logged("Beacon", "start YOUR_BEACON_APP_KEY androidID=o1"));
        assertTrue(logged("Beacon", "start YOUR_BEACON_APP_KEY").endsWith("qimei=" + qimei.getQimei16() + "_" + qimei.getQimei36()));
    }

    @Test
    public void theSameInitTwiceIsRefused() throws Exception {
        initReady();
        TGAPluginManager.init(init);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.count(CFG));
    }

    @Test
    public void firePluginStartsItWithTheGameData() throws Exception {
        TGAPluginManager.initHeroInfo("[[105,1],[7,2]]");
        initReady();
        assertEquals("[105,7]", new JSONObject(server.last(POPUP).body).getJSONArray("hero_id_list").toString());
        TGAPluginManager.initSimulateBattle("{\"x\":1}");
        TGAPluginManager.updateStartParams("{\"p\":2}");
        TGAPluginManager.initFriendShip("[3]");
        assertTrue(TGAPluginManager.firePlugin("{\"room\":1}", 1));
        await(() -> logged("DLPlugin", PLUGIN_START) != null);
        String start = logged("DLPlugin", PLUGIN_START);
        assertTrue(start, start.contains("friend_ship=[3], hero_info=[[105,1],[7,2]]"));
        assertTrue(start, start.contains("pop_window={\"result\":0,\"sourceid\":\"s9\",\"hero_id_list\":[105,7]}, position=1, simulate_battle={\"x\":1}, start_params={\"p\":2}, token={\"room\":1}"));
        assertNotNull(logged("Unity", "UnitySendMessage TVObj.OnTV({\"type\":21})"));
    }

    @Test
    public void firePluginThatIsSwitchedOffAnswers14() throws Exception {
        server.config.put("tv_switch", "0");
        TGAPluginManager.init(init);
        await(() -> logged("Beacon", "reason=tv_switch off") != null);
        assertFalse(TGAPluginManager.available());
        assertFalse(TGAPluginManager.firePlugin("{}", 1));
        assertNotNull(logged("Unity", "UnitySendMessage TVObj.OnTV({\"type\":14})"));
    }

    @Test
    public void pluginApkWhoseMd5DoesNotMatchIsNotLoaded() throws Exception {
        server.config.put("update_cfg", new JSONObject("{\"plugin_ver\":\"1\",\"plugin_md5\":\"0123456789abcdef0123456789abcdef\"}"));
        TGAPluginManager.init(init);
        await(() -> logged("Beacon", "reason=apk md5 not match") != null);
        assertFalse(TGAPluginManager.available());
        assertEquals(0, server.count(POPUP));
        assertFalse(TGAPluginManager.firePlugin("{}", 1));
    }

    @Test
    public void pluginProcessModeRunsThePluginThroughTheService() throws Exception {
        server.config.put("android_process_switch", "1");
        Intent intent = new Intent(app, PluginProcessService.class);
        IBinder binder = Robolectric.setupService(PluginProcessService.class).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, PluginProcessService.class), binder);
        TGAPluginManager.init(init);
        await(() -> Configs.isProcess && TGAPluginManager.available() && server.count(POPUP) == 1);
        shadowOf(Looper.getMainLooper()).idle();
        TGAPluginManager.initFriendShip("[4]");
        assertTrue(TGAPluginManager.firePlugin("{\"room\":2}", 1));
        await(() -> logged("DLPlugin", "token={\"room\":2}") != null);
        assertTrue(logged("DLPlugin", PLUGIN_START).contains("friend_ship=[4]"));
    }

    @Test
    public void pluginProcessServiceAnswersEachBinderCode() throws Exception {
        PpsController controller = PluginProcessService.wrapBinder(
                Robolectric.setupService(PluginProcessService.class).onBind(new Intent(app, PluginProcessService.class)));
        controller.init(init, configAnswer("{\"tv_switch\":0}"));
        assertFalse(controller.available(1));
        try {
            controller.firePlugin("{}", 1);
            fail();
        } catch (RemoteException e) {
            assertEquals("plugin is not available", e.getMessage());
        }
        controller.init(init, configAnswer("{\"tv_switch\":1}"));
        assertTrue(controller.available(1));
        assertTrue(controller.initSimulateBattle("{\"s\":1}"));
        assertTrue(controller.updateStartParams("{\"p\":1}"));
        assertTrue(controller.initFriendShip("[1]"));
        assertTrue(controller.initHeroInfo("[[1,1]]"));
        assertTrue(controller.callPluginMidasBack("{\"ret\":0}"));
        assertTrue(controller.callPluginMidasPayForRecommendGoodsBack("{\"ret\":1}"));
        assertNotNull(logged("TGA_TGAPluginManagerUtil", "callPluginMidasPayForRecommendGoodsBack {\"ret\":1}"));
        // the mended popup call reaches its own handler
        Robolectric.setupService(PluginProcessService.class).callPluginShowPopSm("{\"sm\":1}");
        assertNotNull(logged("TGA_TGAPluginManagerUtil", "callPluginShowPopSm {\"sm\":1}"));
        await(() -> logged("Beacon", "func_position=init_load_plugin, openid=o1, reason=null, result=success") != null);
        controller.firePlugin("{\"room\":3}", 1);
        assertTrue(logged("DLPlugin", "token={\"room\":3}").contains("simulate_battle={\"s\":1}"));
    }

    @Test
    public void aFireBeforeTheInstallEndsIsReplayed() throws Exception {
        TGAPluginManagerUtil.init(init, configAnswer("{\"tv_switch\":1,\"automated_window_switch\":1}"), app);
        assertTrue(TGAPluginManager.firePlugin("{\"room\":5}", 1));
        assertNotNull(logged("Beacon", "func_position=fire_plugin_restore_save"));
        assertEquals(null, logged("DLPlugin", "start"));
        await(() -> logged("DLPlugin", "token={\"room\":5}") != null);
        assertNotNull(logged("Beacon", "func_position=fire_plugin_restore_complete"));
    }

    @Test
    public void aFailedConfigRequestIsReported() throws Exception {
        server.configStatus = 500;
        TGAPluginManager.init(init);
        await(() -> server.reports.size() == 1 && logged("Beacon", "reason=rsp is null") != null);
        JSONObject report = server.reports.get(0);
        assertEquals("req_update_fail", report.getString("key"));
        assertEquals("{\"openid\":\"o1\",\"code\":\"2\"}", report.getString("value"));
        ZalvetraServer.Request sent = server.last("/app/tgatv_api/dataReport");
        assertEquals(MD5Util.md5(MD5Util.md5(sent.body + Configs.HTTP_KEY_NEW) + "u1" + sent.query.get("seq")), sent.query.get("token"));
        assertEquals("u1", sent.query.get("uid"));
    }

    @Test
    public void anInitWhoseConfigRequestFailedCanBeRetried() throws Exception {
        server.configStatus = 500;
        TGAPluginManager.init(init);
        await(() -> logged("Beacon", "reason=rsp is null") != null);
        server.configStatus = 200;
        initReady();
        assertEquals(2, server.count(CFG));
        assertTrue(TGAPluginManager.available());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoShareWhoseFileIsMissingSendsNothing() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        UnityMsdkShareUtils.doShare(activity, "{\"share_type\":2,\"wxAppid\":\"wx1\",\"bitmap_path\":\""
                + new File(app.getCacheDir(), "missing.png").getPath() + "\"}", new byte[]{1});
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareGoesToWeChatOrThroughMsdk() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        UnityMsdkShareUtils.doShare(activity, "{\"share_type\":1,\"wxAppid\":\"wx1\",\"title\":\"T\"}", new byte[]{1});
        Intent miniProgram = shadowOf(activity).getNextStartedActivity();
        assertEquals("YOUR_MINI_PROGRAM_ID", miniProgram.getStringExtra("_wxminiprogram_username"));
        assertEquals("T", miniProgram.getStringExtra("_wxobject_title"));
        assertEquals("wx1", miniProgram.getStringExtra("_wxapi_appid"));

        File png = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UnityMsdkShareUtils.doShare(activity, "{\"share_type\":2,\"wxAppid\":\"wx1\",\"scene\":1,\"openid\":\"o1\",\"bitmap_path\":\""
                + png.getPath() + "\"}", new byte[]{1});
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, image.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertNotNull(image.getByteArrayExtra("_wximageobject_imageData"));

        UnityMsdkShareUtils.doShare(activity, "{\"share_type\":3,\"scene_type\":1,\"imgFilePath\":\"/a.png\"}", null);
        UnityMsdkShareUtils.doShare(activity, "{\"share_type\":4,\"title\":\"t\",\"desc\":\"d\",\"url\":\"u\",\"imgUrl\":\"i\",\"imgUrlLen\":1}", null);
        UnityMsdkShareUtils.doShare(activity, "{\"share_type\":5,\"summary\":\"s\",\"videoPath\":\"/v.mp4\"}", null);
        UnityMsdkShareUtils.doShare(activity, "{\"share_type\":6,\"scene_type\":1,\"title\":\"t\",\"filePath\":\"/v.mp4\"}", null);
        UnityMsdkShareUtils.doShare(activity, "{\"share_type\":7,\"title\":\"t\",\"miniProgramAppid\":\"m1\",\"miniProgramPath\":\"/p\"}", null);
        assertNotNull(logged("WGPlatform", "WGSendToQQWithPhoto [QQScene_QZone, /a.png]"));
        assertNotNull(logged("WGPlatform", "WGSendToQQ [QQScene_Session, t, d, u, i, 1, , ]"));
        assertNotNull(logged("WGPlatform", "WGSendToQQWithVideo [s, /v.mp4]"));
        assertNotNull(logged("WGPlatform", "WGSendToWeixinWithVideo [WechatScene_Timeline, t, , /v.mp4, , , ]"));
        assertNotNull(logged("WGPlatform", "WGSendToQQWithMiniApp [QQScene_Session, t, , , , 0, m1, /p, 0]"));
    }
}
