package com.tencent.igame.priority.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.igame.priority.sdk.box.module.PriorityCheckManager;
import com.tencent.igame.priority.sdk.box.module.RemoteConfigManager;
import com.tencent.igame.priority.sdk.common.SdkSettings;
import com.tencent.igame.priority.sdk.common.network.NetConfig;
import com.tencent.igame.priority.sdk.common.report.ReportLogger;
import com.tencent.igame.priority.sdk.common.user.UserInfo;
import com.tencent.igame.priority.sdk.wifi.module.WifiStateManager;
import com.tencent.igame.priority.standin.PrivilegeServer;
import com.tencent.igame.priority.standin.VenueBox;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The privilege SDK's test setting: the server and box stand-ins on loopback, the app's settings
 * pointing at them, the SDK's process-wide state fresh for each test.
 */
final class PrivilegeTestSupport {
    static final int GID = 1001;
    static final String PARTNER_BSSID = "aa:bb:cc:dd:ee:01";

    final Application app = RuntimeEnvironment.getApplication();
    final PrivilegeServer server;
    final VenueBox box;

    PrivilegeTestSupport() throws Exception {
        for (Class<?> singleton : new Class<?>[] {PriorityCheckManager.class, RemoteConfigManager.class,
                ReportLogger.class, UserInfo.class, WifiStateManager.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PrivilegeSDKBridge.priority = null;
        PrivilegeSDKJNIBridge.priority = null;
        SdkSettings.setDebug(false);
        SdkSettings.setTestMode(false);
        NetConfig.setConnectionShortTimeout(2000);
        NetConfig.setConnectionLongTimeout(10000);
        NetConfig.setCacheTime(10000);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Bundle settings = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        server = new PrivilegeServer("<SIGN_SPLICE>", "<SIGN_KEY>", settings.getString("com.tencent.igame.priority.UPLOAD_KEY")).start();
        box = new VenueBox("YOUR_SIGN_KEY", "m-42", 60).start();
        // the lookup names the boxes' usual port; the box stand-in listens where BOX_PORT says
        server.addBox(box, 6101);
        settings.putString("com.tencent.igame.priority.API_URL", server.url("/SdkApi/enter?"));
        settings.putString("com.tencent.igame.priority.API_URL_TEST", server.url("/tst/SdkApi/enter?"));
        settings.putString("com.tencent.igame.priority.LOG_URL", server.url("/LogCollection"));
        settings.putString("com.tencent.igame.priority.LOG_URL_TEST", server.url("/tst/LogCollection"));
        settings.putString("com.tencent.igame.priority.BOX_PORT", String.valueOf(box.getPort()));
        settings.putString("com.tencent.igame.priority.BOX_UDP_HOST", "127.0.0.1");
    }

    void stop() throws Exception {
        WifiStateManager.getInstance(app).stop();
        server.stop();
        box.stop();
    }

    /** Joins a Wi-Fi network with this BSSID and SSID. */
    void joinWifi(String bssid, String ssid) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Runs the main looper until the condition holds (the SDK's requests run on other threads). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        awaitAsTimePasses(what, Duration.ZERO, condition);
    }

    /** The same, letting the main looper's clock advance by step each round. */
    static void awaitAsTimePasses(String what, Duration step, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The api bodies the server received under this api_name (or url type, as "type=N"). */
    List<JSONObject> received(String api) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (server.requests) {
            for (JSONObject request : server.requests) {
                if (api.equals(request.optString("api_name")) || api.equals("type=" + request.optInt("_type"))) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Records what the game's listeners receive. */
    static final class Game implements IGamePriorityListener, PriorityProgressListener {
        final List<String> progress = new ArrayList<>();
        String deviceId;
        String token;
        int expire;
        String authUrl;
        Integer failedCode;
        String failedMsg;

        @Override
        public void onGetToken(String deviceId, String token, int expire, String authUrl) {
            this.deviceId = deviceId;
            this.token = token;
            this.expire = expire;
            this.authUrl = authUrl;
        }

        @Override
        public void onFailed(int code, String msg) {
            failedCode = code;
            failedMsg = msg;
        }

        @Override
        public void onProgress(String text) {
            progress.add(text);
        }

        boolean answered() {
            return token != null || failedCode != null;
        }
    }
}
