package com.tencent.slugsdk;

import static com.tencent.slugsdk.SlugTesting.document;
import static com.tencent.slugsdk.SlugTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.itop.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.server.SlugServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SlugConfigServiceTest {
    private SlugServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = SlugTesting.server();
        SlugTesting.resetConfig();
        app = RuntimeEnvironment.getApplication();
    }

    private Intent serviceStartedFor(String openId) throws Exception {
        MSDKLogin.getLoginRet().openID = openId;
        SlugWebAdapter.initIngameCommunityConfig(app, 0);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void theAbtestTurnsOfflineOnThenPackagesAreDownloadedAndServeTheirPages() throws Exception {
        String page = server.address() + "/h5/home.html";
        SlugServer.Project project = new SlugServer.Project();
        project.version = "3";
        project.files.put("home.html", "<html>offline home</html>".getBytes(StandardCharsets.UTF_8));
        project.routes.put(page, "home.html");
        server.projects.put("pvp", project);
        server.offlineOpenIds.add("offline1");

        Intent start = serviceStartedFor("offline1");
        assertTrue(start.getBooleanExtra("enableOffline", false));
        Robolectric.buildService(SlugConfigService.class, start).create().startCommand(0, 1);
        File cached = new File(SlugConfigService.getLocalCacheConfigPath(app), "pvp/home.html");
        File saved = new File(SlugConfigService.getLocalCacheConfigPath(app), "ingamePreCacheConfig.txt");
        waitFor(() -> cached.exists() && saved.exists());
        assertEquals("3", SlugConfig.getInstance().versionMap.get("pvp"));
        assertTrue(SlugConfig.getInstance().errorMsg.isEmpty());

        // the server has no such page: it comes from the offline package
        Intent open = new Intent(app, SlugWebActivity.class).putExtra("url", page + "?offlinePackage=1");
        Activity browser = Robolectric.buildActivity(SlugWebActivity.class, open).setup().get();
        WebView webView = browser.findViewById(1);
        waitFor(() -> document(webView) != null);
        assertEquals("<html>offline home</html>", document(webView));
    }

    @Test
    public void outsideTheExperimentOfflineStaysOff() throws Exception {
        assertFalse(serviceStartedFor("online1").getBooleanExtra("enableOffline", true));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("GET /abtest/diversion?openid=online1&experiment_id=10300")));
    }
}
