package com.tencent.gamehelper.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.tencent.gamehelper.open.utils.QueryParamsUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The Camp open SDK as the game calls it, with Camp (another app) installed as a stand-in package. */
@RunWith(RobolectricTestRunner.class)
public class CampOpenSDKTest {
    private static final String SCHEMA = "smobagamehelper://hero/detail";
    private static final String APP_ID = "1104466820";

    private final List<String> results = new ArrayList<>();
    private final CampCallback callback = new CampCallback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFail(int code, String message) {
            results.add("fail " + code);
        }
    };
    private Application app;
    private ActivityController<Activity> game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CampOpenSDK.init(app);
        game = Robolectric.buildActivity(Activity.class).setup();
        UnityPlayer.currentActivity = game.get();
        CampOpenSDK.registerApp(APP_ID);
        CampOpenSDK.setConfig(new Config.Builder().setQimeiId("q1").setOAID("o1").setUid("u1").setGameDiskSize("42").build());
    }

    @After
    public void tearDown() {
        game.destroy();
    }

    /** Installs the Camp stand-in package; openSdkVersion 0 leaves out its meta-data. */
    private void installCamp(int openSdkVersion) {
        PackageInfo info = new PackageInfo();
        info.packageName = CampOpenAPI.CAMP_PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CampOpenAPI.CAMP_PACKAGE;
        if (openSdkVersion > 0) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putInt(CampOpenAPI.CAMP_META_VERSION, openSdkVersion);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openCampStartsTheLinkWithEncryptedParams() throws Exception {
        installCamp(1);
        CampOpenSDK.openCamp(SCHEMA, "lobby", null, callback);

        assertEquals(List.of("success"), results);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(CampOpenAPI.OPEN_SDK, intent.getStringExtra(CampOpenAPI.ROUTE_TYPE));
        Uri link = intent.getData();
        assertTrue(link.toString().startsWith(SCHEMA + "?ca_appId=" + APP_ID + "&ca_data="));
        assertEquals("lobby", link.getQueryParameter("ca_scene"));
        JSONObject data = new JSONObject(QueryParamsUtils.decryptData(link.toString()));
        assertEquals("q1", data.getString("ca_sub1"));
        assertEquals("u1", data.getString("ca_sub3"));
        assertEquals(1, data.getJSONObject("ext").getInt("install_camp"));
        assertEquals("42", data.getJSONObject("ext").getString("game_disk_size"));
    }

    @Test
    public void openCampWithoutCampFallsBackToTheBrowserPage() throws Exception {
        List<String> opened = new ArrayList<>();
        CampOpenSDK.openCamp(SCHEMA, "lobby", opened::add, callback);
        Uri page = Uri.parse(opened.get(0));
        assertTrue(page.toString().startsWith(Constant.MIDDLE_PAGE_URL + "?"));
        assertEquals(SCHEMA, page.getQueryParameter("ca_schema"));
        assertEquals(0, new JSONObject(QueryParamsUtils.decryptData(page.toString())).getJSONObject("ext").getInt("install_camp"));

        // no handler and no browser: fails; with a browser: a chooser to the page
        CampOpenSDK.openCamp(SCHEMA, "lobby", null, callback);
        assertNull(nextStarted());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        CampOpenSDK.openCamp(SCHEMA, "lobby", null, callback);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SCHEMA, view.getData().getQueryParameter("ca_schema"));
        assertEquals(List.of("success", "fail -7", "success"), results);
    }

    @Test
    public void schemaWithoutTheCampPrefixFails() {
        installCamp(1);
        CampOpenSDK.openCamp("abc", "lobby", null, callback);
        CampOpenSDK.openCamp("https://example.org/smobagamehelper://", "lobby", null, callback);
        CampOpenSDK.openCamp(Constant.CAMP_ROUTER_PREFIX, "lobby", null, callback);
        assertEquals(List.of("fail -7", "fail -7", "fail -7"), results);
        assertNull(nextStarted());
    }

    @Test
    public void openCampNeedsAppIdAndConfig() {
        CampOpenAPI.instance.setConfig(null);
        CampOpenSDK.openCamp(SCHEMA, "lobby", null, callback);
        CampOpenSDK.registerApp(null);
        CampOpenSDK.openCamp(SCHEMA, "lobby", null, callback);
        assertEquals(List.of("fail -6", "fail -1"), results);
    }

    @Test
    public void sendMessageGoesToCampAndTheResultComesBack() {
        installCamp(2);
        CampMessage message = new CampMessage();
        message.type = CampMessageType.TYPE_LINK;
        message.title = "战绩";
        message.uri = "https://example.org/record";
        CampOpenSDK.sendMessage(message, callback);

        Intent intent = nextStarted();
        assertEquals(new ComponentName(CampOpenAPI.CAMP_PACKAGE, CampOpenAPI.CAMP_ENTRY_CLASS), intent.getComponent());
        assertEquals(app.getPackageName(), intent.getStringExtra(CampOpenAPI.EXTRA_PACKAGE));
        CampMessage sent = intent.getParcelableExtra(CampOpenAPI.EXTRA_DATA);
        assertEquals("战绩", sent.title);
        assertEquals(CampMessageType.TYPE_LINK, sent.type);

        // Camp answers through the exported agent activity
        Intent answer = new Intent(app, CampAgentActivity.class).putExtra(CampOpenAPI.RESULT_CODE, 0);
        assertTrue(Robolectric.buildActivity(CampAgentActivity.class, answer).create().get().isFinishing());
        answer.putExtra(CampOpenAPI.RESULT_CODE, 3).putExtra(CampOpenAPI.RESULT_MESSAGE, "cancel");
        Robolectric.buildActivity(CampAgentActivity.class, answer).create();
        assertEquals(List.of("success", "fail 3"), results);
    }

    @Test
    public void sendMessageFailsWithoutCampOrItsOpenSdkVersion() {
        assertFalse(CampOpenAPI.instance.isInstall());
        CampOpenSDK.sendMessage(new CampMessage(), callback);
        installCamp(0);
        assertTrue(CampOpenAPI.instance.isInstall());
        assertFalse(CampOpenAPI.instance.isVersionSupport());
        CampOpenSDK.sendMessage(new CampMessage(), callback);
        assertEquals(List.of("fail -2", "fail -4"), results);
        assertNull(nextStarted());
    }

    @Test
    public void linkParamsDecryptOnlyWithTheirAppIdAndTime() throws Exception {
        Config config = new Config.Builder().setQimeiId("q9").build();
        String url = QueryParamsUtils.spliceParams(config, SCHEMA + "?id=7", "card", "wx", APP_ID);
        Uri link = Uri.parse(url);
        assertEquals("7", link.getQueryParameter("id"));
        assertEquals("wx", link.getQueryParameter("ca_channel"));
        assertEquals("q9", new JSONObject(QueryParamsUtils.decryptData(url)).getString("ca_sub1"));
        String data = link.getQueryParameter("ca_data");
        String time = link.getQueryParameter("ca_time");
        String other = String.valueOf(Long.parseLong(time) + 1);
        assertFalse(String.valueOf(QueryParamsUtils.decryptData(data, APP_ID, other)).contains("q9"));
        assertFalse(String.valueOf(QueryParamsUtils.decryptData(data, "1", time)).contains("q9"));
    }

    @Test
    public void reporterSendsBeaconEvents() {
        ShadowLog.clear();
        Reporter.reportOpenCampEvent(SCHEMA, "lobby", 1);
        Reporter.reportShareEnd(false, -4);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Beacon")) {
            events.add(item.msg);
        }
        assertEquals(List.of(
                "report YOUR_BEACON_APP_KEY campOpenSdkOpenCampEvent {beaconVersion=standin-1, install_camp=1, scene=lobby, schema=" + SCHEMA + "}",
                "report YOUR_BEACON_APP_KEY event_open_sdk_share {param_open_sdk_share_code=-4, param_open_sdk_share_end=1, param_open_sdk_share_is_success=0}"),
                events);
    }

    @Test
    public void currentActivityIsTheNewestLiveOne() {
        assertSame(game.get(), SDKActivityManager.getCurrentActivity());
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        assertSame(other.get(), SDKActivityManager.getCurrentActivity());
        other.destroy();
        assertSame(game.get(), SDKActivityManager.getCurrentActivity());
    }

    @Test
    public void campFileProviderSharesCacheFiles() throws Exception {
        File file = new File(app.getCacheDir(), "share/thumb.png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        Uri uri = FileProvider.getUriForFile(app, "com.tencent.tmgp.sgame.campFileProvider", file);
        assertEquals("content://com.tencent.tmgp.sgame.campFileProvider/camp/share/thumb.png", uri.toString());
        // what Camp reads of it
        assertEquals("image/png", app.getContentResolver().getType(uri));
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("thumb.png", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
