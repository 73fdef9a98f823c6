package com.tencent.weishi.gamesdk.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.tav.coremedia.CMTime;
import com.tencent.tav.coremedia.CMTimeRange;
import com.tencent.tavmovie.TAVMovie;
import com.tencent.tavmovie.base.TAVMovieClip;
import com.tencent.tavmovie.resource.TAVMovieTrackResource;
import com.tencent.weishi.gamesdk.core.config.SDKConfig;
import com.tencent.weishi.gamesdk.core.download.core.DownloadClient;
import com.tencent.weishi.gamesdk.core.download.core.DownloadListenerAdapter;
import com.tencent.weishi.gamesdk.core.download.core.OkHttpDownloadTask;
import com.tencent.weishi.gamesdk.core.gametemplate.model.VideoAssetsManager;
import com.tencent.weishi.gamesdk.core.gametemplate.newmodel.VideoAllInfo;
import com.tencent.weishi.gamesdk.core.model.HeroMaterialModelImpl;
import com.tencent.weishi.gamesdk.core.net.response.BaseDataModel;
import com.tencent.weishi.gamesdk.core.net.response.hero.HeroMaterialDataModel;
import com.tencent.weishi.gamesdk.core.utils.MD5Util;
import com.tencent.weishi.gamesdk.core.utils.TavHandlerThread;
import com.tencent.weishi.gamesdk.core.utils.file.FileUtil;
import com.tencent.weishi.gamesdk.core.viewmodel.LoadListener;
import com.tencent.weishi.server.WeishiServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The highlight-video SDK as the engine drives it, against the Weishi server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TAVSdkManagerTest {
    private static final String TEMPLATE = "{\"taskId\":\"t1\",\"storyVideoInfos\":[{"
            + "\"fragments\":["
            + "{\"startTime\":1000,\"realStartTime\":0,\"stopTime\":4000,\"anchors\":[{\"eventTime\":2000}]},"
            + "{\"startTime\":6000,\"realStartTime\":0,\"stopTime\":8000,\"anchors\":[]}],"
            + "\"effectCollections\":[{\"storyEffectId\":1001,\"effects\":["
            + "{\"id\":10,\"startIdx\":2,\"stopIdx\":2,\"startOffset\":0,\"stopOffset\":500,\"value\":\"\"},"
            + "{\"id\":1,\"startIdx\":1,\"stopIdx\":1,\"startOffset\":0,\"stopOffset\":0,\"value\":\"bgm.mp3\"}]}]}],"
            + "\"gameInfo\":{\"baseExtraData\":{}}}";

    private final TAVSdkManager sdk = TAVSdkManager.getInstance();
    private Activity activity;
    private WeishiServer server;
    private File root;
    private File video;

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        root = new File(activity.getCacheDir(), "weishi");
        File files = new File(root, "server");
        files.mkdirs();
        // effect 1001 has no directory entries in its zip; effect 1002 has one
        zip(new File(files, "fx1001.zip"), false, "fx1001/title.txt", "燃", "fx1001/bgm.mp3", "music");
        zip(new File(files, "fx1002.zip"), true, "fx1002/title.txt", "酷");
        Files.write(new File(files, "m1.mp3").toPath(), new byte[3000]);
        Files.write(new File(files, "end.pag").toPath(), new byte[100]);
        Files.write(new File(files, "skin_s1.jpg").toPath(), new byte[10]);
        server = new WeishiServer(files);
        server.addEffect("s1", "fx_1001", "燃", "fx1001.zip", "m1.mp3");
        server.addEffect("s1", "fx_1002", "酷", "fx1002.zip", null);
        server.setEndingFile("end.pag");
        server.setH5Urls("https://h5.example/dl", "https://h5.example/up");
        SDKConfig.serverUrl = server.url();

        video = new File(root, "rec.mp4");
        byte[] content = new byte[200 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(video.toPath(), content);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");

        sdk.cleanMemoryResource();
        sdk.initGameTemplate(new File(root, "cache").getPath(), new File(root, "export").getPath(), 3, "acc1",
                "wx-token", "wz1");
    }

    @After
    public void tearDown() {
        sdk.cleanMemoryResource();
        server.stop();
    }

    private static void zip(File file, boolean directoryEntry, String... namesAndTexts) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            if (directoryEntry) {
                out.putNextEntry(new ZipEntry(namesAndTexts[0].substring(0, namesAndTexts[0].indexOf('/') + 1)));
            }
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** The JSON of each result the SDK handed to the engine under that method name. */
    private static List<JsonObject> jni(String method) {
        String prefix = "transferDataToJni " + method + "(";
        List<JsonObject> results = new ArrayList<>();
        for (ShadowLog.LogItem item : new ArrayList<>(ShadowLog.getLogsForTag("Unity"))) {
            if (item.msg.startsWith(prefix)) {
                results.add(JsonParser.parseString(item.msg.substring(prefix.length(), item.msg.length() - 1))
                        .getAsJsonObject());
            }
        }
        return results;
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static JsonObject awaitJni(String method, int count) {
        await(() -> jni(method).size() >= count);
        return jni(method).get(count - 1);
    }

    /** Requests story s1 and waits for its first effect and the ending PAG to be on disk. */
    private void loadStory() {
        sdk.requestEffectList("s1");
        assertEquals(0, awaitJni("downloadResult", 1).get("retCode").getAsInt());
        await(() -> sdk.getEndPagPath().endsWith(".pag") && new File(sdk.getEndPagPath()).isFile());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void effectListUserIdsAndDownloads() {
        loadStory();
        JsonObject list = jni("getEffctListResult").get(0);
        assertEquals("0", list.get("retCode").getAsString());
        assertEquals("fx_1001", list.getAsJsonObject("data").getAsJsonArray("effects").get(0).getAsJsonObject()
                .get("id").getAsString());
        JsonObject first = jni("downloadResult").get(0);
        assertEquals("fx_1001", first.get("effectId").getAsString());
        assertFalse(jni("downloadProgress").isEmpty());
        assertTrue(sdk.checkResourceExist("s1", "fx_1001"));
        assertFalse(sdk.checkResourceExist("s1", "fx_1002"));

        // the openid lookup used the WeChat login given to initGameTemplate
        await(() -> !sdk.getUserWeiShiPersonId().isEmpty());
        assertEquals(MD5Util.toMD5("3:acc1").substring(0, 16), sdk.getUserWeiShiPersonId());
        assertEquals(1, sdk.getShareSwitch());

        sdk.downloadResource("s1", "fx_1002");
        await(() -> jni("downloadResult").stream().anyMatch(r -> r.has("effectId")
                && r.get("effectId").getAsString().equals("fx_1002") && r.get("retCode").getAsInt() == 0));
        assertTrue(sdk.checkResourceExist("s1", "fx_1002"));
    }

    @Test
    public void anEffectWithMusicIsReportedDownloadedOnce() throws InterruptedException {
        loadStory();
        // the package and its music are handled on the TAV thread; let it finish, then deliver
        CountDownLatch handled = new CountDownLatch(1);
        TavHandlerThread.getInstance().post(handled::countDown);
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        idleFor(0);
        assertEquals(1, jni("downloadResult").size());
    }

    @Test
    public void aZipThatBreaksOffPartwayLeavesNoDirectory() throws IOException {
        File zip = new File(root, "broken.zip");
        zip(zip, false, "broken/a.txt", "a", "broken/b.txt", "b");
        byte[] bytes = Files.readAllBytes(zip.toPath());
        // spoil the second entry's header, so extraction fails after the first file is written
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        bytes[text.indexOf("PK\u0003\u0004", 4)] = 'X';
        Files.write(zip.toPath(), bytes);
        assertNull(FileUtil.unZip(zip.getPath()));
        assertFalse(new File(root, "broken").exists());
    }

    @Test
    public void failedDownloadIsReported() {
        server.addEffect("s404", "fx_9", "缺", "missing.zip", null);
        sdk.requestEffectList("s404");
        JsonObject result = awaitJni("downloadResult", 1);
        assertEquals(-1, result.get("retCode").getAsInt());
        assertTrue(result.get("message").getAsString().contains("404"));
        assertFalse(sdk.checkResourceExist("s404", "fx_9"));
    }

    @Test
    public void downloadWithWrongMd5FailsAndLeavesNoFile() {
        File local = new File(root, "dl/m1.mp3");
        AtomicReference<Exception> failure = new AtomicReference<>();
        OkHttpDownloadTask task = new OkHttpDownloadTask(DownloadClient.create(1));
        task.setDownloadUrl(server.fileUrl("m1.mp3"));
        task.setLocalFilePath(local.getPath());
        task.setFileMD5("0123456789abcdef0123456789abcdef");
        task.setDownloadListener(new DownloadListenerAdapter() {
            @Override
            public void onFailure(Exception e) {
                failure.set(e);
            }
        });
        task.start();
        await(() -> failure.get() != null);
        assertEquals("文件完整性校验失败", failure.get().getMessage());
        assertFalse(local.exists());
    }

    @Test
    public void downloadThreadCountCanBeRaisedAfterLowering() {
        DownloadClient client = DownloadClient.create(2);
        client.setMaxWorkingThreadCount(1);
        client.setMaxWorkingThreadCount(3);
        AtomicReference<File> done = new AtomicReference<>();
        OkHttpDownloadTask task = new OkHttpDownloadTask(client);
        task.setDownloadUrl(server.fileUrl("m1.mp3"));
        task.setLocalFilePath(new File(root, "dl/m1.mp3").getPath());
        task.setDownloadListener(new DownloadListenerAdapter() {
            @Override
            public void onSuccess(File localFile) {
                done.set(localFile);
            }
        });
        task.start();
        await(() -> done.get() != null);
        assertEquals(3000, done.get().length());
    }

    @Test
    public void previewPlaysPausesSeeksToTheEnd() {
        loadStory();
        sdk.setupVideoInfo("s1", TEMPLATE, video.getPath(), new long[] {0, 0}, 10000);
        sdk.startPreviewVideo("fx_1001", 1280, false);
        JsonObject preview = awaitJni("startPreviewResult", 1);
        // 3 s and 2 s fragments; the freeze at the inner anchor holds one frame for 0.5 s
        assertEquals(5498, preview.get("duration").getAsLong());
        assertEquals(960, preview.get("width").getAsLong());
        assertEquals("燃", preview.get("originalTitle").getAsString());
        assertTrue(preview.get("title").getAsString().startsWith("燃_"));
        assertTrue(sdk.getTextureId() > 0);

        idleFor(1000);
        assertEquals(1000, sdk.getCurrentPlayingTime());
        sdk.pauseVideo();
        idleFor(1000);
        assertEquals(1000, sdk.getCurrentPlayingTime());
        sdk.seekVideo(500);
        idleFor(0);
        assertEquals(500, sdk.getCurrentPlayingTime());
        sdk.continueVideo();
        assertTrue(jni("playToEnd").isEmpty());
        idleFor(5500);
        assertEquals(1, jni("playToEnd").size());
    }

    /** Duration of the preview of two 3 s fragments, each with an inner anchor, with one effect. */
    private long previewDuration(String effect) {
        sdk.setupVideoInfo("s1", "{\"storyVideoInfos\":[{\"fragments\":["
                + "{\"startTime\":1000,\"realStartTime\":0,\"stopTime\":4000,\"anchors\":[{\"eventTime\":2000}]},"
                + "{\"startTime\":6000,\"realStartTime\":0,\"stopTime\":9000,\"anchors\":[{\"eventTime\":7000}]}],"
                + "\"effectCollections\":[{\"storyEffectId\":1001,\"effects\":[" + effect + "]}]}]}",
                video.getPath(), null, 10000);
        sdk.startPreviewVideo("fx_1001", 1280, false);
        return awaitJni("startPreviewResult", jni("startPreviewResult").size() + 1).get("duration").getAsLong();
    }

    @Test
    public void timeEffectsInTheSecondFragmentAreApplied() {
        loadStory();
        // anchors 4, 5 and 6 are the second fragment's start, inner anchor (1 s in) and end
        assertEquals(6000, previewDuration(""));
        // 2 s from the inner anchor to the end at speed 2 play in 1 s
        assertEquals(5000, previewDuration("{\"id\":16,\"startIdx\":5,\"stopIdx\":6,\"value\":\"2\"}"));
        // the same 2 s are played again
        assertEquals(8000, previewDuration("{\"id\":15,\"startIdx\":5,\"stopIdx\":6,\"value\":\"\"}"));
        // one frame held for 0.5 s in place of 1/600 s
        assertEquals(6498, previewDuration("{\"id\":10,\"startIdx\":5,\"stopIdx\":5,\"stopOffset\":500,\"value\":\"\"}"));
    }

    @Test
    public void musicFromLaterInItsFileIsNotLengthenedToTheMovie() throws IOException {
        VideoAllInfo info = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .fromJson(TEMPLATE, VideoAllInfo.class);
        info.setVideoAssetsManager(new VideoAssetsManager(video.getPath()));
        TAVMovie movie = new TAVMovie();
        TAVMovieClip music = new TAVMovieClip();
        music.setResource(new TAVMovieTrackResource(video.getPath()));
        // 4 s of music from 4 s into the file, in a movie of 3 s + 2 s
        music.getResource().setTimeRange(CMTimeRange.fromMs(4000, 4000));
        movie.addBackgroundMusic(music);
        info.parseToMovie("1001", movie);
        assertEquals(CMTime.fromMs(4000), music.getResource().getTimeRange().getDuration());
    }

    @Test
    public void saveExportsThePreviewToMp4() throws IOException {
        loadStory();
        sdk.setupVideoInfo("s1", TEMPLATE, video.getPath(), null, 10000);
        sdk.startPreviewVideo("fx_1001", 1280, true);
        awaitJni("startPreviewResult", 1);
        sdk.saveCurrentVideo();
        JsonObject result = awaitJni("saveVideoResult", 1);
        assertEquals(0, result.get("retCode").getAsInt());
        File saved = new File(result.get("filePath").getAsString());
        assertEquals(new File(root, "export").getPath(), saved.getParent());
        assertTrue(saved.getName().endsWith(".mp4"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("1.0", jni("saveVideoProgress").get(jni("saveVideoProgress").size() - 1).get("progress")
                .getAsString());
    }

    @Test
    public void invalidTemplateGivesNoPreviewAndFailsTheSave() {
        loadStory();
        for (String template : new String[] {"{not json", "{\"storyVideoInfos\":[{\"fragments\":[]}]}"}) {
            sdk.setupVideoInfo("s1", template, video.getPath(), null, 10000);
            sdk.startPreviewVideo("fx_1001", 1280, false);
            idleFor(100);
            sdk.saveCurrentVideo();
        }
        JsonObject result = awaitJni("saveVideoResult", 2);
        assertEquals(-2, result.get("retCode").getAsInt());
        assertEquals(-2, jni("saveVideoResult").get(0).get("retCode").getAsInt());
        assertTrue(jni("startPreviewResult").isEmpty());
    }

    @Test
    public void clipVideoExportsRangesInAnyOrder() throws IOException {
        File target = new File(root, "clip.mp4");
        assertTrue(sdk.clipVideo(video.getPath(), target.getPath(), "[[4000,1000],[0,500],[2000,800]]"));
        JsonObject done = awaitJni("clipVideoExportCompletedResult", 1);
        assertEquals(0, done.get("retCode").getAsInt());
        assertEquals(target.getPath(), done.get("filePath").getAsString());
        assertEquals(1, jni("clipVideoExportStartResult").size());
        assertFalse(jni("clipVideoExportProcessResult").isEmpty());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(target.toPath()));

        // an existing target, or a range that is not a pair of numbers, starts nothing
        assertFalse(sdk.clipVideo(video.getPath(), target.getPath(), "[[0,1000]]"));
        assertFalse(sdk.clipVideo(video.getPath(), new File(root, "c2.mp4").getPath(), "[[0,1000],[\"x\",5]]"));
        assertEquals(1, jni("clipVideoExportStartResult").size());
    }

    @Test
    public void thumbnailsAreSavedPerRequestedTime() {
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1500000, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));
        File dir = new File(root, "thumbs");
        assertFalse(sdk.generatePreviewImage(video.getPath(), dir.getPath(), "[1500,9000]", 320, 180, 7));
        List<JsonObject> results = jni("previewImageResult");
        assertEquals(2, results.size());
        assertEquals(0, results.get(0).get("retCode").getAsInt());
        assertEquals(7, results.get(0).get("callId").getAsInt());
        assertEquals(new File(dir, "1500000.jpg").getPath(), results.get(0).get("filePath").getAsString());
        assertTrue(new File(dir, "1500000.jpg").isFile());
        assertEquals(-1, results.get(1).get("retCode").getAsInt());
    }

    private void installWeishi(long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.weishi";
        info.setLongVersionCode(versionCode);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void shareLocalVideoChecksTheWeishiApp() {
        sdk.shareVideoToWeiShi("my video", video.getPath());
        assertEquals(-1, jni("shareVideoResult").get(0).get("retCode").getAsInt());
        installWeishi(100);
        sdk.shareVideoToWeiShi("my video", video.getPath());
        assertEquals(-2, jni("shareVideoResult").get(1).get("retCode").getAsInt());
        installWeishi(700);
        sdk.shareVideoToWeiShi("my video", video.getPath());
        assertEquals(0, jni("shareVideoResult").get(2).get("retCode").getAsInt());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.weishi", sent.getPackage());
        assertEquals("content://com.tencent.tmgp.sgame.fileProvider/cache/weishi/rec.mp4",
                sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void shareUrlSendsTheLinkToWeishi() {
        installWeishi(700);
        sdk.shareUrlToWeiShi("{\"title\":\"t\",\"videoUrl\":\"https://v.example/1.mp4\"}");
        JsonObject result = awaitJni("shareVideoResult", 1);
        assertEquals(0, result.get("retCode").getAsInt());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.weishi", sent.getPackage());
        assertEquals("https://v.example/1.mp4", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void syncVideoSendsTheFeedToTheServer() {
        loadStory();
        await(() -> !sdk.getUserWeiShiPersonId().isEmpty());
        sdk.setupVideoInfo("s1", TEMPLATE, video.getPath(), null, 10000);
        sdk.synchronizeVideoToWeiShi("{\"videoId\":\"v9\",\"coverUrl\":\"https://c.example/1.jpg\",\"duration\":5000,"
                + "\"reportMsg\":\"r\"}");
        await(() -> server.syncedVideos().size() == 1);
        JsonObject sent = server.syncedVideos().get(0);
        assertEquals(sdk.getUserWeiShiPersonId(), sent.get("personId").getAsString());
        assertEquals("v9", sent.get("videoId").getAsString());
        assertEquals("1280", sent.get("videoWidth").getAsString());
        assertEquals("720", sent.get("videoHeight").getAsString());
        assertEquals("5000", sent.get("videoDuration").getAsString());
    }

    @Test
    public void heroMaterialIsLookedUpBySkin() {
        AtomicReference<BaseDataModel> found = new AtomicReference<>();
        new HeroMaterialModelImpl().load(new LoadListener() {
            @Override
            public void loadStart(String... args) {
            }

            @Override
            public void loadSuccess(BaseDataModel data, String... args) {
                found.set(data);
            }

            @Override
            public void loadFailed(String... args) {
            }
        }, "s1", "s2");
        await(() -> found.get() != null);
        HeroMaterialDataModel model = (HeroMaterialDataModel) found.get();
        assertEquals(server.fileUrl("skin_s1.jpg"), model.data.materials.get("s1").getMaterialUrl());
        assertFalse(model.data.materials.containsKey("s2"));
    }

    @Test
    public void cleanMemoryDropsTheCachedStory() {
        loadStory();
        assertTrue(sdk.checkResourceExist("s1", "fx_1001"));
        sdk.cleanMemoryResource();
        assertFalse(sdk.checkResourceExist("s1", "fx_1001"));
        assertNotNull(jni("getEffctListResult").get(0));
        sdk.initContext();
        sdk.requestEffectList("s1");
        awaitJni("getEffctListResult", 2);
    }
}
