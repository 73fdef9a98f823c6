package com.zalvetra.webview;

import static com.tencent.slugsdk.SlugTesting.system;
import static com.tencent.slugsdk.SlugTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebViewClient;

import com.tencent.slugsdk.SlugTesting;
import com.tencent.slugsdk.server.SlugServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ZalvetraJsBridgeTest {

    private static void click(WebViewEx web, String url) {
        android.webkit.WebView system = (android.webkit.WebView) web.getWebView().getChildAt(0);
        WebViewClient client = shadowOf(system).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(system, url));
    }

    @Test
    public void pageCallsReachTheEngineAndItsAnswersComeBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewEx web = new WebViewEx(activity);
        web.OpenWebUI("about:blank");
        waitFor(() -> web.m_bInWebView);

        click(web, "uniwebview://webview?funcname=SetRedPoint&args=mail%201");
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("UnitySendMessage BootObj/WebViewSys.JaveToCSharp(SetRedPoint_mail 1)")));

        click(web, "uniwebview://webview?funcname=CheckWifi&callback=onWifi");
        web.CheckWifi_CallBack(1);
        assertEquals("onWifi(\"1\")", system(web.getWebView()).getLastEvaluatedJavascript());

        click(web, "uniwebview://webview?funcname=CloseWebViewUI");
        waitFor(() -> !web.m_bInWebView);
    }

    @Test
    public void thePhoneNumberRequestFollowsTheRedirectOverTheCellularNetwork() throws Exception {
        SlugServer server = SlugTesting.server();
        server.files.put("/carrier/number", "{\"phone\":\"138****0000\"}".getBytes(StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewEx web = new WebViewEx(activity);
        web.OpenWebUI("about:blank");
        String start = server.address() + "/redirect?to=" + URLEncoder.encode(server.address() + "/carrier/number", "UTF-8");
        click(web, "uniwebview://webview?funcname=Call4GToRequest&" + URLEncoder.encode(start, "UTF-8") + "&CMCC");

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int round = 0; round < 2; round++) {
            ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
            shadowOf(connectivity).getNetworkCallbacks().clear();
            callback.onAvailable(ShadowNetwork.newInstance(round + 1));
        }
        waitFor(() -> String.valueOf(system(web.getWebView()).getLastEvaluatedJavascript()).startsWith("OnCallFromGame("));
        String script = system(web.getWebView()).getLastEvaluatedJavascript();
        JSONObject reply = new JSONObject(new String(Base64.getDecoder().decode(script.substring(16, script.length() - 2)), StandardCharsets.UTF_8));
        assertEquals(0, reply.getInt("error_code"));
        assertEquals("CMCC", reply.getString("carrier"));
        assertTrue(reply.getString("data").startsWith("HTTP/1.1 200"));
        assertTrue(reply.getString("data").endsWith("{\"phone\":\"138****0000\"}"));
    }
}
