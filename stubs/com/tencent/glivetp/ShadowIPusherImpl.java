/*
 * Stand-in for the native push library libGLiveTP (IPusherImpl's JNI_* methods), which is not
 * rebuilt, as a Robolectric shadow. It records what it is given and drives the Java side the way the
 * library does: startPrepare opens the camera (CameraSource) and the microphone (MicrophoneSource)
 * and makes its GL context (EGLContextManager); startPush checks the address, asks the listener for
 * the SDP answer on a WebRTC address and starts the encoders (TPVideoMediaEncoder,
 * TPAudioMediaEncoder). Each camera frame goes through the video-processing callback; while pushing,
 * it then drains the video encoder, reads one microphone frame into the audio encoder and drains it,
 * and the encoded packets go to the sink, a list here (nothing is sent on the network). Status, events
 * and quality go back through the pusher's callbacks; everything runs on the caller's thread.
 */
package com.tencent.glivetp;

import android.net.Uri;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.tencent.glivetp.encoder.ITPMediaCodecEncoder;
import com.tencent.glivetp.encoder.TPAudioMediaEncoder;
import com.tencent.glivetp.encoder.TPBaseMediaCodecEncoder;
import com.tencent.glivetp.encoder.TPVideoMediaEncoder;
import com.tencent.glivetp.source.CameraSource;
import com.tencent.glivetp.source.MicrophoneSource;
import com.tencent.glivetp.utils.EGLContextManager;
import com.tencent.glivetp.utils.TimeUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@Implements(IPusherImpl.class)
public class ShadowIPusherImpl {
    private static final String TAG = "GLiveTP";
    public static final String VERSION = "GLiveTP stand-in 1.0";
    private static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int AUDIO_CHANNELS = 2;
    private static final int AUDIO_BITS = 16;
    private static final int AUDIO_FRAME_SAMPLES = 1024;
    private static final int AUDIO_BITRATE = 96 * 1024;
    private static final int VIDEO_GOP_SECONDS = 2;

    /** The pusher each capture source belongs to. */
    public static final Map<Object, ShadowIPusherImpl> owners = Collections.synchronizedMap(new WeakHashMap<>());

    @RealObject
    private IPusherImpl pusher;

    private final Map<String, String> config = new LinkedHashMap<>();
    private final List<String> sessionInfo = new ArrayList<>();
    private int status = PusherStatus.STATUS_UNKNOWN;
    private String url;
    private int pushType = TPConstant.PUSHER_TYPE_UNKNOWN;
    private boolean previewing;
    private Surface renderTarget;
    private int videoWidth = 540;
    private int videoHeight = 960;
    private int fps = 30;
    private boolean frontCamera = true;
    private long videoBitrate = 1_500_000;
    private int videoFormat = ITPMediaCodecEncoder.ENCODER_FORMAT_H264;
    private boolean glContext;
    private CameraSource camera;
    private boolean cameraSwitching;
    private MicrophoneSource microphone;
    private TPVideoMediaEncoder videoEncoder;
    private TPAudioMediaEncoder audioEncoder;
    private final List<Long> pushedTextures = new ArrayList<>();
    private final List<MediaPacket> packets = new ArrayList<>();
    private final List<byte[]> seiData = new ArrayList<>();
    private final List<MediaFrame> customFrames = new ArrayList<>();
    private long sentBytes;
    private boolean firstVideoFrame = true;
    private boolean firstRender = true;
    private boolean firstAudioPacket = true;
    private boolean firstVideoPacket = true;

    @Implementation
    protected void JNI_InitPusher() {
        setStatus(PusherStatus.STATUS_CREATED, new TPError());
    }

    @Implementation
    protected String JNI_GetVersion() {
        return VERSION;
    }

    @Implementation
    protected void JNI_SetSessionInfo(String bid, String cid, String sid) {
        sessionInfo.clear();
        Collections.addAll(sessionInfo, bid, cid, sid);
    }

    @Implementation
    protected void JNI_SetConfig(String key, String content) {
        config.put(key, content);
    }

    @Implementation
    protected void JNI_StartPrepare() {
        if (camera == null) {
            camera = new CameraSource();
            owners.put(camera, this);
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            call(camera, "onOpenCameraWithOesTexture", texture[0], videoWidth, videoHeight, frontCamera, fps);
        }
        if (microphone == null) {
            MicrophoneSource mic = new MicrophoneSource();
            call(mic, "initAudioRecoder", AUDIO_SAMPLE_RATE, AUDIO_CHANNELS, AUDIO_BITS, AUDIO_FRAME_SAMPLES);
            if ((Boolean) call(mic, "startRecord")) {
                microphone = mic;
                event(PusherEvent.EVENT_MIC_OPEN_SUCCESS, null);
            } else {
                event(PusherEvent.ERROR_MIC_OPEN_FAIL, params("msg", "microphone did not start"));
            }
        }
        if (!glContext) {
            EGLContextManager.Companion.getInstance();
            glContext = true;
            call(pusher, "onGLContextCreated");
        }
        setStatus(PusherStatus.STATUS_PREPARED, new TPError());
    }

    @Implementation
    protected void JNI_SetRenderTarget(Surface surface) {
        renderTarget = surface;
        Log.i(TAG, "render target " + surface);
    }

    @Implementation
    protected void JNI_StartPreview() {
        previewing = true;
    }

    @Implementation
    protected void JNI_StopPreview() {
        previewing = false;
        renderTarget = null;
    }

    @Implementation
    protected void JNI_StartPush(String address) {
        int type = pushTypeOf(address);
        if (type == TPConstant.PUSHER_TYPE_UNKNOWN) {
            fail(PusherEvent.ERROR_PUSH_INVALID_ADDRESS, "invalid push address: '" + address + "'", address);
            return;
        }
        if (type == TPConstant.PUSHER_TYPE_WEBRTC) {
            String answer = (String) call(pusher, "onSdpExchange", offerSdp());
            if (answer.isEmpty()) {
                fail(PusherEvent.EVENT_PUSH_CONNECT_FAIL, "no SDP answer", address);
                return;
            }
        }
        url = address;
        pushType = type;
        startEncoders();
        TPError error = new TPError();
        error.setConnectedUrl(address);
        error.setConnectedIp(Uri.parse(address).getHost());
        setStatus(PusherStatus.STATUS_PUSHING, error);
        event(PusherEvent.EVENT_PUSH_START, params("url", address, "type", type));
    }

    @Implementation
    protected void JNI_SetVideoBitrate(long bps) {
        videoBitrate = bps;
        if (videoEncoder != null) {
            videoEncoder.setTargetAvgBitrate((int) bps);
        }
    }

    @Implementation
    protected void JNI_PausePush() {
        if (status == PusherStatus.STATUS_PUSHING) {
            setStatus(PusherStatus.STATUS_PAUSED, new TPError());
        }
    }

    @Implementation
    protected void JNI_ResumePush() {
        if (status == PusherStatus.STATUS_PAUSED) {
            setStatus(PusherStatus.STATUS_PUSHING, new TPError());
        }
    }

    @Implementation
    protected void JNI_StopPush() {
        stopEncoders();
        if (url != null) {
            url = null;
            setStatus(PusherStatus.STATUS_STOPPED, new TPError());
        }
    }

    @Implementation
    protected void JNI_Stop() {
        JNI_StopPush();
        JNI_StopPreview();
        if (camera != null) {
            call(camera, "onCloseCamera");
            owners.remove(camera);
            camera = null;
        }
        if (microphone != null) {
            call(microphone, "stopRecord");
            microphone = null;
        }
        if (glContext) {
            glContext = false;
            call(pusher, "onGLContextDestory");
        }
        setStatus(PusherStatus.STATUS_STOPPED, new TPError());
    }

    @Implementation
    protected void JNI_SwitchCamera() {
        frontCamera = !frontCamera;
        if (camera != null) {
            cameraSwitching = true;
            call(camera, "onSwitchCamera");
        }
    }

    @Implementation
    protected void JNI_SwitchEncoder(String encoderName) {
        String name = encoderName.toLowerCase();
        videoFormat = name.contains("265") || name.contains("hevc")
                ? ITPMediaCodecEncoder.ENCODER_FORMAT_H265 : ITPMediaCodecEncoder.ENCODER_FORMAT_H264;
        if (url != null) {
            startVideoEncoder();
            event(PusherEvent.WARNING_ENCODE_TYPE_CHANGE, params("encoder", encoderName));
        }
    }

    @Implementation
    protected void JNI_SwitchVideoResolution(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (camera != null) {
            call(camera, "onSwitchVideoResolution", width, height);
        }
        if (url != null) {
            startVideoEncoder();
        }
        event(PusherEvent.EVENT_CAMERA_VIDEO_CONFIG_CHANGE, params("width", width, "height", height));
    }

    @Implementation
    protected void JNI_SendSeiData(byte[] msg) {
        seiData.add(msg.clone());
    }

    /** 0 when the frame is taken, -1 when it is neither video nor audio or holds nothing. */
    @Implementation
    protected int JNI_SendCustomFrame(MediaFrame frame) {
        if (frame.getFrameType() == MediaFrame.FrameTypeVideo && (frame.getTextureId() >= 0 || frame.getData() != null)) {
            customFrames.add(frame);
            onVideoFrame(frame);
            return 0;
        }
        if (frame.getFrameType() == MediaFrame.FrameTypeAudio && frame.getData() != null) {
            customFrames.add(frame);
            if (isPushing() && audioEncoder != null) {
                audioEncoder.queueFrameData(frame, false);
                drain(audioEncoder);
            }
            return 0;
        }
        return -1;
    }

    // ---- called by the capture sources' natives

    public void onCameraOpened(int errorCode, String errorMsg) {
        int code;
        if (cameraSwitching) {
            code = errorCode == 0 ? PusherEvent.EVENT_CAMERA_SWITCH_SUCCESS : PusherEvent.ERROR_CAMERA_SWITCH_FAIL;
        } else {
            code = errorCode == 0 ? PusherEvent.EVENT_CAMERA_OPEN_SUCCESS : PusherEvent.ERROR_CAMERA_OPEN_FAIL;
        }
        cameraSwitching = false;
        event(code, params("code", errorCode, "msg", String.valueOf(errorMsg)));
    }

    public void onCameraPreviewSize(int width, int height) {
        event(PusherEvent.EVENT_CAMERA_REAL_PREVIEW_SIZE, params("width", width, "height", height));
    }

    /** The camera's SurfaceTexture has a frame: latch it on this (the GL) thread. */
    public void onCameraFrameAvailable(CameraSource source) {
        call(source, "onUpdateFrame");
    }

    public void onVideoFrame(MediaFrame frame) {
        if (firstVideoFrame) {
            firstVideoFrame = false;
            event(PusherEvent.EVENT_CAPTURE_VIDEO_FIRST_FRAME_FINISH, null);
        }
        long texture = (Long) call(pusher, "onVideoFrameProcess", frame.getTextureId(), frame.getWidth(), frame.getHeight());
        if (previewing && renderTarget != null && firstRender) {
            firstRender = false;
            event(PusherEvent.EVENT_RENDER_FIRST_FRAME_FINISH, null);
        }
        if (!isPushing()) {
            return;
        }
        pushedTextures.add(texture);
        if (videoEncoder != null) {
            drain(videoEncoder);
        }
        if (microphone != null && audioEncoder != null) {
            MediaFrame pcm = (MediaFrame) call(microphone, "readAudioFrame");
            if (pcm != null) {
                audioEncoder.queueFrameData(pcm, false);
                drain(audioEncoder);
            }
        }
        HashMap<String, Object> quality = params("url", url, "videoBitrate", videoBitrate, "videoFrames", pushedTextures.size(),
                "packets", packets.size(), "sentBytes", sentBytes);
        call(pusher, "onPushQuality", quality);
    }

    // ---- what the stand-in recorded, for the start program and the tests

    public int getStatus() {
        return status;
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public List<String> getSessionInfo() {
        return sessionInfo;
    }

    public String getUrl() {
        return url;
    }

    public int getPushType() {
        return pushType;
    }

    public Surface getRenderTarget() {
        return renderTarget;
    }

    public long getVideoBitrate() {
        return videoBitrate;
    }

    public CameraSource getCamera() {
        return camera;
    }

    /** The texture of each video frame pushed, as the video-processing callback returned it. */
    public List<Long> getPushedTextures() {
        return pushedTextures;
    }

    /** The encoded packets handed to the sink. */
    public List<MediaPacket> getPackets() {
        return packets;
    }

    public List<byte[]> getSeiData() {
        return seiData;
    }

    public List<MediaFrame> getCustomFrames() {
        return customFrames;
    }

    // ---- inside

    private boolean isPushing() {
        return status == PusherStatus.STATUS_PUSHING;
    }

    private static int pushTypeOf(String address) {
        Uri uri = Uri.parse(address);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (uri.getHost() == null || uri.getHost().isEmpty()) {
            return TPConstant.PUSHER_TYPE_UNKNOWN;
        }
        switch (scheme) {
            case "rtmp":
            case "rtmps":
                return TPConstant.PUSHER_TYPE_RTMP;
            case "srt":
                return TPConstant.PUSHER_TYPE_SRT;
            case "webrtc":
            case "http":
            case "https":
                return TPConstant.PUSHER_TYPE_WEBRTC;
            default:
                return TPConstant.PUSHER_TYPE_UNKNOWN;
        }
    }

    private String offerSdp() {
        return "v=0\r\no=- " + System.identityHashCode(this) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=rtpmap:111 opus/48000/2\r\na=sendonly\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 "
                + (videoFormat == ITPMediaCodecEncoder.ENCODER_FORMAT_H265 ? "H265" : "H264") + "/90000\r\na=sendonly\r\n";
    }

    private void startEncoders() {
        startVideoEncoder();
        stopEncoder(audioEncoder);
        audioEncoder = new TPAudioMediaEncoder();
        audioEncoder.initEncoder(ITPMediaCodecEncoder.ENCODER_FORMAT_AAC, AUDIO_SAMPLE_RATE, AUDIO_CHANNELS, AUDIO_BITRATE);
        if (start(audioEncoder, PusherEvent.ERROR_ENCODE_AUDIO_FAIL)) {
            event(PusherEvent.EVENT_ENCODE_AUDIO_START, null);
        } else {
            audioEncoder = null;
        }
    }

    private void startVideoEncoder() {
        stopEncoder(videoEncoder);
        videoEncoder = new TPVideoMediaEncoder();
        videoEncoder.initEncoder(videoFormat, videoWidth, videoHeight, fps, VIDEO_GOP_SECONDS, (int) videoBitrate);
        if (start(videoEncoder, PusherEvent.ERROR_ENCODE_VIDEO_FAIL)) {
            event(PusherEvent.EVENT_ENCODE_VIDEO_START, params("width", videoWidth, "height", videoHeight));
        } else {
            videoEncoder = null;
        }
    }

    /** Starts the encoder; a false or a throw from it is reported as the given error event. */
    private boolean start(TPBaseMediaCodecEncoder encoder, int errorEvent) {
        String failure;
        try {
            if (encoder.startEncoder()) {
                return true;
            }
            failure = "no encoder for " + encoder.getMimeType();
        } catch (RuntimeException e) {
            encoder.stopEncoder();
            failure = encoder.getMimeType() + ": " + e;
        }
        event(errorEvent, params("msg", failure));
        return false;
    }

    private void stopEncoders() {
        stopEncoder(videoEncoder);
        stopEncoder(audioEncoder);
        videoEncoder = null;
        audioEncoder = null;
    }

    private static void stopEncoder(TPBaseMediaCodecEncoder encoder) {
        if (encoder != null) {
            encoder.stopEncoder();
        }
    }

    private void drain(TPBaseMediaCodecEncoder encoder) {
        for (MediaPacket packet : encoder.dequeuePacketData(TimeUtil.INSTANCE.getTimeMills(), false)) {
            packets.add(packet);
            sentBytes += packet.getSize();
            boolean audio = packet.getType() == MediaPacket.TYPE_ENCODER_Audio;
            if (audio && firstAudioPacket) {
                firstAudioPacket = false;
                event(PusherEvent.EVENT_PUSH_AUDIO_FIRST_PACKET_FINISH, null);
            } else if (packet.getType() == MediaPacket.TYPE_ENCODER_Video && firstVideoPacket) {
                firstVideoPacket = false;
                event(PusherEvent.EVENT_PUSH_VIDEO_FIRST_PACKET_FINISH, null);
            }
        }
    }

    private void fail(int code, String message, String address) {
        TPError error = new TPError();
        error.setErrorType(1);
        error.setMainErrorCode(code);
        error.setMessage(message);
        error.setConnectedUrl(address);
        event(code, params("url", address, "msg", message));
        setStatus(PusherStatus.STATUS_ERROR, error);
    }

    private void setStatus(int newStatus, TPError error) {
        status = newStatus;
        Log.i(TAG, "status " + PusherStatus.INSTANCE.getReadableStatus(newStatus) + " " + error);
        call(pusher, "onPushStatus", newStatus, error);
    }

    private void event(int code, HashMap<String, Object> values) {
        HashMap<String, Object> map = values == null ? new HashMap<>() : values;
        Log.i(TAG, "event " + code + " " + map);
        call(pusher, "onPushEvent", code, map);
    }

    private static HashMap<String, Object> params(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Calls a method by name the way JNI does, private ones included. */
    public static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof RuntimeException) {
                            throw (RuntimeException) e.getCause();
                        }
                        if (e.getCause() instanceof Error) {
                            throw (Error) e.getCause();
                        }
                        throw new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " in " + target.getClass());
    }
}
