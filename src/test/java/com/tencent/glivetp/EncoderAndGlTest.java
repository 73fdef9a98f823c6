package com.tencent.glivetp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.tencent.glivetp.encoder.ITPMediaCodecEncoder;
import com.tencent.glivetp.encoder.TPAudioMediaEncoder;
import com.tencent.glivetp.encoder.TPVideoMediaEncoder;
import com.tencent.glivetp.preview.TextureRenderer;
import com.tencent.glivetp.utils.DeviceInfo;
import com.tencent.glivetp.utils.EGLContextManager;
import com.tencent.glivetp.utils.ShadowEglExt;
import com.tencent.glivetp.utils.SurfaceTextureBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EncoderAndGlTest {

    private static MediaFrame pcm(int first, long timestamp) {
        byte[] data = GLiveTestSupport.bytes(4096, first);
        return new MediaFrame(MediaFrame.FrameTypeAudio, MediaFrame.SAMPLE_FMT_S16, "Mic", null, 0, data, data.length,
                timestamp, 0, 0, 44100, 2, null);
    }

    @Test
    public void audioEncoderDrainsEveryPacketThatIsReady() {
        GLiveTestSupport.installEncoders();
        TPAudioMediaEncoder encoder = new TPAudioMediaEncoder();
        encoder.initEncoder(ITPMediaCodecEncoder.ENCODER_FORMAT_AAC, 44100, 2, 96_000);
        assertTrue(encoder.startEncoder());
        encoder.queueFrameData(pcm(0, 0), false);
        encoder.queueFrameData(pcm(50, 23), false);

        List<MediaPacket> packets = new ArrayList<>();
        // The first drain may only see the output format; the one after it gets what is ready.
        for (int i = 0; i < 2 && packets.size() < 2; i++) {
            packets.addAll(encoder.dequeuePacketData(23, false));
        }
        encoder.stopEncoder();

        assertEquals(2, packets.size());
        assertEquals(MediaPacket.TYPE_ENCODER_Audio, packets.get(0).getType());
        assertEquals(4096, packets.get(1).getSize());
        assertEquals(50, packets.get(1).getData()[0]);
    }

    @Test
    public void videoEncoderStartsAndTakesANewBitrate() {
        GLiveTestSupport.installEncoders();
        TPVideoMediaEncoder encoder = new TPVideoMediaEncoder();
        encoder.initEncoder(ITPMediaCodecEncoder.ENCODER_FORMAT_H264, 720, 1280, 30, 2, 2_000_000);
        assertTrue(encoder.startEncoder());
        assertTrue(encoder.setTargetAvgBitrate(1_000_000));
        encoder.stopEncoder();

        TPVideoMediaEncoder hevc = new TPVideoMediaEncoder();
        hevc.initEncoder(ITPMediaCodecEncoder.ENCODER_FORMAT_H265, 720, 1280, 30, 2, 2_000_000);
        assertEquals(false, hevc.startEncoder());
    }

    @Test
    public void glHelpersMakeTexturesAndTheirEglImages() {
        EGLContextManager.Companion.getInstance().ensureThread();
        TextureRenderer renderer = new TextureRenderer(64, 64);
        assertTrue(renderer.getTexId() > 0);
        long rendererImage = renderer.getTexHandle();
        assertTrue(ShadowEglExt.describe(rendererImage).startsWith("GL_TEXTURE_2D"));

        SurfaceTextureBridge bridge = new SurfaceTextureBridge();
        int texture = bridge.createTexture(64, 64);
        assertNotEquals(-1, texture);
        assertNotNull(bridge.getSurface(texture));
        long image = bridge.getEGLImage(texture);
        assertEquals("TEXTURE_EXTERNAL_OES " + texture, ShadowEglExt.describe(image));
        assertTrue(bridge.updateTexture(texture));

        assertTrue(bridge.releaseTexture(texture));
        assertNull(bridge.getSurface(texture));
        assertNull(ShadowEglExt.describe(image));
        renderer.release();
        assertNull(ShadowEglExt.describe(rendererImage));
    }

    @Test
    public void setContextGivesDeviceInfoAndWatchesTheNetwork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        IPusher.setContext(app);

        assertEquals(app.getPackageName(), DeviceInfo.INSTANCE.BundleID());
        assertEquals(app.getFilesDir().getAbsolutePath(), DeviceInfo.INSTANCE.FileDir());
        assertEquals("a1b2c3d4e5f60718", DeviceInfo.INSTANCE.DevUUID());

        // The watch is registered once per process, on the first context's ConnectivityManager.
        Field field = IPusherImpl.class.getDeclaredField("connectivityManager");
        field.setAccessible(true);
        ConnectivityManager manager = (ConnectivityManager) field.get(null);
        IPusherImpl.Companion.setIsAvailableNetwork(false);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(7));
        }
        assertTrue(IPusherImpl.Companion.getIsAvailableNetwork());
    }
}
