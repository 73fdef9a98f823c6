package com.tencent.estv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import com.itop.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.estv.livesdk.Environment;
import com.tencent.estv.livesdk.ForegroundCheck;
import com.tencent.estv.livesdk.gameproc.ESTPluginManager;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.InitState;
import com.tencent.estv.livesdk.utils.FilePath;
import com.tencent.estv.livesdk.utils.SPUtils;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;
import com.tencent.estv.standin.EstvServer;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The live-video box SDK as the engine drives it (ESTPluginManager), its SDK side behind the
 * plugin-process provider, with the estv servers on the loopback EstvServer and the Shadow
 * stand-in recording what would run in the plugin.
 */
@RunWith(RobolectricTestRunner.class)
public class ESTPluginManagerTest {
    private static final String SECRET = "secret-1001";
    private static final String INIT_OK = "UnitySendMessage EstvObj.OnEstv({\"type\":\"3\",\"data\":\"1\"})";
    private static final String INIT_FAILED = "UnitySendMessage EstvObj.OnEstv({\"type\":\"3\",\"data\":\"0\"})";

    private EstvServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = EstvServer.start("1001", SECRET);
        System.setProperty(Environment.PROPERTY_SERVER, server.base());
        // the ABI the platform check asks for
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "arm64-v8a");
        InitState.curState = InitState.UNINITIALIZED;
        InitData data = InitData.getInstance();
        data.shouldUseH5 = false;
        data.popupWinCfg = null;
        data.slugPopupBean = null;
        data.anchorBusList = null;
        server.config.put("box_switch", "1");
        server.config.put("popup_win_switch", "1");
        server.products.put(product("live", 1, 0, null));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(Environment.PROPERTY_SERVER);
    }

    @Test
    public void initRunsTheFlowAndTellsTheEngine() throws Exception {
        byte[] plugin = zip("config.json", "{\"version\":2}");
        server.config.put("android_plugin_update_cfg_new", new JSONObject().put("box-v8", new JSONObject()
                .put("ver", 2).put("url", server.putFile("plugin-2.zip", plugin)).put("hash", EstvServer.sha256(plugin))).toString());

        initAndAwait(initParam(SECRET, "1"), INIT_OK);

        assertEquals(InitState.INITIALIZED_NATIVE, InitState.curState);
        assertEquals(2, InitData.getInstance().pluginVersion);
        assertArrayEquals(plugin, Files.readAllBytes(FilePath.FILE_PLUGIN.toPath()));
        assertTrue(logs("Shadow").contains("enter 1000 {KEY_DELETE_OAT=true, KEY_MULTI_PROCESS=true, "
                + "KEY_PLUGIN_PART_KEY=shadow-app, PLUGIN_ZIP_PATH=" + FilePath.FILE_PLUGIN + "}"));
        for (String event : new String[]{"platform_verify", "prepare", "auth", "gettablist", "getplugin", "getskinkey",
                "parse_skin_config", "get_popup_window", "init_bugly", "loadplugin", "initial"}) {
            assertTrue(event, logs("Track").stream().anyMatch(line -> line.startsWith("event box_tv_" + event + " {code=0,")));
        }
        assertTrue(logs("CrashSight").contains("initCrashReport YOUR_CRASHSIGHT_APP_ID debug=false"));
        assertEquals(server.base(), PluginDataHolder.getInstance().commonInfo.httpHost);
    }

    @Test
    public void failedAuthEndsInitWithItsMessage() throws Exception {
        initAndAwait(initParam("not-the-secret", "1"), INIT_FAILED);

        assertEquals(InitState.UNINITIALIZED, InitState.curState);
        assertEquals(List.of("/v1/core/auth"), server.requests);
        assertTrue(logs("Track").stream().anyMatch(line -> line.startsWith("event box_tv_auth {code=401,")));
        assertTrue(logs("Track").stream().anyMatch(line -> line.startsWith("event box_tv_initial {code=-1,")
                && line.contains("msg=auth request failed, error code: 401, message: Unauthorized")));
    }

    @Test
    public void pluginZipWithTheWrongSha256IsNotUsed() throws Exception {
        byte[] plugin = zip("config.json", "{\"version\":2}");
        server.config.put("android_plugin_update_cfg_new", new JSONObject().put("box-v8", new JSONObject()
                .put("ver", 2).put("url", server.putFile("plugin-2.zip", plugin)).put("hash", "00" + EstvServer.sha256(plugin).substring(2))).toString());

        initAndAwait(initParam(SECRET, "1"), INIT_OK);

        assertTrue(server.requests.contains("/files/plugin-2.zip"));
        assertEquals(1, InitData.getInstance().pluginVersion);
        assertArrayEquals(asset("estv-plugin.zip"), Files.readAllBytes(FilePath.FILE_PLUGIN.toPath()));
        assertTrue(logs("Track").stream().anyMatch(line -> line.startsWith("event box_tv_getplugin {code=-1,")
                && line.contains("hash wrong")));
    }

    @Test
    public void availabilityFollowsProductSwitchAndAntiAddiction() throws Exception {
        server.config.put("anti_addiction_switch", "1");
        initAndAwait(initParam(SECRET, "1"), INIT_OK);

        assertEquals("{\"type\":\"1\"}", ESTPluginManager.available("live"));
        assertEquals("{\"type\":\"3\"}", ESTPluginManager.available("closed"));
        assertTrue(ESTPluginManager.getSwitch("popup_win_switch"));
        assertFalse(ESTPluginManager.getSwitch("entry_msgbox"));

        // the same player again, now with no adult type: anti-addiction blocks
        initAndAwait(initParam(SECRET, ""), INIT_OK);
        assertEquals("{\"type\":\"3\"}", ESTPluginManager.available("live"));
        assertFalse(ESTPluginManager.available2());
    }

    @Test
    public void h5OnlyProductInitsForH5AndGivesItsUrl() throws Exception {
        server.products = new JSONArray().put(product("h5", 0, 1, "https://h5.example/box?from=game"));

        initAndAwait(initParam(SECRET, "1"), INIT_OK);

        assertEquals(InitState.INITIALIZED_H5, InitState.curState);
        assertFalse(server.requests.contains("/v1/popup/get_popup_win_cfg"));
        JSONObject available = new JSONObject(ESTPluginManager.available("h5"));
        assertEquals("2", available.getString("type"));
        assertEquals("https://h5.example/box?from=game&appId=1104466820&productId=h5&sdkAppId=1001&platid=1"
                + "&openid=openid-1&areaid=1&partition=1001&roleid=role-1&accountType=1&model=robolectric", available.getString("data"));
        assertTrue(ESTPluginManager.available2());
    }

    @Test
    public void firePluginOpensTheHomeScreen() throws Exception {
        initAndAwait(initParam(SECRET, "1"), INIT_OK);

        assertTrue(ESTPluginManager.firePlugin(activity, "live", 7));

        awaitShadow("enter 1002 {KEY_ACTIVITY_CLASSNAME=com.tencent.estv.home.ESTVHomeActivity, KEY_EXTRAS={KEY_SOURCE=7}, "
                + "KEY_PLUGIN_PART_KEY=shadow-app, PLUGIN_ZIP_PATH=" + FilePath.FILE_PLUGIN + "}");
        assertTrue(ForegroundCheck.isEnterToBox);
        assertEquals("live", PluginDataHolder.getInstance().productId);
    }

    @Test
    public void openAnchorRoomOpensTheHomeScreenAtTheAnchor() throws Exception {
        initAndAwait(initParam(SECRET, "1"), INIT_OK);

        ESTPluginManager.openAnchorRoom("{\"productId\":\"live\",\"anchorId\":\"a-9\",\"platId\":\"2\",\"anchorSource\":3}");

        awaitShadow("enter 1002 {KEY_ACTIVITY_CLASSNAME=com.tencent.estv.home.ESTVHomeActivity, KEY_EXTRAS={KEY_ANCHOR_ID=a-9, "
                + "KEY_ANCHOR_PLATID=2, KEY_ANCHOR_SOURCE=3, KEY_SOURCE=10}, KEY_PLUGIN_PART_KEY=shadow-app, PLUGIN_ZIP_PATH="
                + FilePath.FILE_PLUGIN + "}");
    }

    @Test
    public void openCommunityOpensItsPage() throws Exception {
        initAndAwait(initParam(SECRET, "1"), INIT_OK);

        assertTrue(ESTPluginManager.openCommunity("https://community.example/topic/1"));

        awaitShadow("enter 1002 {KEY_ACTIVITY_CLASSNAME=com.tencent.estv.home.ESTVHomeTransparentActivity, "
                + "KEY_EXTRAS={KEY_OPEN_URL=https://community.example/topic/1}, KEY_PLUGIN_PART_KEY=shadow-app, PLUGIN_ZIP_PATH="
                + FilePath.FILE_PLUGIN + "}");
    }

    @Test
    public void popupsOpenWithTheirConfig() throws Exception {
        server.config.put("popup_h5_win_switch", "1");
        server.popupWinCfg = new JSONObject().put("win_id", "w-1");
        server.slugPopups = new JSONArray().put(new JSONObject().put("id", "p-1").put("frequency_type", 1)
                .put("frequency_cnt", 1).put("jump_url", "https://slug.example/p-1"));
        initAndAwait(initParam(SECRET, "1"), INIT_OK);

        assertTrue(ESTPluginManager.openPopWindow());
        awaitShadow("enter 1002 {KEY_ACTIVITY_CLASSNAME=com.tencent.estv.LivePopActivity, KEY_PLUGIN_PART_KEY=shadow-app, "
                + "PLUGIN_ZIP_PATH=" + FilePath.FILE_PLUGIN + "}");
        assertTrue(ESTPluginManager.openCommunityPop());
        awaitShadow("enter 1002 {KEY_ACTIVITY_CLASSNAME=com.tencent.estv.popup.SlugPopupActivity, KEY_PLUGIN_PART_KEY=shadow-app, "
                + "PLUGIN_ZIP_PATH=" + FilePath.FILE_PLUGIN + "}");
        assertEquals("{\"win_id\":\"w-1\"}", PluginDataHolder.getInstance().popupWinCfg);
        assertEquals("p-1", PluginDataHolder.getInstance().slugPopupBean.popup_cfg_list.get(0).id);
    }

    @Test
    public void floatPlayerCallsGoToTheOverlay() throws Exception {
        initAndAwait(initParam(SECRET, "1"), INIT_OK);

        assertTrue(ESTPluginManager.showFloatPlayer("live", "{}"));
        assertTrue(ESTPluginManager.hideFloatPlayer("live", "{}"));
        assertTrue(ESTPluginManager.closeFloatPlayer("live", "{}"));
        assertTrue(ESTPluginManager.notifyFloatPlayer2Back("{\"back\":1}"));
        assertFalse(ESTPluginManager.showFloatPlayer("closed", "{}"));

        String overlay = "enter 1003 {KEY_CLASSNAME=com.tencent.estv.floatwindow.service.OverlayUtil, KEY_METHOD=";
        List<String> shadow = logs("Shadow");
        assertTrue(shadow.contains(overlay + "showOverlay, KEY_PARAMS={\"init\":\"{}\",\"float_source\":1}, KEY_PLUGIN_PART_KEY=shadow-app}"));
        assertTrue(shadow.contains(overlay + "hideOverlay, KEY_PARAMS={\"init\":\"{}\",\"float_source\":1,\"float_hide_source\":1}, "
                + "KEY_PLUGIN_PART_KEY=shadow-app}"));
        assertTrue(shadow.contains(overlay + "closeOverlay, KEY_PARAMS={\"init\":\"{}\"}, KEY_PLUGIN_PART_KEY=shadow-app}"));
        assertTrue(shadow.contains(overlay + "notifyOverlay, KEY_PARAMS={\"back\":1}, KEY_PLUGIN_PART_KEY=shadow-app}"));
    }

    @Test
    public void anchorCommerceListGoesToTheEngine() throws Exception {
        server.anchorBusList = new JSONObject().put("anchor_list", new JSONArray().put(new JSONObject().put("anchor_id", "a-1")));
        initAndAwait(initParam(SECRET, "1"), INIT_OK);

        ESTPluginManager.getAnchorBusList("{}");

        String data = "{\"anchor_list\":[{\"anchor_id\":\"a-1\"}]}";
        String message = "UnitySendMessage EstvObj.OnEstv(" + new JSONObject().put("type", "5").put("data", data) + ")";
        await(() -> logs("Unity").contains(message));
    }

    @Test
    public void updateStartParamsAndQuitLive() throws Exception {
        initAndAwait(initParam(SECRET, "1"), INIT_OK);

        ESTPluginManager.updateStartParams(activity, "{\"openId\":\"openid-2\",\"gameUid\":\"role-2\"}");
        assertEquals("openid-2", PluginDataHolder.getInstance().initParam.openId);

        // quitLive kills the SDK's process; Robolectric's Process records the kill
        assertTrue(ESTPluginManager.quitLiveSdk(activity, ""));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void sdkMessagesReachTheEngineAndTheProcessManager() throws Exception {
        initAndAwait(initParam(SECRET, "1"), INIT_OK);
        ForegroundCheck.isEnterToBox = true;

        ESTPluginManager.callGameFacade("{\"type\":\"4\"}");
        assertFalse(ForegroundCheck.isEnterToBox);
        assertTrue(logs("Unity").contains("UnitySendMessage EstvObj.OnEstv({\"type\":\"4\"})"));

        // new debug settings: kept for the next init, the SDK's process killed and inited again
        int inits = count(logs("Unity"), INIT_OK);
        ESTPluginManager.callGameFacade("{\"type\":\"6\",\"data\":\"{\\\"Debug\\\":true}\"}");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("{\"Debug\":true}", SPUtils.SPGetString(activity, SPUtils.DEBUG_CONFIG_IN_GAME));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> count(logs("Unity"), INIT_OK) > inits);
        assertTrue(InitData.getInstance().localSwitch.Debug);
    }

    @Test
    public void midasPaymentForThePluginAnswersUnpaid() throws Exception {
        initAndAwait(initParam(SECRET, "1"), INIT_OK);
        MSDKLogin.getLoginRet().openID = "openid-1";
        MSDKLogin.getLoginRet().channel = "WeChat";
        MSDKLogin.getLoginRet().pf = "pf-1";
        List<String> answers = new ArrayList<>();
        try {
            PluginDataHolder.getInstance().callGameProcess("midasPay", "{\"num\":60,\"offerId\":\"1450000001\",\"zone_id\":\"2\","
                    + "\"accountType\":\"2\",\"url_params\":\"/v1/goods/token\"}", (code, json) -> answers.add(code + " " + json));
            await(() -> !answers.isEmpty());
        } finally {
            MSDKLogin.getLoginRet().openID = null;
            MSDKLogin.getLoginRet().channel = null;
            MSDKLogin.getLoginRet().pf = null;
        }

        JSONObject result = new JSONObject(answers.get(0).substring(2));
        assertTrue(answers.get(0).startsWith("0 "));
        assertEquals(-1, result.getInt("type"));
        String launch = logs("Midas").get(0);
        assertTrue(launch, launch.startsWith("launchPay release APMidasGoodsRequest{openId=openid-1, offerId=1450000001, zoneId=2, pf=pf-1, "
                + "sessionType=wc_actoken, sessionId=hy_gameid, acctType=common, saveValue=60"));
        assertTrue(launch, launch.endsWith("{tokenType=1, goodsTokenUrl=/v1/goods/token}"));
    }

    @Test
    public void shareForThePluginSendsTheLinkToWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        initAndAwait(initParam(SECRET, "1"), INIT_OK);
        List<String> answers = new ArrayList<>();

        PluginDataHolder.getInstance().callGameProcess("share", "{\"type\":2,\"scene\":1,\"appId\":\"wx-1\",\"title\":\"Live\","
                + "\"desc\":\"now\",\"url\":\"https://live.example/room/1\"}", (code, json) -> answers.add(code + " " + json));
        await(() -> !answers.isEmpty());

        assertEquals("0 ", answers.get(0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(WXAPIFactory.ACTION_REQUEST, intent.getAction());
        assertEquals("https://live.example/room/1", intent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals(1, intent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("wx-1", intent.getStringExtra("_wxapi_appid"));
    }

    @Test
    public void shareForThePluginSendsAPictureAndAMiniAppThroughMsdk() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String picture = server.putFile("picture.png", png.toByteArray());
        initAndAwait(initParam(SECRET, "1"), INIT_OK);
        List<String> answers = new ArrayList<>();

        PluginDataHolder.getInstance().callGameProcess("share", "{\"type\":2,\"scene\":1,\"appId\":\"wx-1\",\"shareMethod\":\"1\","
                + "\"imgUrl\":\"" + picture + "\"}", (code, json) -> answers.add(code + " " + json));
        PluginDataHolder.getInstance().callGameProcess("share", "{\"type\":2,\"scene\":2,\"appId\":\"wx-1\",\"shareMethod\":\"3\","
                + "\"title\":\"Live\",\"desc\":\"now\",\"imgUrl\":\"" + picture + "\",\"url\":\"https://live.example/room/1\","
                + "\"miniAppAppId\":\"gh_1\",\"miniAppPath\":\"pages/room?id=1\"}", (code, json) -> answers.add(code + " " + json));
        await(() -> answers.size() == 2);

        assertEquals(List.of("0 ", "0 "), answers);
        String path = new File(activity.getExternalFilesDir(null), "Box/ShareImage.png").getAbsolutePath();
        List<String> shares = logs("WGPlatform");
        assertEquals("WGSendToWeixinWithPhotoPath [WechatScene_Timeline, WGSendToWeixinWithPhoto, " + path + ", , ]", shares.get(0));
        assertTrue(shares.get(1), shares.get(1).matches("WGSendToWXWithMiniApp \\[WechatScene_Session, Live, now, (\\d+), \\1, "
                + "https://live.example/room/1, gh_1, pages/room\\?id=1, false, , ]"));
    }

    @Test
    public void logsAreUploadedWhenTheServerAsks() throws Exception {
        server.config.put("entry_msgbox", "1");
        server.requestLogUpload("upload-1");
        // logs of today are kept (the first init of a day clears older ones)
        SPUtils.SPSaveStringInMain(activity, "log_file_data", new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new Date()));
        initAndAwait(initParam(SECRET, "1"), INIT_OK);

        await(() -> server.uploads.containsKey("upload-1"));

        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.uploads.get("upload-1")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        assertEquals(List.of("tga_plugin.txt"), names);
        assertEquals(1L, SPUtils.SPGetLong(activity, "messgebox_seq"));
    }

    private static byte[] asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private static void awaitShadow(String record) {
        await(() -> logs("Shadow").contains(record));
    }

    private static JSONObject product(String id, int productSwitch, int h5Switch, String h5Url) throws Exception {
        return new JSONObject().put("product_id", id).put("product_name", id).put("product_switch", productSwitch)
                .put("h5_switch", h5Switch).put("h5_url", h5Url).put("product_type", 1);
    }

    private static String initParam(String secret, String adultType) throws Exception {
        return new JSONObject().put("appId", "1104466820").put("sdkAppId", "1001").put("secretKey", secret)
                .put("openId", "openid-1").put("gameUid", "role-1").put("areaId", "1").put("partition", "1001")
                .put("accountType", "1").put("adultType", adultType).put("model", "robolectric").put("resourceMode", 1)
                .put("gameCallObjName", "EstvObj").put("gameCallObjMethod", "OnEstv").toString();
    }

    private void initAndAwait(String initParam, String engineMessage) {
        int before = count(logs("Unity"), engineMessage);
        ESTPluginManager.init(activity, initParam, 1);
        await(() -> count(logs("Unity"), engineMessage) > before);
    }

    private static int count(List<String> lines, String line) {
        return (int) lines.stream().filter(line::equals).count();
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static byte[] zip(String name, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }
}
