package com.tencent.slugsdk;

import static com.tencent.slugsdk.SlugTesting.document;
import static com.tencent.slugsdk.SlugTesting.prompt;
import static com.tencent.slugsdk.SlugTesting.system;
import static com.tencent.slugsdk.SlugTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.itop.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.slugsdk.minprogram.MinProgramConfig;
import com.tencent.slugsdk.minprogram.MinProgramToJs;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;
import com.tencent.slugsdk.minprogram.SlugWebViewFragment;
import com.tencent.slugsdk.server.SlugServer;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MiniProgramTest {
    private SlugServer server;
    private SlugMiniProgramActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SlugTesting.server();
        SlugTesting.resetConfig();
        MinProgramConfig.localminiprogramDir = null;
        MSDKLogin.getLoginRet().openID = "open1";
        SlugServer.Project program = new SlugServer.Project();
        program.version = "5";
        program.files.put("index.html", "<html>home</html>".getBytes(StandardCharsets.UTF_8));
        program.files.put("pages/detail.html", "<html>detail</html>".getBytes(StandardCharsets.UTF_8));
        server.miniPrograms.put("mp1", program);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SlugMiniProgramActivity.class).putExtra("url", "https://mp1/index.html?from=game")
                .putExtra("openIngame", true).putExtra("msdkLoginInfo", "openid=open1");
        activity = Robolectric.buildActivity(SlugMiniProgramActivity.class, intent).setup().get();
        waitFor(() -> activity.getTopFragment() != null && document(activity.getTopFragment().getWebView()) != null);
    }

    private SlugWebViewFragment top() {
        return activity.getTopFragment();
    }

    @Test
    public void downloadsTheMiniProgramAndNavigatesItsPages() throws Exception {
        assertEquals("<html>home</html>", document(top().getWebView()));
        assertEquals("index.html", top().getPagePath());

        assertEquals("1", prompt(top().getWebView(), "{\"method\":\"navigateTo\",\"url\":\"pages/detail.html?id=3\"}"));
        waitFor(() -> activity.getValidFragments().size() == 2 && document(top().getWebView()) != null);
        assertEquals("<html>detail</html>", document(top().getWebView()));

        prompt(top().getWebView(), "{\"method\":\"navigateBack\",\"delta\":1}");
        assertEquals(1, activity.getValidFragments().size());
        assertEquals("index.html", top().getPagePath());

        // a page missing from the mini program does not open
        assertEquals("0", prompt(top().getWebView(), "{\"method\":\"navigateTo\",\"url\":\"pages/none.html\"}"));
        prompt(top().getWebView(), "{\"method\":\"navigateBack\",\"delta\":1}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensAndRedirectsToPagesNamedWithoutTheirHtmlSuffix() throws Exception {
        assertEquals("1", prompt(top().getWebView(), "{\"method\":\"navigateTo\",\"url\":\"pages/detail?id=3\"}"));
        waitFor(() -> activity.getValidFragments().size() == 2 && document(top().getWebView()) != null);
        assertEquals("<html>detail</html>", document(top().getWebView()));

        assertEquals("1", prompt(top().getWebView(), "{\"method\":\"redirectTo\",\"url\":\"index\"}"));
        waitFor(() -> "<html>home</html>".equals(document(top().getWebView())));
        assertEquals("index.html", top().getPagePath());
    }

    @Test
    public void opensWebPagesWithTheLoginInfoOnlyOnTheSdksOwnHosts() throws Exception {
        assertEquals("1", prompt(top().getWebView(), "{\"method\":\"navigateToH5\",\"url\":\"https://127.0.0.1:1/a?x=1#top\"}"));
        waitFor(() -> activity.getValidFragments().size() == 2);
        assertEquals("https://127.0.0.1:1/a?x=1#top", top().getPagePath());
        assertEquals("1", prompt(top().getWebView(), "{\"method\":\"navigateToH5\",\"url\":\"https://h5.example/a#/top?x=1\"}"));
        waitFor(() -> activity.getValidFragments().size() == 3);
        assertEquals("https://h5.example/a?openid=open1#/top?x=1", top().getPagePath());
    }

    @Test
    public void aMiniProgramSentToTheBackgroundWhileLoadingShowsItsPageOnReturn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlugMiniProgramActivity.class).putExtra("url", "https://mp1/pages/detail.html");
        // no looper turn before the state is saved, so the info request's result reaches the screen after it
        ActivityController<SlugMiniProgramActivity> controller = Robolectric.buildActivity(SlugMiniProgramActivity.class, intent).create().start().resume();
        controller.pause().stop().saveInstanceState(new Bundle());
        SlugMiniProgramActivity stopped = controller.get();
        waitFor(() -> stopped.getTopFragment() != null);

        controller.restart().resume();
        waitFor(() -> document(stopped.getTopFragment().getWebView()) != null);
        assertEquals("<html>detail</html>", document(stopped.getTopFragment().getWebView()));
    }

    @Test
    public void aMiniProgramOpenedFromItsEntrySharesToQQ() throws Exception {
        Tencent.setIsPermissionGranted(false);
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(qq);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SlugWebAdapter.openIngameCommunityByUrl(game, "https://mp1/index.html");
        SlugMiniProgramActivity opened = Robolectric.buildActivity(SlugMiniProgramActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        waitFor(() -> opened.getTopFragment() != null && document(opened.getTopFragment().getWebView()) != null);

        prompt(opened.getTopFragment().getWebView(), "{\"method\":\"sendToQQ\",\"scene\":2,\"title\":\"Team up\",\"desc\":\"now\","
                + "\"url\":\"https://share.example/1\",\"imgUrl\":\"\"}");
        Intent share = shadowOf(opened).getNextStartedActivity();
        assertEquals(Tencent.ACTION_SHARE, share.getAction());
        assertEquals("Team up", share.getStringExtra("title"));
        assertEquals("https://share.example/1", share.getStringExtra("targetUrl"));
    }

    @Test
    public void keepsGlobalDataAndPerUserStorageWithinTheirLimits() throws Exception {
        MinProgramToJs js = (MinProgramToJs) system(top().getWebView()).getJavascriptInterface("MinProgramToJs");
        assertEquals("1", js.setGlobalData("{\"key\":\"team\",\"data\":\"red\"}"));
        assertEquals("red", js.getGlobalData("{\"key\":\"team\"}"));

        assertEquals("1", js.setStorage("{\"key\":\"k\",\"data\":\"v\"}"));
        assertEquals("v", js.getStorage("{\"key\":\"k\"}"));
        char[] mega = new char[1024 * 1024 + 1];
        Arrays.fill(mega, 'x');
        assertEquals("0", js.setStorage(new JSONObject().put("key", "big").put("data", new String(mega)).toString()));
        String nearlyMega = new String(mega, 0, 1024 * 1024 - 100);
        for (int i = 0; i < 4; i++) {
            assertEquals("1", js.setStorage(new JSONObject().put("key", "k" + i).put("data", nearlyMega).toString()));
        }
        // the fifth would take the whole storage past 5 MB
        assertEquals("0", js.setStorage(new JSONObject().put("key", "k4").put("data", nearlyMega + nearlyMega.substring(0, 300)).toString()));
        assertEquals(5, new JSONObject(js.getStorageInfo()).getJSONArray("keys").length());
        assertEquals("1", js.removeStorage("{\"key\":\"k\"}"));
        assertEquals("1", js.clearStorage());
    }

    @Test
    public void fetchSendsItsDataFormEncoded() throws Exception {
        MinProgramToJs js = (MinProgramToJs) system(top().getWebView()).getJavascriptInterface("MinProgramToJs");
        js.fetch("{\"url\":\"https://app.gameservice.example/form\",\"callbackId\":\"f1\",\"params\":{\"data\":{\"q\":\"a&b=c d\"}}}");
        waitFor(() -> String.valueOf(system(top().getWebView()).getLastEvaluatedJavascript()).contains("f1"));
        assertTrue(server.requests.contains("GET /form?q=a%26b%3Dc+d&"));
    }

    @Test
    public void fetchesTheLoginCodeAndReportsCustomEvents() throws Exception {
        prompt(top().getWebView(), "{\"method\":\"getLoginCode\",\"callbackId\":\"c1\"}");
        waitFor(() -> String.valueOf(system(top().getWebView()).getLastEvaluatedJavascript()).contains("callbackIds['c1']({\"code\":0,\"data\":{\"code\":\"mp1-open1-"));

        assertEquals("1", prompt(top().getWebView(), "{\"method\":\"customReport\",\"event\":\"click_buy\"}"));
        waitFor(() -> server.requests.stream().anyMatch(r -> r.startsWith("POST /mini_program/api/v1/report?mp_appid=mp1") && r.contains("\"user_event\":\"click_buy\"")));
    }
}
