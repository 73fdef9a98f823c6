package com.tencent.glivetp;

import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The device the push runs on (camera, microphone, encoders) and a pusher whose callbacks are kept. */
final class GLiveTestSupport {
    /** The largest picture the device's H.264 encoder takes. */
    static final int AVC_MAX_LONG = 1920;
    static final int AVC_MAX_SHORT = 1088;

    final List<Integer> statuses = new ArrayList<>();
    final List<TPError> errors = new ArrayList<>();
    final List<Integer> events = new ArrayList<>();
    final List<HashMap<String, Object>> eventParams = new ArrayList<>();
    final List<HashMap<String, Object>> quality = new ArrayList<>();
    final IPusher pusher;

    GLiveTestSupport() {
        IPusher.setContext(RuntimeEnvironment.getApplication());
        pusher = IPusher.Companion.CreatePusher(RuntimeEnvironment.getApplication());
        pusher.setPushStatusListener((status, error) -> {
            statuses.add(status);
            errors.add(error);
        });
        pusher.setPushEventListener((event, params) -> {
            events.add(event);
            eventParams.add(params);
        });
        pusher.setPushQualityListener(quality::add);
    }

    ShadowIPusherImpl nativeSide() {
        return Shadow.extract(pusher);
    }

    HashMap<String, Object> paramsOf(int event) {
        return eventParams.get(events.indexOf(event));
    }

    /** A front camera (preview sizes as Robolectric gives them) and a microphone that hears a ramp. */
    static void installCameraAndMicrophone() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int next;

            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                for (int i = 0; i < sizeInBytes; i++) {
                    audioData[offsetInBytes + i] = (byte) next++;
                }
                return sizeInBytes;
            }
        });
    }

    /** The device's H.264 (up to AVC_MAX_LONG x AVC_MAX_SHORT) and AAC encoders, which pass their input through. */
    static void installEncoders() {
        addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, "device.avc.encoder", format -> {
            int w = format.getInteger(MediaFormat.KEY_WIDTH);
            int h = format.getInteger(MediaFormat.KEY_HEIGHT);
            if (Math.max(w, h) > AVC_MAX_LONG || Math.min(w, h) > AVC_MAX_SHORT) {
                throw new IllegalArgumentException("unsupported size " + w + "x" + h);
            }
        });
        addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, "device.aac.encoder", format -> { });
    }

    private interface FormatCheck {
        void check(MediaFormat format);
    }

    private static void addEncoder(String mime, String name, FormatCheck check) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(true)
                .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]);
        if (mime.startsWith("video/")) {
            caps.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(caps.build()).build());
        ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(8192, 8192, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                check.check(format);
            }
        }));
    }

    static byte[] bytes(int length, int first) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (first + i);
        }
        return data;
    }

    static boolean isPcmRamp(byte[] data) {
        for (int i = 1; i < data.length; i++) {
            if ((byte) (data[i - 1] + 1) != data[i]) {
                return false;
            }
        }
        return data.length > 0;
    }
}
