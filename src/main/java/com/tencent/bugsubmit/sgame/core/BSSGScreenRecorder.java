/*
 * Records the screen and captured audio into MP4 segments and takes single screenshots, all
 * through a MediaProjection. A virtual display mirrors the screen into the input surface of an AVC
 * encoder, while an AudioRecord feeds PCM into an AAC encoder; two executor loops drain both
 * encoders into one shared MediaMuxer. Whichever loop adds the second track starts the muxer and
 * sets isMuxerInitialized, and until then both loops discard their output. start() prepares the
 * encoders, sets the recording flag and runs a watcher task that rolls over to a new file every 60
 * seconds. When stopRecord() clears the flag, the watcher calls stop(), turns screenshot
 * placeholders into video frames and reports the files to the listener.
 */
package com.tencent.bugsubmit.sgame.core;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import androidx.lifecycle.MutableLiveData;

import com.tencent.bugsubmit.sgame.R;
import com.tencent.bugsubmit.sgame.api.IBSSGCallback;
import com.tencent.bugsubmit.sgame.api.IBSSGVideoRecordListener;
import com.tencent.bugsubmit.sgame.bean.BSSGFileScreenshot;
import com.tencent.bugsubmit.sgame.core.service.BSSGCoreService;
import com.tencent.bugsubmit.sgame.core.service.BSSGScreenRecordingService;
import com.tencent.bugsubmit.sgame.ui.floatview.BSSGVideoRecordView;
import com.tencent.bugsubmit.sgame.util.BSSGDirUtil;
import com.tencent.bugsubmit.sgame.util.BSSGLog;
import com.tencent.bugsubmit.sgame.util.BSSGScreenRecordUtil;
import com.tencent.bugsubmit.sgame.util.BSSGUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Its state is touched from the calling thread, the two encode tasks, the watcher task and the
 * main looper, so the atomic flags and the lock objects are what keep those threads in step.
 */
public class BSSGScreenRecorder {

    private static final String TAG = "BSSGScreenRecorder";

    //录制时间
    public static final MutableLiveData<String> currentRecordTime = new MutableLiveData<>();


    /***************视频录制属性*******************/

    //目标帧率
    private static final int VIDEO_FRAME_RATE = 60;
    //帧间隔 1秒
    private static final int VIDEO_FRAME_INTERVAL = 1;

    /***************取视频设置*******************/

    //VIDEO_BITRATE：录制的比特率；VIDEO_SCALE：录制的缩放比例；MAX_VIDEO_DURATION：录制的最大时长；会影响视频的大小

    //10M码率
    private static final int VIDEO_BITRATE = 10000000;

    /**
     * Applied to both screen dimensions before the even-size rounding in prepareVideoEncoder; for
     * example, a 2400x1080 screen is encoded at 1200x540.
     */
    private static final double VIDEO_SCALE = 0.5;


    //最大录制60秒（纳秒级）
    private static final long MAX_VIDEO_DURATION = 60 * 1000 * 1000 * 1000L;


    /***************取音频设置*******************/

    //采样率 44.1kHz
    private static final int AUDIO_SAMPLE_RATE = 44100;

    //声道 单声道
    private static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;

    //音频格式
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    //码率
    private static final int AUDIO_BIT_RATE = 128_000;

    /**
     * 音频读取缓冲区大小
     */
    private final int bufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_FORMAT);


    /**************Media变量****************/

    private final BSSGScreenRecordingService mService;

    //录制写入器
    private MediaMuxer mMediaMuxer;
    //音频录制器
    private AudioRecord mAudioRecorder;
    //视频编码器
    private MediaCodec mVideoCodec;
    //音频编码器
    private MediaCodec mAudioCodec;
    //屏幕镜像器
    private VirtualDisplay mDisplay;
    // Encoder input surface that mDisplay mirrors into.
    private Surface mInputSurface;
    //音频编码线程
    private Future mAudioEncodeTask;
    //视频编码线程
    private Future mVideoEncodeTask;
    //媒体投影
    private MediaProjection mMediaProjection;
    //音频缓冲区
    private MediaCodec.BufferInfo mAudioBuffer;
    //视频缓冲区
    private MediaCodec.BufferInfo mVideoBuffer;

    //录屏开始监听器
    private IBSSGVideoRecordListener mVideoRecordListener;

    //当前录制标记
    private final AtomicBoolean mIsRecordingVideo = new AtomicBoolean(false);


    //准备编码器状态
    private final AtomicBoolean mIsPreparingEncoder = new AtomicBoolean(false);

    /**
     * Keeps getScreenShot calls from overlapping. It is set before any work starts and cleared
     * either by the delayed capture task's finally block or, when no task was posted, by the outer
     * finally block.
     */
    private final AtomicBoolean mIsGettingScreenshot = new AtomicBoolean(false);

    //当前视频录制的file
    private File mCurrentVideoFile;

    /**
     * Holds screenshot requests made during recording, each with the video file, the placeholder
     * file and the elapsed position at request time. exportScreenshot consumes the list after
     * recording, and the list is then cleared.
     */
    private final List<BSSGFileScreenshot> mPreScreenshotList = new ArrayList<>();

    /**
     * Nanoseconds since the current segment started; the watcher task writes it and getScreenShot
     * stores it as the frame position for a placeholder.
     */
    private final AtomicLong mCurrentPosition = new AtomicLong();

    /**
     * Screenshot files that exportScreenshot wrote successfully; the watcher copies them out and
     * clears this list before handing them to the listener.
     */
    private final ArrayList<File> screenshotFiles = new ArrayList<>();


    /**************Muxer参数并发变量****************/
    //Muxer加入视频或音频Track并开始输出音视频数据后的标记
    public AtomicBoolean isMuxerInitialized = new AtomicBoolean();
    //视频在混合器中的轨道标记
    private int mVideoTrackIndex = -1;
    //音频在混合器中的轨道标记
    private int mAudioTrackIndex = -1;

    //阻塞锁
    private final Object mAudioTrackIndexNotifier = new Object();
    // Set by the audio thread once its track is added; guarded by mAudioTrackIndexNotifier.
    private boolean mAudioTrackAdded = false;
    // Held by each encode thread while it runs, so stop() can wait for it to exit.
    private final Object mVideoEncodeLock = new Object();
    private final Object mAudioEncodeLock = new Object();
    //视频编码继续为基准点的时间点（微秒级）
    private long mVideoPrevOutputPTSUs = 0;
    //音频编码继续为基准点的时间点（微秒级）
    private long mAudioPrevOutputPTSUs = 0;
    //编码器出队超时（微秒），0表示不等待
    private static final int TIMEOUT_USEC = 0;

    //获取音频输入缓冲区连续超时的次数
    private int mTimeoutBufferCount = 0;

    /**
     * Set by prepareVideoEncoder when creating the projection throws; start() reads it to choose
     * between asking for permission again and reporting an error.
     */
    private boolean needRequestPermission = false;

    /**
     * The two directory getters are called only for their effect on the directories; their return
     * values are discarded.
     */
    public BSSGScreenRecorder(BSSGScreenRecordingService service) {
        //弄空文件夹
        BSSGDirUtil.getScreenRecordsDir(service);
        BSSGDirUtil.getScreenShotDir(service);
        mService = service;
    }

    /**
     * 设置监听器
     */
    public void setVideoRecordListener(IBSSGVideoRecordListener videoRecordListener) {
        mVideoRecordListener = videoRecordListener;
    }

    /**
     * 启动录制
     */
    public void startRecord() {
        // start() runs only inside the permission check's callback, and the callback's argument is
        // ignored.
        BSSGScreenRecordUtil.checkPermissionAndDo(unused -> {
            start();
        });
    }

    /**
     * 准备录制
     */
    private boolean prepareVideoRecord(ArrayList<File> recordFiles, File recordFile) {
        // The video encoder is prepared first because it creates mMediaProjection, which
        // prepareAudioEncoder needs. If the audio side then fails, stop() tears down the video
        // pieces already built.
        try {
            mIsPreparingEncoder.set(true);

            //准备编码器
            if (!prepareVideoEncoder(recordFile)) {
                return false;
            }
            if (!prepareAudioEncoder()) {
                stop();
                return false;
            }

            //记录录制文件
            recordFiles.add(recordFile);
            mCurrentVideoFile = recordFile;
            mIsPreparingEncoder.set(false);
            return true;

        } catch (Exception e) {
            BSSGLog.e(TAG, "prepare video record failed, cause=", e);
            return false;
        }
    }

    /**
     * 准备视频编码器
     */
    private boolean prepareVideoEncoder(File recordFile) {
        try {
            //获取屏幕宽度
            int width = (int) (BSSGUtil.getScreenWidth() * VIDEO_SCALE);
            //获取屏幕高度
            int height = (int) (BSSGUtil.getScreenHeight() * VIDEO_SCALE);
            // If either scaled dimension is zero, the screen size is unknown and no encoder or
            // muxer is created.
            if (width == 0 || height == 0) {
                return false;
            }
            //如果宽是奇数
            if (width % 2 != 0) {
                width -= 1;
            }
            //如果高是奇数
            if (height % 2 != 0) {
                height -= 1;
            }
            //录制的dpi
            int dpi = mService.getResources().getDisplayMetrics().densityDpi;

            //初始化录制器
            mMediaMuxer = new MediaMuxer(recordFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // Stops a projection left over from an earlier segment or screenshot. On the first run
            // the field is null, and the resulting exception is swallowed along with any other.
            try {
                //先停掉旧的监听
                mMediaProjection.stop();
            } catch (Exception e) {
            }

            try {
                //创建新的监听
                mMediaProjection = BSSGScreenRecordUtil.createMediaProjection(mService);
            } catch (Throwable e) {
                // A failure here is treated as missing capture permission, and start() reacts by
                // calling forcePrepare instead of onError.
                needRequestPermission = true;
                return false;
            }
            needRequestPermission = false;
            // Plain AVC at the scaled, even size; the keys below set a 60 fps target, one key
            // frame per second and 10 Mbit/s.
            MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

            //视频帧率
            videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, VIDEO_FRAME_RATE);
            //视频帧间隔时间
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VIDEO_FRAME_INTERVAL);
            //视频比特率
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, VIDEO_BITRATE);
            //视频色彩格式
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

            // With COLOR_FormatSurface, input comes only through createInputSurface(), which
            // MediaCodec allows after configure() and before start(). The codec itself is started
            // later in doStart().
            mVideoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mVideoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Surface surface = mVideoCodec.createInputSurface();
            // Kept so stop() can release the surface after the display that draws into it is gone.
            mInputSurface = surface;
            //注册回调
            mMediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    super.onStop();
                }
            }, new Handler(Looper.getMainLooper()));
            //创建虚拟显示器
            mDisplay = mMediaProjection.createVirtualDisplay("ScreenRecording", width,
                    height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    surface, null, null);
            //新建一个媒体编码器缓冲区，用于存储编码后的数据
            mVideoBuffer = new MediaCodec.BufferInfo();
            BSSGLog.i(TAG, "prepare video encoder complete!");
            return true;

        } catch (Exception e) {
            BSSGLog.e(TAG, "prepare video encoder failed, cause=", e);
            return false;
        }
    }

    /**
     * Requires the projection from prepareVideoEncoder. From Android Q on, it captures played-back
     * media and game audio; on older versions it falls back to the microphone. The codec is only
     * configured here; doStart() starts it together with the recorder.
     */
    private boolean prepareAudioEncoder() {
        try {
            if (mMediaProjection == null) {
                return false;
            }
            //Android高版本可以录制音频
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //配置音频录制上下文
                AudioPlaybackCaptureConfiguration configuration = new AudioPlaybackCaptureConfiguration.Builder(mMediaProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .build();
                //配置音频格式：采样率、声道、编码格式
                AudioFormat format = new AudioFormat.Builder()
                        .setSampleRate(AUDIO_SAMPLE_RATE)
                        .setChannelMask(AUDIO_CHANNEL)
                        .setEncoding(AUDIO_FORMAT)
                        .build();
                //创建录制器
                mAudioRecorder = new AudioRecord.Builder()
                        .setAudioPlaybackCaptureConfig(configuration)
                        .setAudioFormat(format)
                        .setBufferSizeInBytes(bufferSize)
                        .build();
            } else {
                //较低版本使用mic录制（无法录制系统音频）
                mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        AUDIO_SAMPLE_RATE, AUDIO_CHANNEL,
                        AUDIO_FORMAT, bufferSize);
            }

            //初始化媒体编码器
            mAudioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            //加载音频格式
            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC,
                    AUDIO_SAMPLE_RATE, 16);
            //通道数量
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
            // One channel plus the mono input mask match the single-channel PCM that AudioRecord
            // produces.
            audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, AUDIO_CHANNEL);
            //音频编码类型
            audioFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            //音频比特率
            audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
            //AAC配置文件
            audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            //最大输入大小
            audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
            // KEY_MAX_INPUT_SIZE equals bufferSize, the exact chunk size the audio loop reads and
            // passes to offerPcmData.
            mAudioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mAudioBuffer = new MediaCodec.BufferInfo();
            BSSGLog.i(TAG, "prepare audio encoder complete!");
            return true;

        } catch (Exception e) {
            BSSGLog.e(TAG, "prepare audio encoder failed, cause=", e);
            return false;
        }
    }

    /**
     * 开始录制
     */
    private void doStart() {
        //启动音频编码器
        mAudioCodec.start();
        //启动音频录制器
        mAudioRecorder.startRecording();
        //开始编码音频
        mAudioTrackAdded = false;
        // The track flag is cleared just before the task is submitted, so a true value left from
        // the previous segment cannot let the wait below pass early.
        startEncodeAudio();
        // Blocks until the audio loop adds its track, so that track exists before the video codec
        // starts. The while loop covers spurious wakeups, and an interrupt only logs before the
        // video side starts anyway.
        synchronized (mAudioTrackIndexNotifier) {
            try {
                BSSGLog.i(TAG, "开始等待audio index");
                while (!mAudioTrackAdded) {
                    mAudioTrackIndexNotifier.wait();
                }
                BSSGLog.i(TAG, "audio index初始化成功");
            } catch (InterruptedException e) {
                BSSGLog.e(TAG, "等待audio index失败,cause=" + e);
            }
        }
        //启动视频编码器
        mVideoCodec.start();
        //开始编码视频
        startEncodeVideo();
    }

    /**
     * 编码视频
     */
    private void startEncodeVideo() {
        // The loop runs under mVideoEncodeLock so stop() can wait for it to finish, and it keeps
        // going while mIsRecordingVideo is true. cancel(true) from stop() interrupts the thread,
        // which the two isInterrupted checks turn into a return. With TIMEOUT_USEC at 0, each
        // dequeue returns at once, often with no buffer.
        mVideoEncodeTask = BSSGUtil.commonExecutors.submit(runHolding(mVideoEncodeLock, () -> {
            while (mIsRecordingVideo.get()) {
                try {
                    if (Thread.currentThread().isInterrupted()) {
                        BSSGLog.w(TAG, "video encode thread is interrupted");
                        return;
                    }

                    //返回下一个输出
                    int bufferIndex = mVideoCodec.dequeueOutputBuffer(mVideoBuffer, TIMEOUT_USEC);
                    // The first output of a started codec is a format change, and the track is
                    // added then. The audio track is already in place at that point, because
                    // doStart() starts this codec only after the audio track has been added. So
                    // this branch is the one that starts the muxer.
                    if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        //为了一个Track,我们必须在将数据写入Muxer之前添加它。此场景表示输出格式已有变化，此时我们要将Track加入到Muxer中
                        mVideoTrackIndex = mMediaMuxer.addTrack(mVideoCodec.getOutputFormat());
                        BSSGLog.i(TAG, "videoTrackIndex=" + mVideoTrackIndex);
                        //videoTrackIndex和audioTrackIndex都不为-1时，开始混合音视频
                        if (mVideoTrackIndex != -1 && mAudioTrackIndex != -1) {
                            BSSGLog.i(TAG, "start muxer from video encoder");
                            mMediaMuxer.start();
                            isMuxerInitialized.set(true);
                        }
                        continue;
                    }

                    //没有加入Muxer时，确保同时启动视频和音频并加入到Muxer，在此不向Muxer写入数据
                    if (!isMuxerInitialized.get()) {
                        try {
                            //将这一帧数据释放掉，并不是写入Muxer
                            mVideoCodec.releaseOutputBuffer(bufferIndex, false);
                        } catch (Exception e) {
                            BSSGLog.i(TAG, "Video MediaCodeC还未准备好,等待10ms");
                        }
                        SystemClock.sleep(10);
                        continue;
                    }

                    //执行
                    while (bufferIndex >= 0) {
                        if (Thread.currentThread().isInterrupted()) {
                            BSSGLog.w(TAG, "video encode thread is interrupted");
                            return;
                        }
                        // Position and limit cut the shared output buffer down to the bytes that
                        // BufferInfo marks as this sample.
                        ByteBuffer buffer = mVideoCodec.getOutputBuffers()[bufferIndex];
                        buffer.position(mVideoBuffer.offset);
                        buffer.limit(mVideoBuffer.offset + mVideoBuffer.size);
                        // The encoder's timestamp is replaced by System.nanoTime in microseconds.
                        // Both loops use that same clock, which keeps audio and video aligned in
                        // the muxer.
                        mVideoBuffer.presentationTimeUs = getVideoPTSUs();
                        //向Muxer写入视频数据包
                        mMediaMuxer.writeSampleData(mVideoTrackIndex, buffer, mVideoBuffer);
                        //更新上一次输出的时间戳
                        mVideoPrevOutputPTSUs = getVideoPTSUs();
                        //释放编码后的缓冲区，以便编码器下次编码时可以再重新使用这个buffer
                        mVideoCodec.releaseOutputBuffer(bufferIndex, false);
                        bufferIndex = mVideoCodec.dequeueOutputBuffer(mVideoBuffer, TIMEOUT_USEC);
                    }
                } catch (Exception e) {
                    // An exception ends only the current iteration; it is logged, with the
                    // preparing flag's value as a prefix, and the loop continues while recording
                    // is on.
                    BSSGLog.e(TAG, mIsPreparingEncoder + "video encode failed, cause=", e);
                }
            }
        }));
    }

    /**
     * 开始记录后异步读取音频数据
     */
    private void startEncodeAudio() {
        // Same structure as the video loop, but each pass first reads one chunk of bufferSize
        // bytes from AudioRecord, queues it into the encoder, and then drains. It runs under
        // mAudioEncodeLock for stop().
        mAudioEncodeTask = BSSGUtil.commonExecutors.submit(runHolding(mAudioEncodeLock, () -> {
            while (mIsRecordingVideo.get()) {
                try {
                    if (Thread.currentThread().isInterrupted()) {
                        BSSGLog.w(TAG, "audio encode thread is interrupted");
                        return;
                    }

                    //读取语音原始数据
                    byte[] data = new byte[bufferSize];

                    //直接读取，不根据Android版本来处理
                    int audioRecord = mAudioRecorder.read(data, 0, bufferSize);
                    // A read of zero or a negative error code skips both encoding and draining for
                    // this pass.
                    if (audioRecord > 0) {
                        //有数据则发送待编码数据到MediaCodec的Buffer队列中
                        offerPcmData(data, audioRecord);
                        //获取编码后的数据
                        int bufferIndex = mAudioCodec.dequeueOutputBuffer(mAudioBuffer, TIMEOUT_USEC);
                        // Adding the audio track here is what releases doStart(). At this moment
                        // the video codec has not started, so the muxer-start check below stays
                        // false in this order.
                        if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            //为了一个Track,我们必须在将数据写入Muxer之前添加它。此场景表示输出格式已有变化，此时我们要将Track加入到Muxer中
                            mAudioTrackIndex = mMediaMuxer.addTrack(mAudioCodec.getOutputFormat());
                            BSSGLog.i(TAG, "add audioTrackIndex=" + mAudioTrackIndex);
                            //videoTrackIndex和audioTrackIndex都不为-1时，开始混合音视频
                            if (mVideoTrackIndex != -1 && mAudioTrackIndex != -1) {
                                BSSGLog.i(TAG, "start muxer from audio encoder");
                                mMediaMuxer.start();
                                isMuxerInitialized.set(true);
                            }
                            //通知前面的阻塞停止
                            synchronized (mAudioTrackIndexNotifier) {
                                // The flag is set under the lock that doStart() waits on, so the
                                // waiter sees it once notify wakes it.
                                mAudioTrackAdded = true;
                                mAudioTrackIndexNotifier.notify();
                            }
                            continue;
                        }

                        //没有加入Muxer时，确保同时启动视频和音频并加入到Muxer，在此不向Muxer写入数据
                        if (!isMuxerInitialized.get()) {
                            try {
                                //将这一帧数据释放掉，并不是写入Muxer
                                mAudioCodec.releaseOutputBuffer(bufferIndex, false);
                            } catch (Exception e) {
                                BSSGLog.i(TAG, "Audio MediaCodeC还未准备好,等待10ms");
                            }
                            SystemClock.sleep(10);
                            continue;
                        }

                        //执行
                        while (bufferIndex >= 0) {
                            if (Thread.currentThread().isInterrupted()) {
                                BSSGLog.w(TAG, "audio encode thread is interrupted");
                                return;
                            }

                            //取出编码后的Buffer
                            ByteBuffer buffer = mAudioCodec.getOutputBuffers()[bufferIndex];
                            //指定buffer内容为Muxer有效数据的起始位置
                            buffer.position(mAudioBuffer.offset);
                            //指定buffer内容为Muxer有效数据的大小
                            buffer.limit(mAudioBuffer.offset + mAudioBuffer.size);
                            //记录时间戳
                            mAudioBuffer.presentationTimeUs = getAudioPTSUs();
                            //向Muxer写入音频数据包
                            mMediaMuxer.writeSampleData(mAudioTrackIndex, buffer, mAudioBuffer);
                            //更新上一次输出的时间戳
                            mAudioPrevOutputPTSUs = getAudioPTSUs();
                            buffer.position(mAudioBuffer.offset);
                            //释放编码后的缓冲区，以便编码器下次编码时可以再重新使用这个buffer
                            mAudioCodec.releaseOutputBuffer(bufferIndex, false);
                            //继续获取下一个编码后的数据
                            bufferIndex = mAudioCodec.dequeueOutputBuffer(mAudioBuffer, TIMEOUT_USEC);
                        }
                    }
                } catch (Exception e) {
                    BSSGLog.e(TAG, "audio encode failed, cause=", e);
                }
            }
        }));
    }

    /**
     * Wraps an encode task so that it holds the given lock while it runs.
     */
    private Runnable runHolding(Object lock, Runnable task) {
        // The lock is held for the task's whole run, so stop()'s empty synchronized blocks return
        // only after the loop has exited. A task cancelled before it ever ran never takes the
        // lock, and stop() then passes straight through.
        return () -> {
            synchronized (lock) {
                task.run();
            }
        };
    }


    /**
     * 把音频PCM数据放入MediaCodec的Buffer队列中
     */
    public void offerPcmData(byte[] data, int size) {
        // This is null once stop() has run, and chunks arriving then are dropped.
        if (mAudioCodec == null) {
            return;
        }
        try {
            //从输入缓冲区队列返回一个索引，不等待
            int bufferIndex = mAudioCodec.dequeueInputBuffer(TIMEOUT_USEC);
            if (bufferIndex < 0) {
                mTimeoutBufferCount++;
                // The codec is flushed on the 51st miss in a row, and the counter is reset both
                // after the flush and on any success. Each missed chunk is lost.
                if (mTimeoutBufferCount > 50) {
                    mAudioCodec.flush();
                    mTimeoutBufferCount = 0;
                    BSSGLog.i(TAG, "call audio flush");
                }
                return;
            }
            mTimeoutBufferCount = 0;
            //构建输入缓存数组
            ByteBuffer buffer = mAudioCodec.getInputBuffer(bufferIndex);
            if (buffer == null) {
                return;
            }
            //清空缓存区
            buffer.clear();
            //定义需要被执行编码的数据长度
            buffer.limit(data.length);
            //将需要编码的数据拷贝到这块缓冲区
            buffer.put(data);
            //将编码缓冲区压入
            mAudioCodec.queueInputBuffer(
                    bufferIndex, 0, size,
                    getAudioPTSUs(), 0);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回当前视频时间戳（微秒）
     */
    private long getVideoPTSUs() {
        // Wall-clock microseconds from System.nanoTime(), shared with the audio side.
        long videoPTS = System.nanoTime() / 1000L;
        // presentationTimeUs should be monotonic
        // otherwise muxer fail to write
        if (videoPTS < mVideoPrevOutputPTSUs)
            videoPTS = (mVideoPrevOutputPTSUs - videoPTS)
                    + videoPTS;
        return videoPTS;
    }

    /**
     * 返回当前音频时间戳（微秒）
     */
    private long getAudioPTSUs() {
        // Same clamp as the video version, but against the last audio output timestamp.
        long result = System.nanoTime() / 1000L;
        // presentationTimeUs should be monotonic
        // otherwise muxer fail to write
        if (result < mAudioPrevOutputPTSUs)
            result = (mAudioPrevOutputPTSUs - result)
                    + result;
        return result;
    }


    /**
     * 开始
     */
    public void start() {
        // The whole call runs on the caller's thread; after the first segment starts, the rollover
        // and final teardown run on the watcher task.
        try {
            //编码生成的文件列表
            ArrayList<File> recordFiles = new ArrayList<>();
            //录制的file
            File recordFile = new File(BSSGDirUtil.getScreenRecordsDir(mService),
                    BSSGDirUtil.createVideoName());
            // The file is created empty before the muxer opens it, and it is deleted again if
            // preparation fails.
            if (!recordFile.exists()) {
                recordFile.createNewFile();
            }
            //准备视频录制
            AtomicBoolean prepare = new AtomicBoolean(prepareVideoRecord(recordFiles, recordFile));
            if (!prepare.get()) {
                recordFile.delete();
                // A projection failure asks for permission again and, if granted, restarts start()
                // from the beginning; any other failure shows the error UI.
                if (needRequestPermission) {
                    BSSGScreenRecordUtil.forcePrepare(unused -> {
                        if (unused) {
                            this.start();
                        }
                    });
                } else {
                    onError();
                }
                return;
            }
            //标记录制中
            mIsRecordingVideo.set(true);
            //开始
            doStart();
            if (mVideoRecordListener != null) {
                BSSGUtil.runOnUiThread(() -> mVideoRecordListener.onRecordStart());
            }

            //当前录制时间
            AtomicLong startTime = new AtomicLong(System.nanoTime());

            // The watcher task runs for the whole recording; it owns rollover and the final
            // teardown, and stopRecord() reaches it only through the flag.
            BSSGUtil.commonExecutors.execute(() -> {
                try {
                    // The trigger gets the file name up to its first dot. A name without a dot
                    // would make substring throw, which lands in the catch below.
                    BSSGCoreService.onVideoRecordTrigger(recordFile.getName().substring(0, recordFile.getName().indexOf(".")));
                    //循环更新录制时长，直到停止被调用
                    while (mIsRecordingVideo.get()) {
                        mCurrentPosition.set(System.nanoTime() - startTime.get());
                        //如果录制超过了60秒
                        if (MAX_VIDEO_DURATION - mCurrentPosition.get() <= 0) {
                            //先停掉
                            stop();
                            //新开始一个录制文件
                            File nextRecordFile = new File(BSSGDirUtil.getScreenRecordsDir(mService),
                                    BSSGDirUtil.createVideoName());
                            if (!nextRecordFile.exists()) {
                                nextRecordFile.createNewFile();
                            }
                            prepare.set(prepareVideoRecord(recordFiles, nextRecordFile));
                            if (!prepare.get()) {
                                onError();
                                return;
                            }
                            doStart();
                            startTime.set(System.nanoTime());
                            BSSGCoreService.onVideoRecordTrigger(nextRecordFile.getName().substring(0, nextRecordFile.getName().indexOf(".")));
                        }
                        // The display adds every finished segment as a full 60 s. For example, 12
                        // s into the third segment shows 12 s + 2 * 60 s = 132 s.
                        currentRecordTime.postValue(BSSGUtil.formatNanoSeconds(mCurrentPosition.get() + (recordFiles.size() - 1) * MAX_VIDEO_DURATION));
                    }
                    // Reached after stopRecord(). The last segment is torn down, and its muxer
                    // finalised, before exportScreenshot reads frames from the files.
                    stop();
                    exportScreenshot();
                    // Each recording hands on only its own screenshots.
                    ArrayList<File> recordScreenshots = new ArrayList<>(screenshotFiles);
                    screenshotFiles.clear();
                    mPreScreenshotList.clear();
                    if (mVideoRecordListener != null) {
                        BSSGUtil.runOnUiThread(() -> mVideoRecordListener.onRecordStop(recordFiles, recordScreenshots));
                    }
                } catch (Exception e) {
                    BSSGLog.e(TAG, "start record failed, cause=", e);
                    onError();
                }
            });
        } catch (Exception e) {
            BSSGLog.e(TAG, "start record failed, cause=", e);
            onError();
        }
    }

    /**
     * 停止
     */
    private void stop() {
        // cancel(true) interrupts the encode thread, which sees it at one of its isInterrupted
        // checks.
        if (mVideoEncodeTask != null) {
            BSSGLog.i(TAG, "stop video encode");
            mVideoEncodeTask.cancel(true);
            mVideoEncodeTask = null;
        }

        if (mAudioEncodeTask != null) {
            BSSGLog.i(TAG, "stop audio encode");
            mAudioEncodeTask.cancel(true);
            mAudioEncodeTask = null;
        }

        // Waits until both encode threads have left their loops.
        synchronized (mVideoEncodeLock) {
        }
        synchronized (mAudioEncodeLock) {
        }

        //停止录制音频
        stopAudioRecord();

        //停止录屏
        stopScreenRecord();

        //停止写入
        stopMediaMuxer();

        //停止媒体投影
        stopMediaProjection();

        //释放虚拟显示器
        releaseDisplay();

        //释放编码器输入Surface
        if (mInputSurface != null) {
            // Released only after the display that renders into it has been released.
            mInputSurface.release();
            mInputSurface = null;
        }

        //变更标记
        isMuxerInitialized.set(false);

        //释放
        mMediaMuxer = null;
        mAudioRecorder = null;
        mVideoCodec = null;
        mAudioCodec = null;
        mAudioBuffer = null;
        mVideoBuffer = null;
        mMediaProjection = null;
        // Timestamps and track indices are reset so the next segment's loops clamp against fresh
        // values and wait until both new tracks are added before starting the new muxer.
        mVideoPrevOutputPTSUs = 0;
        mAudioPrevOutputPTSUs = 0;
        mVideoTrackIndex = -1;
        mAudioTrackIndex = -1;
        mTimeoutBufferCount = 0;
    }

    /**
     * 结束混合器
     */
    private void stopMediaMuxer() {
        // The finally block releases the muxer even when stop() throws, which MediaMuxer does if
        // it was never started, for example when a segment ended before both tracks existed.
        try {
            if (mMediaMuxer != null) {
                try {
                    mMediaMuxer.stop();
                } finally {
                    mMediaMuxer.release();
                    mMediaMuxer = null;
                }
            }
        } catch (Exception e) {
            BSSGLog.e(TAG, "stop media muxer failed,cause=", e);
        }
    }

    /**
     * 结束投影
     */
    private void stopMediaProjection() {
        // Stopping the projection ends capture for the display and the AudioPlaybackCapture that
        // were built on it.
        try {
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        } catch (Exception e) {
            BSSGLog.e(TAG, "stop media projection failed,cause=", e);
        }

    }


    /**
     * 结束显示
     */
    private void releaseDisplay() {
        try {
            if (mDisplay != null) {
                mDisplay.release();
                mDisplay = null;
            }
        } catch (Exception e) {
            BSSGLog.e(TAG, "release display failed,cause=", e);
        }
    }

    /**
     * 停止屏幕录制
     */
    private void stopScreenRecord() {
        // The codec object is released here, but the field is cleared only at the end of stop().
        try {
            //先停止录屏
            if (mVideoCodec != null) {
                mVideoCodec.stop();
                mVideoCodec.release();
            }
        } catch (Exception e) {
            BSSGLog.e(TAG, "stop video codec failed,cause=", e);
        }
    }

    /**
     * 停止音频录制
     */
    private void stopAudioRecord() {
        // The recorder and the audio codec each have their own try block, so a failure stopping
        // one does not skip releasing the other.
        try {
            //释放音频录制
            if (mAudioRecorder != null) {
                mAudioRecorder.stop();
                mAudioRecorder.release();
            }

        } catch (Exception e) {
            BSSGLog.e(TAG, "stop audio recorder failed,cause=", e);
        }

        try {
            //释放音频编码器
            if (mAudioCodec != null) {
                mAudioCodec.stop();
                mAudioCodec.release();
            }
        } catch (Exception e) {
            BSSGLog.e(TAG, "stop audio codec failed,cause=", e);
        }
    }

    /**
     * 录制出错回调
     */
    private void onError() {
        // A toast is shown, and three UI-thread posts hide the loading view, remove the recording
        // float view and show the main float view again.
        BSSGUtil.showToast(R.string.bssg_get_video_record_failed);
        BSSGUtil.runOnUiThread(() -> BSSGCoreService.getFloatViewManager().hideLoading());
        BSSGUtil.runOnUiThread(() -> BSSGCoreService.getFloatViewManager().hideFloatView(BSSGVideoRecordView.class.getName()));
        BSSGUtil.runOnUiThread(() -> BSSGCoreService.getFloatViewManager().showMainFloatView());
    }

    /**
     * 导出截图
     */
    private void exportScreenshot() {
        // Each placeholder gets the frame at its stored position in its stored video file, written
        // over the placeholder file. Only exports that report success are added to
        // screenshotFiles.
        for (BSSGFileScreenshot floatVideoScreenshot : mPreScreenshotList) {
            final Bitmap videoFrame = BSSGUtil.getVideoFrame(floatVideoScreenshot.getVideoFile(), floatVideoScreenshot.getPosition());
            if (BSSGUtil.exportBitmapToUri(videoFrame, Uri.fromFile(floatVideoScreenshot.getScreenshotFile()))) {
                screenshotFiles.add(floatVideoScreenshot.getScreenshotFile());
            }
        }
    }

    /**
     * 手动停止
     */
    public void stopRecord() {
        // Only clears the flag. The encode loops and the watcher notice it and finish on their own
        // threads, so teardown and the onRecordStop callback happen later.
        mIsRecordingVideo.set(false);
    }


    /**
     * A call made while another capture is in progress returns without invoking its callback.
     */
    public void getScreenShot(IBSSGCallback<File> callback) {
        if (mIsGettingScreenshot.get()) {
            return;
        }
        BSSGScreenRecordUtil.checkPermissionAndDo(unused -> {
            //视频帧图像读取器
            ImageReader imageReader = null;
            boolean delayedTaskPosted = false;
            try {
                mIsGettingScreenshot.set(true);
                // While recording, a 10x10 placeholder is saved and returned at once, and its
                // entry records where in the video it was taken. After recording stops,
                // exportScreenshot replaces it with the real frame. No entry is added when there
                // is no callback or the save fails.
                if (mIsRecordingVideo.get() && mCurrentVideoFile != null) {
                    //录制中先保存占位图，录制结束后再从视频帧导出截图
                    Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.RGB_565);
                    File screenShot = BSSGUtil.saveScreenshot(bitmap);
                    if (callback != null && screenShot != null) {
                        mPreScreenshotList.add(new BSSGFileScreenshot(mCurrentVideoFile, screenShot, mCurrentPosition.get()));
                        notifyScreenShot(callback, screenShot);
                    }
                    return;
                }
                //获取屏幕宽度
                int width = BSSGUtil.getScreenWidth();
                //获取屏幕高度
                int height = BSSGUtil.getScreenHeight();
                if (width == 0 || height == 0) {
                    return;
                }
                //录制的dpi
                int dpi = mService.getResources().getDisplayMetrics().densityDpi;
                // RGBA_8888 at full size, with room for two images so acquireLatestImage can skip
                // to the newest frame.
                imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                // Stops any projection left by an earlier screenshot or segment; a null field
                // throws here, and that is swallowed too.
                try {
                    //先停掉旧的监听
                    mMediaProjection.stop();
                } catch (Exception e) {
                }

                try {
                    //创建新的监听
                    mMediaProjection = BSSGScreenRecordUtil.createMediaProjection(mService);
                } catch (Throwable e) {
                    // If permission is granted, the whole call is retried; otherwise the callback
                    // gets null. The finally block below clears the in-progress flag first, so the
                    // retry is not blocked.
                    BSSGScreenRecordUtil.forcePrepare(permission -> {
                        if (permission) {
                            getScreenShot(callback);
                        } else {
                            notifyScreenShot(callback, null);
                        }
                    });
                    return;
                }

                //注册回调
                mMediaProjection.registerCallback(new MediaProjection.Callback() {
                    @Override
                    public void onStop() {
                        super.onStop();
                    }
                }, new Handler(Looper.getMainLooper()));
                //创建虚拟显示器
                mDisplay = mMediaProjection.createVirtualDisplay("screen-mirror", width, height, dpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        imageReader.getSurface(), null, null);
                // Local copies let the delayed task release the exact reader and display it was
                // created with, whatever mDisplay holds later.
                ImageReader reader = imageReader;
                VirtualDisplay display = mDisplay;
                // The 300 ms delay gives the mirror time to deliver a frame; if none has arrived
                // yet, the callback gets null.
                BSSGUtil.postDelay(() -> {
                    try {
                        Image image = reader.acquireLatestImage();
                        if (image != null) {
                            Image.Plane[] planes = image.getPlanes();
                            ByteBuffer buffer = planes[0].getBuffer();
                            int pixelStride = planes[0].getPixelStride();
                            int rowStride = planes[0].getRowStride();
                            // Rows can be wider than the image. For example, width 1080 with
                            // pixelStride 4 and rowStride 4352 gives 32 bytes of padding, so
                            // realWidth is 1080 + 8 = 1088. The copy at 1088 px is then cropped
                            // back to 1080.
                            int rowPadding = rowStride - pixelStride * width;
                            int realWidth = width + rowPadding / pixelStride;
                            Bitmap bitmap = Bitmap.createBitmap(realWidth, height, Bitmap.Config.ARGB_8888);
                            bitmap.copyPixelsFromBuffer(buffer);
                            // The image is closed right after its pixels are copied, before the
                            // crop and the file save.
                            image.close();
                            Bitmap realBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                            if (callback != null) {
                                File file = BSSGUtil.saveScreenshot(realBitmap);
                                notifyScreenShot(callback, file);
                            }
                            bitmap.recycle();
                            mDisplay.release();
                        } else {
                            notifyScreenShot(callback, null);
                        }
                    } catch (Exception e) {
                        BSSGLog.e(TAG, "get screenshot failed,cause=", e);
                        notifyScreenShot(callback, null);
                    } finally {
                        // The display and the reader are released on every path, including when
                        // no image was available.
                        if (display != null) {
                            display.release();
                        }
                        // The in-progress flag is cleared only here, after the capture finishes,
                        // whether it succeeded or not.
                        reader.close();
                        mIsGettingScreenshot.set(false);
                    }
                }, 300L);
                // Tells the outer finally block that the delayed task now owns clearing the
                // in-progress flag.
                delayedTaskPosted = true;
            } catch (Exception e) {
                BSSGLog.e(TAG, "get screenshot failed,cause=", e);
                // On any failure before the task is posted, the reader, display and projection
                // made so far are released and the callback gets null.
                if (imageReader != null) {
                    imageReader.close();
                }
                if (mDisplay != null) {
                    mDisplay.release();
                    mDisplay = null;
                }
                if (mMediaProjection != null) {
                    mMediaProjection.stop();
                    mMediaProjection = null;
                }
                notifyScreenShot(callback, null);
            } finally {
                if (!delayedTaskPosted) {
                    mIsGettingScreenshot.set(false);
                }
            }
        });
    }

    /**
     * The callback always runs on the UI thread; a null file means the capture failed.
     */
    private void notifyScreenShot(IBSSGCallback<File> callback, File file) {
        if (callback != null) {
            BSSGUtil.runOnUiThread(() -> {
                callback.onCallback(file);
            });
        }
    }

}
