package com.tencent.grobot;

import static com.tencent.up.NBTestSupport.await;
import static com.tencent.up.NBTestSupport.logged;
import static com.tencent.up.NBTestSupport.png;
import static com.tencent.up.NBTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.grobot.common.Debug;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.imageloader.ImageService;
import com.tencent.grobot.media.MusicPlayer;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.nb.component.NBWebView;
import com.tencent.grobot.nb.component.XYAnimatedImageView;
import com.tencent.grobot.nb.component.XYWaver;
import com.tencent.grobot.nb.component.webview.TxWebView;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.HippyModuleManager;
import com.tencent.mtt.hippy.modules.PromiseImpl;
import com.tencent.mtt.hippy.uimanager.RenderManager;
import com.tencent.up.NBTestSupport;
import com.tencent.up.nb.NBLoader;
import com.tencent.up.nb.common.FuncUtils;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;
import com.tencent.up.nbsdk.EnterManager;
import com.tencent.up.standin.PackServer;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/** The assistant's jobs, as the engine calls them through GRobot and as its page calls its modules. */
@RunWith(RobolectricTestRunner.class)
public class GRobotTest {
    private static final String PARAMS = "{\"gameId\":\"g9\",\"openId\":\"o9\",\"roleId\":\"r1\"}";
    private NBTestSupport env;

    @Before
    public void setUp() throws Exception {
        env = new NBTestSupport();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View page(Activity activity) {
        View view = ((ViewGroup) activity.getWindow().getDecorView()).findViewWithTag(EnterManager.NB_VIEW_TAG);
        return view == null || ((ViewGroup) view).getChildCount() == 0 ? null : ((ViewGroup) view).getChildAt(0);
    }

    /** Shows the assistant as the engine does; it opens in GRobotActivity. */
    private GRobotActivity show(String params) throws Exception {
        GRobot.showNativeView(params);
        idle();
        Intent started = shadowOf(env.game).getNextStartedActivity();
        assertEquals(GRobotActivity.class.getName(), started.getComponent().getClassName());
        final GRobotActivity activity = Robolectric.buildActivity(GRobotActivity.class, started).setup().get();
        await("the assistant's page", () -> page(activity) != null);
        return activity;
    }

    private static HippyModuleManager modules() {
        return EnterManager.getHippyEngine().getEngineContext().getModuleManager();
    }

    private static HippyArray args(Object... values) {
        HippyArray array = new HippyArray();
        for (Object value : values) {
            array.pushObject(value);
        }
        return array;
    }

    private static HippyMap props(String... namesAndValues) {
        HippyMap map = new HippyMap();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.pushObject(namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void showNativeViewOpensThePageInGRobotActivity() throws Exception {
        GRobotActivity activity = show(PARAMS);
        assertEquals("GRobotSDK", ((HippyRootView) page(activity)).getName());
        assertTrue(GRobot.isShowing());
        assertTrue(logged("Unity", "GRobot.onGRobotShow()"));
        await("the package query", () -> env.server.requests.contains("GET /native/pack/nburl"));
    }

    @Test
    public void closeNativeViewFinishesTheActivityAndReleasesThePage() throws Exception {
        GRobotActivity activity = show(PARAMS);
        GRobot.closeNativeView();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(GRobot.isShowing());
        assertTrue(logged("Unity", "GRobot.onGRobotClose()"));
        assertTrue(logged("Hippy", "destroyEngine"));
    }

    @Test
    public void initPreloadsAForcedPackageOncePerHourAndKeepsOnlyTheKnownPackages() throws Exception {
        env.server.publish("/pack/g.zip", zip("index.android.jsbundle", "newer page"));
        env.server.setPackage("/pack/g.zip", null, "7", true);
        NBLoader.getInstance(env.game);
        SharedPreferences prefs = env.game.getSharedPreferences("sharepefs_nb_GRobotSDK", 0);
        prefs.edit().putString("PREF_NB_NEW_URL_MD5", "KNOWNNEW").putString("PREF_NB_OLD_URL_MD5", "KNOWNOLD").commit();
        File known = new File(DownloadFileManager.getNBCachePath("KNOWNNEW"));
        File stale = new File(DownloadFileManager.getNBCachePath("STALE"));
        known.mkdirs();
        stale.mkdirs();

        GRobot.init("{\"gameId\":\"g9\",\"openId\":\"o9\"}");
        assertTrue(known.exists());
        assertFalse(stale.exists());
        await("the preloaded package", () -> !"KNOWNNEW".equals(prefs.getString("PREF_NB_NEW_URL_MD5", "")));
        assertEquals("7", prefs.getString("PREF_NB_NEW_VERSION", ""));
        int queries = env.server.requests.size();

        GRobot.init("{\"gameId\":\"g9\",\"openId\":\"o9\"}");
        Thread.sleep(300);
        assertEquals(queries, env.server.requests.size());
    }

    @Test
    public void theDebugSwitchDecidesWhereThePageOpens() throws Exception {
        GRobotApplication.getInstance().setRootContext(env.game);
        com.tencent.up.nb.ParamManager.setModuleName("GRobotSDK");
        Debug.debug("xydebug:newact:enable");
        assertTrue(Debug.isNewActivityDebug());
        GRobot.showNativeView("{\"gameId\":\"g9\",\"openId\":\"o9\",\"newActivity\":0}");
        idle();
        assertEquals(GRobotActivity.class.getName(), shadowOf(env.game).getNextStartedActivity().getComponent().getClassName());

        Debug.debug("xydebug:newact:disable");
        GRobot.showNativeView("{\"gameId\":\"g9\",\"openId\":\"o9\",\"newActivity\":0}");
        idle();
        await("the page on the game's activity", () -> page(env.game) != null);
    }

    @Test
    public void voiceInputRecordsAndReportsWhatWasRecognized() throws Exception {
        shadowOf(env.game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        show(PARAMS);
        PromiseImpl started = modules().callNatives("XYVoiceModule", "start", null);
        assertTrue(started.isSettled() && !started.isRejected());
        // the assistant's own engine records: the game is not asked to record as well
        assertFalse(logged("Unity", "GRobot.startRecord()"));
        Thread.sleep(200);
        PromiseImpl stopped = modules().callNatives("XYVoiceModule", "stop", args(0));
        assertFalse(stopped.isRejected());
        // no recognizer can be had: the recording goes through upload, download and speech-to-text
        await("the recognition result", () -> logged("Hippy", "receiveNativeEvent(speechRecognized, {\"errCode\":\"-1\",\"text\":\"\""));
    }

    @Test
    public void theGamesSharedVoiceResultReachesThePage() throws Exception {
        shadowOf(env.game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        show("{\"gameId\":\"g9\",\"openId\":\"o9\",\"shareVoice\":1}");
        modules().callNatives("XYVoiceModule", "start", null);
        GRobot.OnSpeechToText("open the map", 0);
        assertTrue(logged("Hippy", "receiveNativeEvent(speechRecognized, {\"errCode\":\"0\",\"text\":\"open the map\""));
    }

    @Test
    public void aVoiceMessageIsFetchedOnceAndPlayed() throws Exception {
        byte[] sound = "RIFF....WAVEfmt a short sound".getBytes(StandardCharsets.UTF_8);
        env.server.publish("/audio/m1.wav", sound);
        String url = env.server.url("/audio/m1.wav");
        File cached = cachedSound(url);
        show(PARAMS);

        PromiseImpl playing = modules().callNatives("XYVoiceModule", "playVoiceMsg", args(url));
        await("the message to play", playing::isSettled);
        assertFalse(playing.isRejected());
        assertTrue(env.server.requests.contains("GET /audio/m1.wav"));
        assertTrue(java.util.Arrays.equals(sound, Files.readAllBytes(cached.toPath())));
        await("the end of the message", () -> logged("Hippy", "receiveNativeEvent(voiceMsgStop, {\"errCode\":\"0\""));
    }

    @Test
    public void aVoiceMessageWhoseDownloadFailedIsFetchedAgain() throws Exception {
        byte[] sound = "RIFF....WAVEfmt a sound fetched twice".getBytes(StandardCharsets.UTF_8);
        env.server.publish("/audio/m2.wav", sound);
        String url = env.server.url("/audio/m2.wav");
        File cached = cachedSound(url);
        show(PARAMS);
        // the server answers the player's HEAD and is then down: the download fails
        env.server.cutNextAfter(0, true);
        PromiseImpl failed = modules().callNatives("XYVoiceModule", "playVoiceMsg", args(url));
        await("the download to fail", failed::isSettled);
        assertTrue(failed.isRejected());

        env.server.setFilesAvailable();
        PromiseImpl playing = modules().callNatives("XYVoiceModule", "playVoiceMsg", args(url));
        await("the message to play", playing::isSettled);
        assertFalse(playing.isRejected());
        assertTrue(java.util.Arrays.equals(sound, Files.readAllBytes(cached.toPath())));
    }

    @Test
    public void aPlayerDestroyedWhileItDownloadsReleasesThePlayerItStarts() throws Exception {
        env.server.publish("/audio/m3.wav", "RIFF....WAVEfmt a sound".getBytes(StandardCharsets.UTF_8));
        String url = env.server.url("/audio/m3.wav");
        cachedSound(url);
        List<ShadowMediaPlayer> started = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> started.add(shadow));
        MusicPlayer player = new MusicPlayer(env.game.getApplication());
        // the server holds the download until the player is destroyed
        synchronized (env.server) {
            player.playOnline(url);
            await("the download to start", () -> env.server.requests.contains("HEAD /audio/m3.wav"));
            player.destroy();
        }
        await("the started player to be released", () -> started.size() == 1
                && started.get(0).getState() == ShadowMediaPlayer.State.END);
    }

    /** The player's cache file of a sound's url, which the media player stand-in plays for 300 ms. */
    private File cachedSound(String url) throws Exception {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(env.game.getApplicationContext().getExternalFilesDir(""), "grobot/sounds")
                : new File(env.game.getFilesDir(), "grobot/sounds");
        File cached = new File(dir, String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8)))));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(300, 0));
        return cached;
    }

    @Test
    public void thePermissionsBridgeTellsTheMicrophoneState() throws Exception {
        show(PARAMS);
        assertEquals(0, modules().callNatives("XYPermissionModule", "checkState", args(0)).getValue());
        shadowOf(env.game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(1, modules().callNatives("XYPermissionModule", "checkState", args(0)).getValue());
    }

    @Test
    public void thePermissionsBridgeTellsAPermissionByItsType() throws Exception {
        show(PARAMS);
        shadowOf(env.game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PromiseImpl state = modules().callNatives("XYPermissionModule", "getPermission", args("0"));
        assertFalse(state.isRejected());
        assertEquals(0, ((HippyMap) state.getValue()).getInt("permission_state"));
    }

    @Test
    public void theMessageStoreKeepsMessagesPerGroup() throws Exception {
        show(PARAMS);
        HippyArray messages = new HippyArray();
        for (String text : new String[]{"hello", "how are you", "bye"}) {
            HippyMap message = new HippyMap();
            message.pushLong("timestamp", 1000);
            message.pushString("value", text);
            messages.pushMap(message);
        }
        modules().callNatives("XYStoreModule", "saveWithGroup", args(messages, "g1"));

        HippyArray loaded = (HippyArray) modules().callNatives("XYStoreModule", "loadMsgWithGroup", args(10, "g1", 0)).getValue();
        assertEquals(3, loaded.size());
        assertEquals(1000, loaded.getMap(0).getLong("timestamp"));
        assertEquals("how are you", loaded.getMap(1).getString("value"));
        assertEquals(1001, loaded.getMap(1).getLong("timestamp"));
        HippyArray older = (HippyArray) modules().callNatives("XYStoreModule", "loadMsgWithGroup", args(10, "g1", 1001)).getValue();
        assertEquals(1, older.size());
        assertTrue(modules().callNatives("XYStoreModule", "loadMsg", args(10, 0)).isRejected());

        // delete names no group: the message goes from the group it was saved in
        modules().callNatives("XYStoreModule", "delete", args(1001L));
        HippyArray left = (HippyArray) modules().callNatives("XYStoreModule", "loadMsgWithGroup", args(10, "g1", 0)).getValue();
        assertEquals(2, left.size());
        assertEquals("hello", left.getMap(0).getString("value"));
        assertEquals("bye", left.getMap(1).getString("value"));
    }

    @Test
    public void theWebViewComponentLoadsReportsAndHandsOnAppLinks() throws Exception {
        env.server.publish("/web/page.html", "<html><body>help</body></html>".getBytes(StandardCharsets.UTF_8));
        env.server.publish("/web/other.html", "<html><body>more</body></html>".getBytes(StandardCharsets.UTF_8));
        String page = env.server.url("/web/page.html");
        GRobotActivity activity = show(PARAMS);
        RenderManager render = EnterManager.getHippyEngine().getEngineContext().getRenderManager();
        NBWebView web = (NBWebView) render.createView((ViewGroup) page(activity), "NBWebView",
                props("pageUrl", page.substring("http://".length()), "jumpList", "[{\"prefix\":\"myapp:\",\"errUrl\":\"\"}]"));
        TxWebView tx = (TxWebView) web.getChildAt(0);
        assertEquals(page, tx.getUrl());
        await("the page", () -> logged("Hippy", "event onFinishNavigation NBWebView"));
        assertTrue(logged("Hippy", "event onStartNavigation NBWebView"));

        android.webkit.WebView system = (android.webkit.WebView) tx.getChildAt(0);
        ShadowWebView shadow = Shadow.extract(system);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(system, "myapp://open?x=1"));
        assertEquals("myapp://open?x=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(system, env.server.url("/web/other.html")));

        render.dispatchUIFunction(web, "loadPage", args(env.server.url("/web/other.html")));
        assertEquals(env.server.url("/web/other.html"), tx.getUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAnimatedImageShowsThePackagesFramesToTheLast() throws Exception {
        GRobotActivity activity = show(PARAMS);
        Files.write(new File(DownloadFileManager.getNBRealUseFilesDir(), "f1.png").toPath(), png(8, 8, 0xff0000));
        Files.write(new File(DownloadFileManager.getNBRealUseFilesDir(), "f2.png").toPath(), png(8, 8, 0x00ff00));
        Files.write(new File(DownloadFileManager.getNBRealUseFilesDir(), "f3.png").toPath(), png(8, 8, 0x0000ff));
        XYAnimatedImageView three = animatedImage(activity, "[\"f1.png\",\"f2.png\",\"f3.png\"]");
        XYAnimatedImageView one = animatedImage(activity, "[\"f1.png\"]");
        await("the last of three frames", () -> shows(three, Color.BLUE));
        await("the only frame", () -> shows(one, Color.RED));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAnimatedImageWithoutADurationStillPlays() throws Exception {
        GRobotActivity activity = show(PARAMS);
        Files.write(new File(DownloadFileManager.getNBRealUseFilesDir(), "f1.png").toPath(), png(8, 8, 0xff0000));
        Files.write(new File(DownloadFileManager.getNBRealUseFilesDir(), "f2.png").toPath(), png(8, 8, 0x00ff00));
        RenderManager render = EnterManager.getHippyEngine().getEngineContext().getRenderManager();
        HippyMap props = props("images", "{\"images\":[\"f1.png\",\"f2.png\"]}");
        props.pushObject("animating", true);
        XYAnimatedImageView image = (XYAnimatedImageView) render.createView((ViewGroup) page(activity), "XYAnimatedImageView", props);
        await("the last frame", () -> shows(image, Color.GREEN));
    }

    private static XYAnimatedImageView animatedImage(Activity activity, String images) {
        RenderManager render = EnterManager.getHippyEngine().getEngineContext().getRenderManager();
        HippyMap props = props("images", "{\"images\":" + images + "}");
        props.pushObject("duration", 0.3);
        props.pushObject("repeatCount", 1);
        props.pushObject("animating", true);
        return (XYAnimatedImageView) render.createView((ViewGroup) page(activity), "XYAnimatedImageView", props);
    }

    private static boolean shows(ImageView image, int color) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == color;
    }

    @Test
    public void theWaveformTakesItsColorAndAnimation() throws Exception {
        GRobotActivity activity = show(PARAMS);
        RenderManager render = EnterManager.getHippyEngine().getEngineContext().getRenderManager();
        XYWaver waver = (XYWaver) render.createView((ViewGroup) page(activity), "XYWaver", props("waveColor", "#ff0000"));
        assertEquals(Color.RED, waver.getLineColor());
        render.dispatchUIFunction(waver, "setAnimated", args(true));
        assertTrue(waver.isAnimated());
    }

    @Test
    public void theKeyboardMonitorTellsTheListener() throws Exception {
        show(PARAMS);
        final List<String> events = new ArrayList<>();
        NativeManager.getInstance().setKeyBoardListener((shown, height) -> events.add(shown + " " + height));
        env.game.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("false 16", events.get(0));
    }

    @Test
    public void aLinkFromThePageReachesTheUrlCallbackAndTheGame() throws Exception {
        show(PARAMS);
        final List<String> urls = new ArrayList<>();
        XYEnterManager.setURLCallback(urls::add);
        modules().callNatives("JsCommonModule", "callNativeAction", args("https://example.test/store"));
        idle();
        assertEquals("https://example.test/store", urls.get(0));
        assertTrue(logged("Unity", "GRobot.urlCallback(https://example.test/store)"));
    }

    @Test
    public void theImageServiceLoadsAnImageIntoAView() throws Exception {
        env.server.publish("/img/a.png", png(5, 5, 0x00ff00));
        GRobotApplication.getInstance().setRootContext(env.game);
        final ImageView view = new ImageView(env.game);
        view.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        ((ImageService) GRobotManager.getInstance().getServices("ImageService"))
                .load(env.game, env.server.url("/img/a.png"), null, null, 0, view, null);
        await("the image", () -> view.getDrawable() instanceof BitmapDrawable);
        assertTrue(env.server.requests.contains("GET /img/a.png"));
    }
}
