package com.tencent.igame.priority.sdk;

import static com.tencent.igame.priority.sdk.PrivilegeTestSupport.GID;
import static com.tencent.igame.priority.sdk.PrivilegeTestSupport.PARTNER_BSSID;
import static com.tencent.igame.priority.sdk.PrivilegeTestSupport.await;
import static com.tencent.igame.priority.sdk.PrivilegeTestSupport.awaitAsTimePasses;
import static com.tencent.igame.priority.sdk.PrivilegeTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.igame.priority.sdk.common.g.device.DeviceIdentity;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The partner Wi-Fi path and the SDK's other calls, as the engine makes them. */
@RunWith(RobolectricTestRunner.class)
public class PrivilegeWifiTest {
    private PrivilegeTestSupport sdk;

    @Before
    public void setUp() throws Exception {
        sdk = new PrivilegeTestSupport();
        sdk.joinWifi(PARTNER_BSSID, "Venue");
        sdk.server.addPartnerWifi(PARTNER_BSSID);
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    private static String nativeCall(String prefix) {
        for (String line : logged("Unity")) {
            if (line.startsWith("PrivilegeSDKJNIBridge." + prefix)) {
                return line;
            }
        }
        return null;
    }

    @Test
    public void wifiTokenReachesTheNativeSideAndItsHeartbeatFailsWhenTheWifiIsNoPartner() throws Exception {
        PrivilegeSDKJNIBridge.init(sdk.app, GID);
        PrivilegeSDKJNIBridge.setDebuggable(true);
        PrivilegeSDKJNIBridge.setUserInfo("player-2", 1, "game-token", "zone-1");
        PrivilegeSDKJNIBridge.askPriority();
        await("the token", () -> nativeCall("onGetToken(") != null);

        JSONObject ask = sdk.received("RenewMrwdTokenReq").get(0);
        assertEquals("player-2", ask.getString("uid"));
        JSONObject askInfo = new JSONObject(ask.getString("req_info"));
        assertEquals(PARTNER_BSSID, askInfo.getJSONObject("lbsinfo").getString("bssid"));
        assertEquals(DeviceIdentity.getDeviceId(), askInfo.getJSONObject("deviceinfo").getString("deviceid"));
        assertTrue(nativeCall("onGetToken(").endsWith(", 7200, " + sdk.server.url("/auth?token=")
                + nativeCall("onGetToken(").split(", ")[1] + ")"));
        assertTrue(logged("Unity").contains("PrivilegeSDKJNIBridge.onProgress(正在通过WIFI判断请求特权Token...)"));

        // the heartbeat (30 min by default) renews with the token kept from the ask
        awaitAsTimePasses("the heartbeat", Duration.ofMinutes(1), () -> logged("PrivilegeSDK").stream()
                .filter(line -> line.startsWith("response server heartbeat body:")).count() == 2);
        String token = nativeCall("onGetToken(").split("\\(|, ")[2];
        assertEquals(token, new JSONObject(sdk.received("RenewMrwdTokenReq").get(1).getString("req_info")).getString("token"));

        sdk.server.removePartnerWifi(PARTNER_BSSID);
        awaitAsTimePasses("the heartbeat failure", Duration.ofMinutes(1), () -> nativeCall("onFailed(") != null);
        assertEquals("PrivilegeSDKJNIBridge.onFailed(10101, 业务不匹配)", nativeCall("onFailed("));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertEquals(3, sdk.received("RenewMrwdTokenReq").size());
    }

    @Test
    public void entryConfigGoesToUnityAndToTheNativeSide() throws Exception {
        sdk.server.setEntry(GID, true, 2000, "{\"act\":7}");
        PrivilegeSDKBridge.init(sdk.app, GID);
        PrivilegeSDKBridge.setLoadGameObject("Privilege", "OnPrivilege");
        PrivilegeSDKBridge.requestConfig("CN", "GD", "SZ", "440300", 1000);
        await("the config", () -> !logged("Unity").isEmpty());

        String unity = logged("Unity").get(0);
        assertTrue(unity, unity.startsWith("UnitySendMessage Privilege.OnPrivilege({\"cmd\":2,"));
        JSONObject data = new JSONObject(new JSONObject(unity.substring(unity.indexOf('{'), unity.length() - 1)).getString("data"));
        assertEquals(0, data.getInt("errCode"));
        assertTrue(data.getBoolean("isShow"));
        assertTrue(data.getBoolean("isShowRedDot"));
        assertEquals("{\"act\":7}", data.getString("extra"));
        JSONObject reqInfo = sdk.received("GetEnterCfgReq").get(0).getJSONObject("req_info");
        assertEquals("440300", reqInfo.getString("code"));

        PrivilegeSDKJNIBridge.init(sdk.app, GID);
        PrivilegeSDKJNIBridge.requestConfig("CN", "GD", "SZ", "440300", 3000);
        await("the native config", () -> nativeCall("onGetConfigInfo(") != null);
        assertEquals("PrivilegeSDKJNIBridge.onGetConfigInfo(0, , true, false, {\"act\":7})", nativeCall("onGetConfigInfo("));
    }

    @Test
    public void gameEventsAndUnlockRequestsReachTheServer() throws Exception {
        PrivilegeSDKBridge.init(sdk.app, GID);
        PrivilegeSDKBridge.setUserInfo("", "player-3", 2, "game-token", "zone-2");
        PrivilegeSDKBridge.reportEvent("login", "level=3");
        PrivilegeSDKBridge.askUnlockSuspectedAccount();
        await("the requests", () -> sdk.received("EventReportReq").size() == 1 && sdk.received("ReportTlogInfoReq").size() == 1);

        JSONObject event = sdk.received("EventReportReq").get(0);
        assertEquals("player-3", event.getString("uid"));
        assertEquals("game-token", event.getString("token"));
        assertEquals(GID, event.getJSONObject("req_info").getInt("gid"));
        assertEquals("login", event.getJSONObject("req_info").getString("eid"));
        assertEquals("level=3", event.getJSONObject("req_info").getString("sval"));
        JSONObject unlock = new JSONObject(sdk.received("ReportTlogInfoReq").get(0).getString("req_info"));
        assertEquals(1002301, unlock.getInt("oper_id"));
        assertEquals(DeviceIdentity.getDeviceId(), unlock.getString("object_id"));
        assertEquals("Venue", unlock.getString("object_name"));

        // the box path has nothing to unlock
        PrivilegeTestSupport.Game game = new PrivilegeTestSupport.Game();
        PrivilegeSDKBridge.init(sdk.app, GID, IGamePriorityType.TYPE_VAS_BOX);
        PrivilegeSDKBridge.setProgressListener(game);
        PrivilegeSDKBridge.askUnlockSuspectedAccount();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("此种特权方式无需解锁异常账号", game.progress.get(0));
    }

    @Test
    public void offWifiTheTokenRequestFails() throws Exception {
        shadowOf((android.net.ConnectivityManager) sdk.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        PrivilegeTestSupport.Game game = new PrivilegeTestSupport.Game();
        PrivilegeSDKBridge.init(sdk.app, GID);
        PrivilegeSDKBridge.setListener(game);
        PrivilegeSDKBridge.askPriority();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(50), game.failedCode);
        assertTrue(sdk.received("RenewMrwdTokenReq").isEmpty());
    }

    @Test
    public void aNetworkChangeDropsTheCachedWifi() throws Exception {
        PrivilegeSDKBridge.init(sdk.app, GID);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Venue", WifiUtils.getSsid(sdk.app));
        sdk.joinWifi("aa:bb:cc:dd:ee:02", "Other");
        assertEquals("Venue", WifiUtils.getSsid(sdk.app));

        PrivilegeSDKBridge.notifyNetworkChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Other", WifiUtils.getSsid(sdk.app));
    }

    @Test
    public void switchesSendToTheTestServerAndTurnOnTheLog() throws Exception {
        assertEquals("V1.5.0.20240509", PrivilegeSDKBridge.getSDKEdition());
        PrivilegeSDKBridge.init(sdk.app, GID);
        PrivilegeSDKBridge.reportEvent("quiet", "");
        await("the first report", () -> sdk.received("EventReportReq").size() == 1);
        PrivilegeSDKBridge.useTestServer(true);
        PrivilegeSDKBridge.setDebuggable(true);
        PrivilegeSDKBridge.reportEvent("loud", "");
        await("the reports", () -> sdk.received("EventReportReq").size() == 2);

        List<org.json.JSONObject> reports = sdk.received("EventReportReq");
        assertEquals("/SdkApi/enter", reports.get(0).getString("_path"));
        assertEquals("/tst/SdkApi/enter", reports.get(1).getString("_path"));
        List<String> log = logged("PrivilegeSDK");
        assertFalse(log.toString(), log.contains("Report Event: eventId is quiet, eventValue is "));
        assertTrue(log.toString(), log.contains("Report Event: eventId is loud, eventValue is "));
    }
}
