package com.tencent.igame.priority.sdk;

import static com.tencent.igame.priority.sdk.PrivilegeTestSupport.GID;
import static com.tencent.igame.priority.sdk.PrivilegeTestSupport.await;
import static com.tencent.igame.priority.sdk.PrivilegeTestSupport.awaitAsTimePasses;
import static com.tencent.igame.priority.sdk.PrivilegeTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.tencent.igame.priority.sdk.common.g.device.DeviceIdentity;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The venue box path, as the engine drives it through PrivilegeSDKBridge. */
@RunWith(RobolectricTestRunner.class)
public class PrivilegeBoxTest {
    private PrivilegeTestSupport sdk;
    private final PrivilegeTestSupport.Game game = new PrivilegeTestSupport.Game();

    @Before
    public void setUp() throws Exception {
        sdk = new PrivilegeTestSupport();
        PrivilegeSDKBridge.init(sdk.app, GID, IGamePriorityType.TYPE_VAS_BOX);
        PrivilegeSDKBridge.setLoadGameObject("Privilege", "OnPrivilege");
        PrivilegeSDKBridge.setListener(game);
        PrivilegeSDKBridge.setProgressListener(game);
        PrivilegeSDKBridge.setUserInfo("", "player-1", 2, "game-token", "zone-3");
        PrivilegeSDKBridge.setUserLocation(22.5, 113.9);
    }

    @After
    public void tearDown() throws Exception {
        sdk.stop();
    }

    private static String config(String json) {
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void boxPathGivesTheTokenToTheGameAndKeepsItAlive() throws Exception {
        PrivilegeSDKBridge.logAppInfo("game build 42");
        PrivilegeSDKBridge.askPriority(config("{\"h5Token\":\"h5-1\"}"));
        await("the token", game::answered);

        assertNull(game.failedMsg, game.failedCode);
        assertEquals(7200, game.expire);
        assertTrue(game.authUrl, game.authUrl.startsWith(sdk.server.url("/auth?token=" + game.token)));
        // the device id is kept in the preferences and ends with the MD5 of the device detail
        assertEquals(DeviceIdentity.getDeviceId(), game.deviceId);
        assertTrue(game.deviceId, game.deviceId.matches(".+-.+[0-9a-f]{16}"));
        String unity = logged("Unity").get(0);
        assertTrue(unity, unity.startsWith("UnitySendMessage Privilege.OnPrivilege({\"cmd\":1,"));
        assertEquals(game.token, new JSONObject(new JSONObject(unity.substring(unity.indexOf('{'), unity.length() - 1))
                .getString("data")).getString("token"));
        assertEquals(Arrays.asList("SDK正在请求Token...", "正在检查特权环境(UDP)...", "正在请求后台并检查特权环境...",
                "正在检查特权环境(TCP)...", "正在请求安全密钥...", "正在通过WIFI判断请求特权Token...", "1分钟后发送心跳..."), game.progress);

        JSONObject lookup = sdk.received("type=2").get(0);
        assertEquals(GID, lookup.getInt("gid"));
        assertEquals(22.5, lookup.getDouble("lat"), 0);
        assertEquals(2, sdk.box.requests.size());
        JSONObject tokenRequest = sdk.received("type=5").get(0);
        assertEquals("player-1", tokenRequest.getString("uid"));
        assertEquals("game-token", tokenRequest.getString("token"));
        assertEquals("h5-1", tokenRequest.getString("h5token"));

        // the stage log goes up with the game's own line
        await("the log upload", () -> sdk.server.logs.size() >= 5);
        String logs = sdk.server.logs.toString();
        assertTrue(logs, logs.contains("game build 42") && logs.contains("Check Privilege By TCP Result"));

        // the heartbeat renews the token after the box's interval (60 s), again and again
        awaitAsTimePasses("the first heartbeat", Duration.ofSeconds(10), () -> sdk.received("type=6").size() == 1);
        awaitAsTimePasses("the second heartbeat", Duration.ofSeconds(10), () -> sdk.received("type=6").size() == 2);
        assertEquals(game.token, sdk.received("type=6").get(0).getString("box_token"));
        assertNull(game.failedCode);
    }

    @Test
    public void aBoxThatRefusesTheKeyEndsTheCheck() throws Exception {
        sdk.box.setRefuseKeys(true);
        PrivilegeSDKBridge.askPriority();
        await("the failure", game::answered);

        assertEquals(Integer.valueOf(20005), game.failedCode);
        assertEquals("安全设备操作失败", game.failedMsg);
        assertTrue(logged("Unity").get(0).contains("\\\"errCode\\\":20005"));
        assertTrue(sdk.received("type=5").isEmpty());
    }

    @Test
    public void clearDataCancelsTheRunningCheckAndForgetsTheDevice() throws Exception {
        PrivilegeSDKBridge.askPriority();
        PrivilegeSDKBridge.clearData();
        await("the cancel", game::answered);

        assertEquals(Integer.valueOf(64), game.failedCode);
        assertEquals("用户取消继续请求特权", game.failedMsg);
        assertTrue(sdk.box.requests.isEmpty());
        assertEquals("", DeviceIdentity.getDeviceId());
    }

    @Test
    public void askingWithoutContextOrListenerFails() throws Exception {
        IGamePriority withoutContext = new IGamePriority(null, GID, IGamePriorityType.TYPE_VAS_BOX);
        withoutContext.setListener(game);
        withoutContext.askPriority("");
        assertEquals(Integer.valueOf(48), game.failedCode);
        assertEquals("Context为空, 请检查有没有初始化IGamePriority类", game.failedMsg);

        PrivilegeTestSupport.Game unset = new PrivilegeTestSupport.Game();
        PrivilegeSDKBridge.init(sdk.app, GID, IGamePriorityType.TYPE_VAS_BOX);
        PrivilegeSDKBridge.setDebuggable(true);
        PrivilegeSDKBridge.setProgressListener(unset);
        PrivilegeSDKBridge.askPriority();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("PrivilegeSDK").contains(">Listener为空或UnitySendMessage回调对象为空, 请检查有没有设置监听回调"));
        assertTrue(unset.progress.isEmpty());
    }
}
