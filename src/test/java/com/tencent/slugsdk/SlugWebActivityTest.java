package com.tencent.slugsdk;

import static com.tencent.slugsdk.SlugTesting.document;
import static com.tencent.slugsdk.SlugTesting.prompt;
import static com.tencent.slugsdk.SlugTesting.system;
import static com.tencent.slugsdk.SlugTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.util.Base64;
import android.content.DialogInterface;


import com.itop.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;
import com.tencent.slugsdk.server.SlugServer;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class SlugWebActivityTest {
    private SlugServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = SlugTesting.server();
        SlugTesting.resetConfig();
        app = RuntimeEnvironment.getApplication();
        server.files.put("/page/index.html", "<html><body>community</body></html>".getBytes(StandardCharsets.UTF_8));
        server.files.put("/page/next.html", "<html><body>next</body></html>".getBytes(StandardCharsets.UTF_8));
        MSDKLogin.getLoginRet().openID = "open1";
        MSDKLogin.getLoginRet().channel = "QQ";
    }

    private Intent openedBy(String url) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SlugWebAdapter.openIngameCommunityByUrl(game, url, null, "#FF000000", "BootObj", "OnCommunityClosed");
        return shadowOf(game).getNextStartedActivity();
    }

    private ActivityController<SlugWebActivity> open(String url) throws Exception {
        ActivityController<SlugWebActivity> controller = Robolectric.buildActivity(SlugWebActivity.class, openedBy(url)).setup();
        waitFor(() -> controller.get().isFinishing() || document(webView(controller.get())) != null);
        return controller;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(1);
    }

    @Test
    public void opensTheCommunityPageWithTheMsdkLoginAndLoadsItFromTheServer() throws Exception {
        Intent intent = openedBy(server.address() + "/page/index.html?tab=2");
        assertEquals(SlugWebActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").contains("openid=open1&channel=QQ&msdkEncodeParam="));
        assertEquals("tab=2", intent.getStringExtra("openPageInitParams"));

        ActivityController<SlugWebActivity> controller = Robolectric.buildActivity(SlugWebActivity.class, intent).setup();
        WebView webView = webView(controller.get());
        waitFor(() -> document(webView) != null);
        assertEquals("<html><body>community</body></html>", document(webView));
        assertTrue(webView.getSettings().getUserAgentString().endsWith("Newest Android TIEM Ingame Browser/" + com.tencent.slugsdk.config.SlugConfig.SDK_VERSION));

        // a mini program's URL names an app id, with no dot
        assertEquals(SlugMiniProgramActivity.class.getName(), openedBy("https://mp1/index.html").getComponent().getClassName());
        controller.destroy();
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("UnitySendMessage BootObj.OnCommunityClosed(onDestroy)")));
    }

    @Test
    public void refusesAFileUrl() throws Exception {
        Intent intent = new Intent(app, SlugWebActivity.class).putExtra("url", "file:///sdcard/page.html");
        assertTrue(Robolectric.buildActivity(SlugWebActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aPageThatFailsToLoadShowsTheErrorDialogWhoseOkCloses() throws Exception {
        ActivityController<SlugWebActivity> controller = Robolectric.buildActivity(SlugWebActivity.class, openedBy("http://127.0.0.1:1/page.html")).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("页面加载失败"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> controller.get().isFinishing());
    }

    @Test
    public void backGoesBackInThePageThenCloses() throws Exception {
        ActivityController<SlugWebActivity> controller = open(server.address() + "/page/index.html");
        WebView webView = webView(controller.get());
        webView.loadUrl(server.address() + "/page/next.html");
        waitFor(() -> "<html><body>next</body></html>".equals(document(webView)));
        controller.get().onBackPressed();
        waitFor(() -> "<html><body>community</body></html>".equals(document(webView)));
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void bridgeTellsTheDeviceNetworkAccountAndInstalledPlatforms() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        WebView webView = webView(open(server.address() + "/page/index.html").get());

        assertEquals("1", prompt(webView, "{\"method\":\"isAndroid\"}"));
        assertEquals("Android", new JSONObject(prompt(webView, "{\"method\":\"getDeviceInfo\"}")).getString("platform"));
        assertFalse(prompt(webView, "{\"method\":\"getNetworkType\"}").isEmpty());
        assertEquals("2", prompt(webView, "{\"method\":\"getAccountType\"}"));
        assertEquals("1", prompt(webView, "{\"method\":\"isPlatformInstalled\",\"platformType\":2}"));
        assertEquals("0", prompt(webView, "{\"method\":\"isPlatformInstalled\",\"platformType\":1}"));
        assertEquals("0", prompt(webView, "{\"method\":\"hasNotchScreen\"}"));
        assertTrue(new JSONObject(prompt(webView, "{\"method\":\"getTrackData\"}")).has("pageStart"));
        assertEquals("[]", prompt(webView, "{\"method\":\"getOfflineError\"}"));
    }

    @Test
    public void bridgeEncryptsAndDecryptsWithTheGivenRsaKey() throws Exception {
        WebView webView = webView(open(server.address() + "/page/index.html").get());
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

        String sealed = prompt(webView, new JSONObject().put("method", "encrypt").put("data", "secret").put("key", publicKey).toString());
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        assertEquals("secret", new String(cipher.doFinal(Base64.decode(sealed, Base64.DEFAULT)), StandardCharsets.UTF_8));

        cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        String signed = Base64.encodeToString(cipher.doFinal("reply".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        assertEquals("reply", prompt(webView, new JSONObject().put("method", "decrypt").put("data", signed).put("key", publicKey).toString()));
    }

    @Test
    public void bridgeSharesToWechatAndSendsToTheEngine() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Activity activity = open(server.address() + "/page/index.html").get();
        WebView webView = webView(activity);

        prompt(webView, "{\"method\":\"sendToWeixinWithUrl\",\"scene\":2,\"title\":\"t\",\"desc\":\"d\",\"url\":\"https://h5.example/a\",\"imgUrl\":\"\"}");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("https://h5.example/a", share.getStringExtra("_wxwebpageobject_webpageUrl"));

        assertEquals("1", prompt(webView, "{\"method\":\"unitySendMessage\",\"gameObjectName\":\"BootObj\",\"methodName\":\"OnWeb\",\"message\":\"hi\"}"));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("UnitySendMessage BootObj.OnWeb(hi)")));
    }

    @Test
    public void calendarReminderWaitsForThePermissionThenIsAdded() throws Exception {
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        Activity activity = open(server.address() + "/page/index.html").get();
        WebView webView = webView(activity);

        String reminder = "{\"method\":\"addEventReminder\",\"title\":\"match\",\"detail\":\"d\",\"startDate\":\"2030-01-01 10:00:00\","
                + "\"endDate\":\"2030-01-01 11:00:00\",\"reminderBefore\":[10],\"callbackId\":\"cb7\"}";
        assertEquals("0", prompt(webView, reminder));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        activity.onRequestPermissionsResult(2019, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(system(webView).getLastEvaluatedJavascript().contains("responseCallbacks['cb7'](1)"));
        assertEquals("match", calendar.inserted.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(10, (int) calendar.inserted.get(1).getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void voiceIsRecordedAndTurnedIntoText() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        WebView webView = webView(open(server.address() + "/page/index.html").get());
        prompt(webView, "{\"method\":\"getVoiceText\",\"openid\":\"open1\",\"game\":\"g\",\"bid\":\"b\",\"module\":\"m\",\"duration\":2,"
                + "\"loginStatus\":\"?ticket=t1\",\"callbackId\":\"v1\"}");
        waitFor(() -> system(webView).getLastEvaluatedJavascript() != null && system(webView).getLastEvaluatedJavascript().contains("'v1'"));
        assertTrue(system(webView).getLastEvaluatedJavascript().contains("{\"text\":\"2000 ms of speech\",\"code\":0}"));
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST /ingamego/trpc/trpcqacenter/translate_gvoice?openid=open1&ticket=t1")));
    }

    /** The device's calendar: one calendar (id 7); it keeps what is inserted. */
    public static class CalendarProvider extends android.content.ContentProvider {
        final java.util.List<android.content.ContentValues> inserted = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            cursor.addRow(new Object[]{7});
            return cursor;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            inserted.add(values);
            return android.content.ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
