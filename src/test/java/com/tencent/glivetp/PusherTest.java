package com.tencent.glivetp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.tencent.glivetp.preview.TPPreviewView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PusherTest {
    private static final String URL = "rtmp://127.0.0.1:1935/live/test";

    @Before
    public void setUp() {
        GLiveTestSupport.installCameraAndMicrophone();
        GLiveTestSupport.installEncoders();
    }

    private static void runFrames(int milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    @Test
    public void liveSessionGoesThroughItsStatuses() {
        GLiveTestSupport push = new GLiveTestSupport();
        IPusher pusher = push.pusher;
        pusher.setSessionInfo("bid", "cid", "sid");
        pusher.setConfig("push_type", "rtmp");
        pusher.startPrepare();
        pusher.startPush(URL);
        pusher.setVideoBitrate(800_000);
        pusher.pausePush();
        pusher.resumePush();
        pusher.stopPush();
        pusher.stop();

        assertEquals(Arrays.asList(PusherStatus.STATUS_PREPARED, PusherStatus.STATUS_PUSHING, PusherStatus.STATUS_PAUSED,
                PusherStatus.STATUS_PUSHING, PusherStatus.STATUS_STOPPED, PusherStatus.STATUS_STOPPED), push.statuses);
        assertEquals(URL, push.errors.get(1).getConnectedUrl());
        assertTrue(push.events.contains(PusherEvent.EVENT_PUSH_START));
        ShadowIPusherImpl nativeSide = push.nativeSide();
        assertEquals(Arrays.asList("bid", "cid", "sid"), nativeSide.getSessionInfo());
        assertEquals("rtmp", nativeSide.getConfig().get("push_type"));
        assertEquals(800_000, nativeSide.getVideoBitrate());
        assertEquals(ShadowIPusherImpl.VERSION, pusher.getVersion());
    }

    @Test
    public void pushToAnEmptyUrlReportsAnInvalidAddress() {
        GLiveTestSupport push = new GLiveTestSupport();
        push.pusher.startPrepare();
        push.pusher.startPush("");

        assertEquals(PusherStatus.STATUS_ERROR, (int) push.statuses.get(push.statuses.size() - 1));
        TPError error = push.errors.get(push.errors.size() - 1);
        assertEquals(PusherEvent.ERROR_PUSH_INVALID_ADDRESS, error.getMainErrorCode());
        assertFalse(push.events.contains(PusherEvent.EVENT_PUSH_START));
        assertNull(push.nativeSide().getUrl());
    }

    @Test
    public void previewRendersIntoTheViewSurface() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TPPreviewView view = new TPPreviewView(activity);
        activity.setContentView(view);
        GLiveTestSupport push = new GLiveTestSupport();
        push.pusher.startPreview(view);
        assertEquals(1, view.getXyAxis());

        // The window gives the view its SurfaceTexture.
        SurfaceTexture texture = new SurfaceTexture(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 720, 1280);
        assertNotNull(view.getSurface());
        assertSame(view.getSurface(), push.nativeSide().getRenderTarget());

        view.getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        assertNull(push.nativeSide().getRenderTarget());

        push.pusher.stopPreview();
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        assertNull(push.nativeSide().getRenderTarget());
    }

    @Test
    public void cameraFramesReachTheNativeSide() {
        GLiveTestSupport push = new GLiveTestSupport();
        List<long[]> frames = new ArrayList<>();
        push.pusher.setVideoFrameProcessListener(new IPusher.VideoFrameProcessListener() {
            @Override
            public long onVideoFrameProcess(long texture, int width, int height) {
                frames.add(new long[] {texture, width, height});
                return texture;
            }

            @Override
            public void onGLContextCreated() {
            }

            @Override
            public void onGLContextDestory() {
            }
        });
        push.pusher.startPrepare();
        assertTrue(push.events.contains(PusherEvent.EVENT_CAMERA_OPEN_SUCCESS));
        // The camera reports its sensor-oriented size; the pusher gets it upright.
        int width = (Integer) push.paramsOf(PusherEvent.EVENT_CAMERA_REAL_PREVIEW_SIZE).get("width");
        int height = (Integer) push.paramsOf(PusherEvent.EVENT_CAMERA_REAL_PREVIEW_SIZE).get("height");
        assertTrue(width < height);

        runFrames(100);
        assertEquals(3, frames.size());
        assertTrue(frames.get(0)[0] > 0);
        assertEquals(540, frames.get(0)[1]);
        assertEquals(960, frames.get(0)[2]);
        assertTrue(push.events.contains(PusherEvent.EVENT_CAPTURE_VIDEO_FIRST_FRAME_FINISH));

        push.pusher.stop();
        runFrames(100);
        assertEquals(3, frames.size());
    }

    @Test
    public void cameraMissingReportsAnOpenFailure() {
        ShadowCamera.clearCameraInfo();
        GLiveTestSupport push = new GLiveTestSupport();
        push.pusher.startPrepare();
        assertTrue(push.events.contains(PusherEvent.ERROR_CAMERA_OPEN_FAIL));
        assertFalse(push.events.contains(PusherEvent.EVENT_CAMERA_OPEN_SUCCESS));
    }

    @Test
    public void microphoneSoundIsEncodedAndPushed() {
        GLiveTestSupport push = new GLiveTestSupport();
        push.pusher.startPrepare();
        assertTrue(push.events.contains(PusherEvent.EVENT_MIC_OPEN_SUCCESS));
        push.pusher.startPush(URL);
        runFrames(200);

        List<MediaPacket> audio = new ArrayList<>();
        for (MediaPacket packet : push.nativeSide().getPackets()) {
            if (packet.getType() == MediaPacket.TYPE_ENCODER_Audio) {
                audio.add(packet);
            }
        }
        assertFalse(audio.isEmpty());
        assertTrue(GLiveTestSupport.isPcmRamp(audio.get(0).getData()));
        assertTrue(push.events.contains(PusherEvent.EVENT_PUSH_AUDIO_FIRST_PACKET_FINISH));
        assertFalse(push.quality.isEmpty());
    }

    @Test
    public void encoderAskedForAnUnsupportedSizeReportsAnEncodeError() {
        GLiveTestSupport push = new GLiveTestSupport();
        push.pusher.startPrepare();
        push.pusher.switchVideoResolution(2160, 3840);
        push.pusher.startPush(URL);

        assertTrue(push.events.contains(PusherEvent.ERROR_ENCODE_VIDEO_FAIL));
        assertFalse(push.events.contains(PusherEvent.EVENT_ENCODE_VIDEO_START));
        assertTrue(push.events.contains(PusherEvent.EVENT_ENCODE_AUDIO_START));

        push.pusher.switchVideoResolution(720, 1280);
        assertTrue(push.events.contains(PusherEvent.EVENT_ENCODE_VIDEO_START));
    }

    @Test
    public void customFramesSeiAndTheProcessingHookArePushed() {
        GLiveTestSupport push = new GLiveTestSupport();
        List<String> gl = new ArrayList<>();
        push.pusher.setVideoFrameProcessListener(new IPusher.VideoFrameProcessListener() {
            @Override
            public long onVideoFrameProcess(long texture, int width, int height) {
                return texture + 100;
            }

            @Override
            public void onGLContextCreated() {
                gl.add("created");
            }

            @Override
            public void onGLContextDestory() {
                gl.add("destroyed");
            }
        });
        push.pusher.startPrepare();
        push.pusher.startPush(URL);
        MediaFrame frame = new MediaFrame(MediaFrame.FrameTypeVideo, MediaFrame.PIX_FMT_Texture, "custom", null, 7, null, 0,
                40, 720, 1280, 44100, 2, null);
        assertEquals(0, push.pusher.sendCustomFrame(frame));
        MediaFrame empty = new MediaFrame(MediaFrame.FrameTypeNone, MediaFrame.PIX_FMT_NONE, "custom", null, -1, null, 0,
                0, 0, 0, 44100, 2, null);
        assertEquals(-1, push.pusher.sendCustomFrame(empty));
        byte[] sei = {1, 2, 3};
        push.pusher.sendSeiData(sei);
        push.pusher.stop();

        ShadowIPusherImpl nativeSide = push.nativeSide();
        assertEquals(Arrays.asList(107L), nativeSide.getPushedTextures());
        assertEquals(Arrays.asList(frame), nativeSide.getCustomFrames());
        assertTrue(Arrays.equals(sei, nativeSide.getSeiData().get(0)));
        assertEquals(Arrays.asList("created", "destroyed"), gl);
    }
}
