package com.tencent.tgp.wzry.gameplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;


import com.tencent.tgp.wzry.standin.GamePluginService;
import com.tencent.tgp.wzry.standin.SdkConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The game plugin as the engine drives it: the companion app is a stand-in package whose service is
 * the GamePluginService binder, and the remote config comes from the loopback SdkConfigServer.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteMsgManagerTest {
    private static final String ZALVETRA = Constant.CLIENT_GAME_HELPER_ZALVETRA_PKG;
    private static final String GAMEHELPER = Constant.CLIENT_GAME_HELPER_PKG;

    private final String defaultConfigUrl = SDKConfigMgr.CONFIG_URL;
    private Application app;
    private SdkConfigServer server;
    private GamePluginService service;

    @Before
    public void setUp() throws Exception {
        // as a device on API 34 does: a receiver needs an exported flag
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        app = RuntimeEnvironment.getApplication();
        server = new SdkConfigServer(100, "disabled-model").start();
        SDKConfigMgr.CONFIG_URL = server.url();
        service = new GamePluginService();
    }

    @After
    public void tearDown() {
        RemoteMsgManager.getInstance(app).destroy();
        server.stop();
        SDKConfigMgr.CONFIG_URL = defaultConfigUrl;
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    /** Installs a companion app and makes its plugin service the stand-in. */
    private void installClient(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.tencent.tgp.wzry.gameplugin").setPackage(pkg),
                new ComponentName(pkg, "GamePluginService"), service);
    }

    /** Runs the main looper (service connections, broadcasts) until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void forwardsGameEventsToTheClientService() throws Exception {
        installClient(ZALVETRA, 200);
        RemoteMsgManager manager = RemoteMsgManager.getInstance(app);
        manager.notifyGameState("lobby", "{\"hero\":1}", false);
        // the first event binds again and registers the receiver while the first bind is pending
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(app).getRegisteredReceivers().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        manager.notifyGameStart(Constant.GAME_PKG, "SGameActivity");
        manager.broadcastHeartbeat("battle", "label", true);
        manager.notifyGameEvent("skin7", "kill", "3");
        manager.requestPermission();
        await(() -> service.calls.size() >= 6);
        // sdkInited is queued when the bind connects
        assertEquals(Set.of(
                "notifyGameState(lobby, {\"hero\":1}, false)",
                "sdkInited()",
                "notifyGameStart(com.tencent.tmgp.sgame, SGameActivity)",
                "broadcastHeartbeat(battle, label, true)",
                "notifyGameEvent(skin7, kill, 3)",
                "reqPermission()"), new HashSet<>(service.calls));
        assertEquals(6, service.calls.size());

        // the client app asks for the game state by broadcast
        ShadowLog.clear();
        app.sendBroadcast(new Intent(RemoteMsgManager.MSG_ACTION)
                .putExtra("cmd", RemoteMsgManager.QUERY_GAME_STATE)
                .putExtra("scene", "GamePlugin").putExtra("method", "OnQueryState").putExtra("param", "{\"q\":1}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("UnitySendMessage GamePlugin.OnQueryState({\"q\":1})", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void loadsTheRemoteConfig() throws Exception {
        installClient(ZALVETRA, 200);
        RemoteMsgManager.getInstance(app);
        SharedPreferences prefs = app.getSharedPreferences(SDKConfigMgr.PREF_TGP_GAME_PLUGIN, Context.MODE_PRIVATE);
        await(() -> prefs.getInt("client_ver", 0) == 100);
        assertEquals(ZALVETRA, prefs.getString("client", null));
        assertTrue(prefs.getBoolean("enable", false));
        Uri request = Uri.parse("http://config/?" + server.requests.get(0));
        assertEquals("200", request.getQueryParameter("gamehelper_zalvetra_ver"));
        assertEquals("0", request.getQueryParameter("gamehelper_ver"));
        assertEquals("Android", request.getQueryParameter("os_type"));
    }

    @Test
    public void clientBelowTheMinimumVersionFallsBack() {
        // the minimum that an earlier run's config saved
        app.getSharedPreferences(SDKConfigMgr.PREF_TGP_GAME_PLUGIN, Context.MODE_PRIVATE).edit()
                .putInt("client_ver", 100).commit();
        installClient(ZALVETRA, 50);
        installClient(GAMEHELPER, 150);
        RemoteMsgManager manager = RemoteMsgManager.getInstance(app);
        assertFalse(manager.isPkgInstalled(ZALVETRA));
        assertTrue(manager.isPluginInstalled());
    }

    @Test
    public void noClientInstalled() {
        RemoteMsgManager manager = RemoteMsgManager.getInstance(app);
        assertFalse(manager.isPluginInstalled());
        assertFalse(manager.isPkgInstalled(ZALVETRA));
    }
}
