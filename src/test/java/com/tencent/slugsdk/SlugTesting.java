package com.tencent.slugsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.server.SlugServer;
import com.tencent.smtt.sdk.WebView;

import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Test helpers: the loopback servers, waiting on background work, and the pages' side of the web view. */
public final class SlugTesting {
    private static SlugServer server;

    /** The servers' stand-in, started once; the SDK's placeholder hosts point at it. */
    public static synchronized SlugServer server() throws Exception {
        if (server == null) {
            server = new SlugServer();
            System.setProperty("slugsdk.server", server.address());
        }
        return server;
    }

    /** Forgets the SDK's config singleton, which holds the previous test's application. */
    public static void resetConfig() throws Exception {
        Field instance = SlugConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until condition holds (background threads post to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static ShadowWebView system(WebView webView) {
        return shadowOf((android.webkit.WebView) webView.getChildAt(0));
    }

    /** The page calls prompt(message), as the system web view hands it to its chrome client. */
    public static String prompt(WebView webView, String message) {
        android.webkit.WebView system = (android.webkit.WebView) webView.getChildAt(0);
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        });
        shadowOf(system).getWebChromeClient().onJsPrompt(system, webView.getUrl(), message, "", result);
        return result.getStringResult();
    }

    /** The document the web view shows, null before it loaded one. */
    public static String document(WebView webView) {
        ShadowWebView.LoadDataWithBaseURL data = system(webView).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }
}
