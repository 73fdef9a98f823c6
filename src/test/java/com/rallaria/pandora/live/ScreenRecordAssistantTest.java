package com.rallaria.pandora.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallaria.pandora.live.util.RecordControllerActivity;
import com.tencent.glivetp.utils.ShadowCurrentEGL14;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** The recorder as the engine drives it through ScreenRecordAssistant's static API. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordAssistantTest {
    private Activity activity;

    private static MediaCodecInfo.CodecCapabilities encoderCapabilities(String mime) {
        return MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080))
                .setIsEncoder(true)
                .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                .build();
    }

    @Before
    public void setUp() {
        // the device's video encoder, as MediaCodecList lists it
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("video.encoder")
                .setIsEncoder(true)
                .setCapabilities(encoderCapabilities(MediaFormat.MIMETYPE_VIDEO_AVC),
                        encoderCapabilities(MediaFormat.MIMETYPE_VIDEO_HEVC))
                .build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenRecordAssistant.initScreenRecord(activity);
        ScreenRecordAssistant.setScreenRecordListener(-1);
    }

    @After
    public void tearDown() throws Exception {
        ShadowLog.clear();
        if (ScreenRecordAssistant.stopRecorder()) {
            awaitEvent(2, 1000);
        }
        // Whatever a test left half started ends as a failed start would.
        ScreenRecordAssistant.mScreenRecordMgr.mSRListener.onRecordResult(2, 1001, "test over");
        ScreenRecordAssistant.SetRenderType(0);
        ScreenRecordAssistant.enableActivityLayer(false);
        ScreenRecordAssistant.setEnableHEVC(false);
    }

    /** The results PLiveMessageReceiver received, as the engine stand-in logged them. */
    private static JSONObject findEvent(int eventID, int errorCode) throws Exception {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            String prefix = "UnitySendMessage PLiveMessageReceiver.onRecordResult(";
            if (item.msg.startsWith(prefix)) {
                JSONObject result = new JSONObject(item.msg.substring(prefix.length(), item.msg.length() - 1));
                if (result.getInt("eventID") == eventID && result.getInt("errorCode") == errorCode) {
                    return result;
                }
            }
        }
        return null;
    }

    private static JSONObject awaitEvent(int eventID, int errorCode) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject result = findEvent(eventID, errorCode);
            if (result != null) {
                return result;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result " + eventID + "/" + errorCode + " in " + ShadowLog.getLogsForTag("Unity"));
    }

    /** One game frame of the back-buffer capture, a frame interval after the last. */
    private static void frame(int width, int height) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        ScreenRecordAssistant.RecordBackBuffer(0, width, height);
    }

    /** Records a few frames of width x height and returns the info of the complete video. */
    private JSONObject record(String url, int width, int height) throws Exception {
        ShadowLog.clear();
        assertTrue(ScreenRecordAssistant.startRecorder(url));
        frame(width, height);
        awaitEvent(1, 1002);
        assertTrue(ScreenRecordAssistant.isRecording());
        frame(width, height);
        frame(width, height);
        assertTrue(ScreenRecordAssistant.stopRecorder());
        JSONObject info = new JSONObject(awaitEvent(2, 1000).getString("extraInfo"));
        assertFalse(ScreenRecordAssistant.isRecording());
        return info;
    }

    /** The number that an FLV file's onMetaData holds under key. */
    private static double flvMetaData(File flv, String key) throws Exception {
        byte[] bytes = Files.readAllBytes(flv.toPath());
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(key);
        assertTrue(key + " in the FLV", at > 0);
        return ByteBuffer.wrap(bytes, at + key.length() + 1, 8).getDouble();
    }

    @Test
    public void resultsGoToTheEngineTheNativeCallbackOrPixUI() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        ScreenRecordAssistant.requestSDKPermission(7, "RECORD_AUDIO");
        JSONObject extra = new JSONObject(awaitEvent(7, 0).getString("extraInfo"));
        assertEquals("RECORD_AUDIO", extra.getString("permission"));
        assertTrue(extra.getBoolean("isGrant"));

        ScreenRecordAssistant.setScreenRecordListener(0x1234L);
        ScreenRecordAssistant.requestSDKPermission(8, "RECORD_AUDIO");
        assertEquals("nativeOnRecordResult 8 0 {\"permission\" :\"RECORD_AUDIO\", \"isGrant\": true } 4660",
                ShadowLog.getLogsForTag("PGLiveNative").get(0).msg);

        ScreenRecordAssistant.setScreenRecordListenerForPixUI();
        ScreenRecordAssistant.requestSDKPermission(9, "RECORD_AUDIO");
        assertTrue(ShadowLog.getLogsForTag("PixUI").get(0).msg.startsWith("pxPostMessage 9 0 {"));
        assertNull(findEvent(8, 0));
        ScreenRecordAssistant.setScreenRecordListener(-1);
    }

    @Test
    public void recordsTheGameScreenToAnFlvFile() throws Exception {
        JSONObject info = record("", 1280, 720);

        assertEquals(1, info.getInt("type"));
        assertEquals(1280, info.getInt("width"));
        assertEquals(720, info.getInt("height"));
        File video = new File(info.getString("path"));
        assertTrue(video.getName().endsWith(".flv"));
        assertFalse(new File(video.getPath() + ".tmp").exists());
        assertEquals(video.length(), info.getLong("size"));
        byte[] header = new byte[3];
        System.arraycopy(Files.readAllBytes(video.toPath()), 0, header, 0, 3);
        assertArrayEquals("FLV".getBytes(StandardCharsets.US_ASCII), header);
        assertEquals(1280, flvMetaData(video, "width"), 0);
        assertEquals(7, flvMetaData(video, "videocodecid"), 0);

        // a second recording may start once the first is complete
        assertTrue(new File(record("", 1280, 720).getString("path")).exists());
    }

    @Test
    public void encodesHevcOnlyWhenEnabled() throws Exception {
        assertTrue(ScreenRecordAssistant.isSupportHEVC());
        File avc = new File(record("", 1280, 720).getString("path"));
        assertEquals(7, flvMetaData(avc, "videocodecid"), 0);

        ScreenRecordAssistant.setEnableHEVC(true);
        assertTrue(ScreenRecordAssistant.getEnableHEVC());
        File hevc = new File(record("", 1280, 720).getString("path"));
        assertEquals(12, flvMetaData(hevc, "videocodecid"), 0);
    }

    @Test
    public void streamsToTheLiveUrlAndReportsABrokenNetwork() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            String url = "rtmp://127.0.0.1:" + server.getLocalPort() + "/live/test";
            assertTrue(ScreenRecordAssistant.startRecorder(url));
            frame(1280, 720);
            awaitEvent(1, 1002);
            try (Socket pushed = server.accept()) {
                InputStream in = pushed.getInputStream();
                assertEquals('F', in.read());
                assertEquals('L', in.read());
                assertEquals('V', in.read());
                assertTrue(ScreenRecordAssistant.stopRecorder());
                assertEquals(url, new JSONObject(awaitEvent(2, 1000).getString("extraInfo")).getString("path"));
            }
        }

        int closedPort;
        try (ServerSocket gone = new ServerSocket(0)) {
            closedPort = gone.getLocalPort();
        }
        assertTrue(ScreenRecordAssistant.startRecorder("rtmp://127.0.0.1:" + closedPort + "/live/test"));
        frame(1280, 720);
        assertEquals("NetworkBroken", awaitEvent(6, 1013).getString("extraInfo"));
    }

    @Test
    public void framesArePacedByTheFrameRate() {
        ScreenRecordAssistant.setFrameRate(30);
        ScreenRecordAssistant.ResetLiveResouce();
        assertFalse("the first frame seeds the clock", ScreenRecordAssistant.isNeedToDropFrame());
        ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        assertTrue(ScreenRecordAssistant.isNeedToDropFrame());
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        assertFalse(ScreenRecordAssistant.isNeedToDropFrame());
        assertTrue(ScreenRecordAssistant.isNeedToDropFrame());

        ScreenRecordAssistant.setFrameRate(120);
        ScreenRecordAssistant.ResetLiveResouce();
        ScreenRecordAssistant.isNeedToDropFrame();
        ShadowSystemClock.advanceBy(Duration.ofMillis(30));
        assertFalse("120 is refused and 30 stays", ScreenRecordAssistant.isNeedToDropFrame());
    }

    /** Starts a Vulkan recording from a game view and feeds it frames until it reports its start. */
    private void startVulkanRecording() throws Exception {
        SurfaceView gameView = new SurfaceView(activity);
        gameView.setId(R.id.unitySurfaceView);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(gameView);
        ScreenRecordAssistant.SetRenderType(1);

        assertTrue(ScreenRecordAssistant.startRecorder(""));
        for (int i = 0; i < 50 && findEvent(1, 1002) == null; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            ScreenRecordAssistant.RecordOneFame();
            Thread.sleep(20);
        }
        awaitEvent(1, 1002);
    }

    @Test
    public void vulkanFramesAreCopiedFromTheGameView() throws Exception {
        startVulkanRecording();
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        ScreenRecordAssistant.PostRender_Vulkan();
        assertTrue(ScreenRecordAssistant.stopRecorder());
        JSONObject info = new JSONObject(awaitEvent(2, 1000).getString("extraInfo"));
        // the medium quality's short side, and the screen's aspect ratio for the long one
        assertEquals(720, info.getInt("height"));
        assertTrue(info.getInt("width") > 720);
    }

    /** EGL as on a slow device: the display takes half a second to initialize. */
    @Implements(EGL14.class)
    public static class SlowEGL14 extends ShadowCurrentEGL14 {
        @Implementation
        protected static boolean eglInitialize(EGLDisplay display, int[] major, int majorOffset,
                int[] minor, int minorOffset) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return ShadowEGL14.eglInitialize(display, major, majorOffset, minor, minorOffset);
        }
    }

    @Test
    @Config(shadows = SlowEGL14.class)
    public void vulkanFramesWaitForTheCopyThreadsSetUp() throws Exception {
        startVulkanRecording();
    }

    /** EGL that keeps what each thread has current and which contexts and surfaces are alive. */
    @Implements(EGL14.class)
    public static class TrackingEGL14 extends ShadowCurrentEGL14 {
        static final Set<Object> alive = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
        private static final ThreadLocal<Object[]> current = new ThreadLocal<>();

        @Implementation
        protected static EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share,
                int[] attribs, int offset) {
            EGLContext context = ShadowEGL14.eglCreateContext(display, config, share, attribs, offset);
            alive.add(context);
            return context;
        }

        @Implementation
        protected static EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs,
                int offset) {
            EGLSurface surface = ShadowEGL14.eglCreatePbufferSurface(display, config, attribs, offset);
            alive.add(surface);
            return surface;
        }

        @Implementation
        protected static boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
            return alive.remove(context);
        }

        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            return alive.remove(surface);
        }

        @Implementation
        protected static boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
                EGLContext context) {
            current.set(new Object[] {draw, read, context});
            return ShadowCurrentEGL14.eglMakeCurrent(display, draw, read, context);
        }

        @Implementation
        protected static EGLContext eglGetCurrentContext() {
            return current.get() == null ? EGL14.EGL_NO_CONTEXT : (EGLContext) current.get()[2];
        }

        @Implementation
        protected static EGLSurface eglGetCurrentSurface(int readdraw) {
            return current.get() == null ? EGL14.EGL_NO_SURFACE
                    : (EGLSurface) current.get()[readdraw == EGL14.EGL_DRAW ? 0 : 1];
        }
    }

    @Test
    @Config(shadows = TrackingEGL14.class)
    public void aVulkanSessionReleasesItsOwnContextAndSurfaces() throws Exception {
        startVulkanRecording();
        assertFalse(TrackingEGL14.alive.isEmpty());
        assertTrue(ScreenRecordAssistant.stopRecorder());
        awaitEvent(2, 1000);
        for (int i = 0; i < 100 && !TrackingEGL14.alive.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(TrackingEGL14.alive.isEmpty());
    }

    /** PixelCopy as while the game's surface has no frame yet: every copy fails. */
    @Implements(PixelCopy.class)
    public static class FailingPixelCopy {
        static final AtomicInteger requests = new AtomicInteger();

        @Implementation
        protected static void request(Surface source, Rect srcRect, Bitmap dest,
                PixelCopy.OnPixelCopyFinishedListener listener, Handler handler) {
            requests.incrementAndGet();
            handler.post(() -> listener.onPixelCopyFinished(PixelCopy.ERROR_SOURCE_NO_DATA));
        }
    }

    @Test
    @Config(shadows = FailingPixelCopy.class)
    public void failedVulkanCopiesGiveTheirBitmapsBack() throws Exception {
        final Surface screen = new Surface(new SurfaceTexture(0));
        SurfaceView gameView = new SurfaceView(activity) {
            @Override
            public SurfaceHolder getHolder() {
                return new ShadowSurfaceView.FakeSurfaceHolder() {
                    @Override
                    public Surface getSurface() {
                        return screen;
                    }
                };
            }
        };
        gameView.setId(R.id.unitySurfaceView);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(gameView);
        ScreenRecordAssistant.SetRenderType(1);

        assertTrue(ScreenRecordAssistant.startRecorder(""));
        for (int i = 0; i < 50 && FailingPixelCopy.requests.get() < 5; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
            ScreenRecordAssistant.RecordOneFame();
            Thread.sleep(20);
        }
        // more copies than the pool's two bitmaps
        assertTrue(FailingPixelCopy.requests.get() >= 5);
    }

    @Test
    public void settingsShapeTheRecording() throws Exception {
        ScreenRecordAssistant.setVideoQuality(2);
        ScreenRecordAssistant.setVideoQuality(2, 480);
        ScreenRecordAssistant.setVideoQuality(2, 5000);
        ScreenRecordAssistant.setVideoBitrate(2, 3000000);
        ScreenRecordAssistant.setVideoOrientation(1);
        try {
            JSONObject info = record("", 1280, 720);
            assertEquals(480, info.getInt("width"));
            assertEquals(848, info.getInt("height"));
            assertEquals(3000, flvMetaData(new File(info.getString("path")), "videodatarate"), 0);
        } finally {
            ScreenRecordAssistant.setVideoOrientation(2);
            ScreenRecordAssistant.setVideoQuality(2, 720);
        }
    }

    @Test
    public void permissionsAreCheckedAndAskedFor() throws Exception {
        assertEquals(-17, ScreenRecordAssistant.checkSDKPermission("RECORD_AUDIO"));

        ScreenRecordAssistant.requestSDKPermission(21, "RECORD_AUDIO");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertNull(findEvent(21, 0));
        ScreenRecordAssistant.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(new JSONObject(awaitEvent(21, -17).getString("extraInfo")).getBoolean("isGrant"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(0, ScreenRecordAssistant.checkSDKPermission("RECORD_AUDIO"));
    }

    private File videoWithTrack(String name, long durationUs) throws Exception {
        File video = new File(activity.getFilesDir(), name);
        Files.write(video.toPath(), new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p'});
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[3000]);
        return video;
    }

    @Test
    public void videoUtilitiesAnswerWithTheCallersEventId() throws Exception {
        File video = videoWithTrack("game.mp4", 20000000L);

        ScreenRecordAssistant.getVideoMd5(31, video.getPath());
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(video.toPath()))) {
            md5.append(String.format("%02x", b));
        }
        assertEquals(md5.toString(), new JSONObject(awaitEvent(31, 0).getString("extraInfo")).getString("md5"));

        ScreenRecordAssistant.getVideoInfo(32, video.getPath());
        assertEquals(video.length(), new JSONObject(awaitEvent(32, 0).getString("extraInfo")).getLong("size"));
        ScreenRecordAssistant.getVideoInfo(33, video.getPath() + ".gone");
        awaitEvent(33, -1);

        ScreenRecordAssistant.clipVideo(34, video.getPath());
        File clip = new File(new JSONObject(awaitEvent(34, 0).getString("extraInfo")).getString("path"));
        assertTrue(clip.length() > 0);

        File other = videoWithTrack("other.mp4", 5000000L);
        File cover = new File(activity.getFilesDir(), "cover.jpg");
        Files.write(cover.toPath(), new byte[] {1});
        ScreenRecordAssistant.videoMerge(35, video.getPath(), other.getPath(), cover.getPath());
        JSONObject merged = new JSONObject(awaitEvent(35, 0).getString("extraInfo"));
        assertTrue(new File(merged.getString("path")).length() > 0);
        assertEquals(cover.getPath(), merged.getString("cover"));

        assertEquals(-1, ScreenRecordAssistant.getFdFromUri(video.getPath() + ".gone"));
        assertEquals(video.getPath(), ScreenRecordAssistant.getFilePathFromUri("file://" + video.getPath()));
        ScreenRecordAssistant.deleteVideoByAlbum(36, "", "file://" + clip.getPath());
        awaitEvent(36, 0);
        assertFalse(clip.exists());

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 64 * 256);
        assertEquals(64, ScreenRecordAssistant.getFreeDiskSpace());
    }

    @Test
    public void aClipWhoseRangeLiesOutsideTheVideoFails() throws Exception {
        File empty = videoWithTrack("empty.mp4", 0);
        ScreenRecordAssistant.clipVideo(41, empty.getPath());
        assertTrue(awaitEvent(41, -1).getString("extraInfo").startsWith("clip range outside the video"));
    }

    @Test
    public void deviceInfoNamesTheDeviceAndTheSdk() throws Exception {
        JSONObject info = new JSONObject(ScreenRecordAssistant.getDeviceInfo());
        assertEquals(Build.VERSION.SDK_INT, info.getInt("SystemVersion"));
        assertEquals(Build.MODEL, info.getString("DeviceType"));
        assertEquals("1.1.1_4a36de1", info.getString("SdkVersion"));
    }

    @Test
    public void lowSpaceShowsTheWarningDialog() {
        assertFalse(ScreenRecordAssistant.isRecorderDialogShow());
        ScreenRecordAssistant.notifySpaceNotEnough();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ScreenRecordAssistant.isRecorderDialogShow());
        assertEquals(activity.getString(R.string.live_space_not_enough_tips),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    @Test
    public void theActivityLayerAsksForScreenCapture() throws Exception {
        ScreenRecordAssistant.enableActivityLayer(true);
        assertTrue(ScreenRecordAssistant.startRecorder(""));
        frame(1280, 720);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordControllerActivity.class.getName(), started.getComponent().getClassName());

        RecordControllerActivity controller = Robolectric.buildActivity(RecordControllerActivity.class, started).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(controller).getNextStartedActivityForResult();
        assertNotNull(consent);
        shadowOf(controller).receiveResult(consent.intent, Activity.RESULT_CANCELED, new Intent());
        awaitEvent(2, 1001);
        assertTrue(controller.isFinishing());

        assertTrue(ScreenRecordAssistant.startRecorder(""));
        frame(1280, 720);
        controller = Robolectric.buildActivity(RecordControllerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        consent = shadowOf(controller).getNextStartedActivityForResult();
        shadowOf(controller).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        awaitEvent(1, 1002);
        frame(1280, 720);
        assertTrue(ScreenRecordAssistant.stopRecorder());
        awaitEvent(2, 1000);
    }

    @Test
    public void aSecondStartWhileRecordingIsRefused() throws Exception {
        assertTrue(ScreenRecordAssistant.startRecorder(""));
        assertFalse(ScreenRecordAssistant.startRecorder(""));
        frame(1280, 720);
        awaitEvent(1, 1002);
        assertFalse(ScreenRecordAssistant.startRecorder(""));
    }

    @Test
    public void stopWithoutStartIsRefused() {
        assertFalse(ScreenRecordAssistant.stopRecorder());
        assertFalse(ScreenRecordAssistant.isRecording());
    }
}
