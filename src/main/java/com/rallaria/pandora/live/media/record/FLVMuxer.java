/*
 * Wraps a native FLV muxer loaded from a shared library, with each public method forwarding to a
 * native method behind the mIsStartNative gate. Init registers a RecordCallback that routes native
 * status codes. Status 2 clears mIsCreate, bitrate and key-frame requests go to the OnLiveParam
 * callback, and all other codes go to OnLiveStatus, the latter three only while mIsClose is false.
 * Create, writeSample and the background close share mNativeLock. Close marks the muxer closed and
 * runs NativeClose on a new thread, Create waits until every such close has finished, and
 * writeSample writes only while a created file is marked open.
 */
package com.rallaria.pandora.live.media.record;

import android.util.Log;

import com.rallaria.pandora.live.OnLiveParam;
import com.rallaria.pandora.live.OnLiveStatus;
import com.rallaria.pandora.live.sdk.RecordCallback;
import com.rallaria.pandora.live.util.log.LogUtil;

import java.nio.ByteBuffer;

public class FLVMuxer {
    /**
     * Shared instance returned by getInstance, built eagerly when the class is loaded.
     */
    static volatile FLVMuxer mFLVMuxer = new FLVMuxer();
    private static final String TAG = "FLVMuxer";
    private static final String LIB_NAME = "FLVMuxer";
    private final int ERROR_MULTI_SLICE = 2;
    private final int ERROR_NETWORK_BROKEN = 3;
    private final int ERROR_SET_VIDEO_BITRATE = 4;
    private final int ERROR_REQUEST_KEY_FRAME = 5;
    private OnLiveStatus mLiveCB;
    private RecordCallback mFlvCB;
    /**
     * Checked by every forwarding method except setEnableHEVC; when false they return false or do
     * nothing.
     */
    private boolean mIsStartNative = true;
    /**
     * True after NativeCreate succeeds; cleared by Close or by native status 2, and read by
     * writeSample under the lock.
     */
    private volatile boolean mIsCreate = false;
    /**
     * Set by Close and cleared by Init; while set, the callback forwards nothing to the listeners.
     */
    private volatile boolean mIsClose = false;
    private final Object mNativeLock = new Object();
    /**
     * Close threads started but not yet finished; guarded by mNativeLock, and Create waits for it
     * to reach zero.
     */
    private int mPendingCloses = 0;
    static {
        try {
            System.loadLibrary(LIB_NAME);
        }
        catch (UnsatisfiedLinkError e) {
            // A failed load is only logged, so the class still initializes and later native calls
            // throw UnsatisfiedLinkError.
            Log.e(TAG, e.getMessage(), e);
        }
    }
    public static FLVMuxer getInstance(){
        return mFLVMuxer;
    }

    public FLVMuxer(){

    }

    public boolean Init(OnLiveStatus callback, OnLiveParam paramCallback){
        if (mIsStartNative) {
            Log.d(TAG, "open native live");

            mFlvCB =  new RecordCallback(){
                /**
                 * handle error and warning forwardEvent
                 * @param statuscode
                 * @param param1
                 */
                @Override
                public void onStatus(int statuscode, int param1){
                    LogUtil.d(TAG, "flvmuxer onStatus statuscode=" + statuscode + "param1 =" + param1);
                    // Marks the file as no longer open, so later writeSample calls return false
                    // without entering native code.
                    if (statuscode == 2) {
                        mIsCreate = false;
                    } else if (statuscode == ERROR_SET_VIDEO_BITRATE) {
                        // Events after Close are dropped, so listeners of a closed session hear
                        // nothing more.
                        if( !mIsClose) {
                            paramCallback.onParam(statuscode, param1, 0); //设置码率
                        }
                    } else if (statuscode == ERROR_REQUEST_KEY_FRAME) {
                        if( !mIsClose) {
                            paramCallback.onParam(statuscode, param1, 0); //请求关键帧
                        }
                    } else {
                        if( !mIsClose) {
                            callback.onLiveResult(statuscode, param1, "FLVError");
                        }
                    }
                }

                @Override
                public void onVideoTime(long[][] timestamps, long[][] timestamp2s){

                }
            };

            mLiveCB = callback;
            // Reset before nativeInit so callbacks for the new session are forwarded again.
            mIsClose = false;
            return nativeInit(mFlvCB);
        }
        return false;
    }

    public void Create(String filename){
        if (mIsStartNative) {
            synchronized (mNativeLock) {
                // Loops because notifyAll wakes every waiter; it proceeds only when all
                // NativeClose calls queued by Close have completed.
                while (mPendingCloses > 0) {
                    try {
                        mNativeLock.wait();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and skips creation, leaving mIsCreate as it
                        // was.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                // Stored under the lock so a concurrent writeSample sees either the old or the new
                // state, never a half-created file.
                mIsCreate = NativeCreate(filename);
            }
        }
    }

    public boolean setVideoParam(int width, int height, int frameRate, int videoBitrate) {
        if (mIsStartNative) {
            Log.d(TAG, "setVideoParam: width:" + width
                    + " Height:" + height + " frameRate:" + frameRate
                    + " videoBitrate:" + videoBitrate);
            return SetVideoParam(width, height, frameRate, videoBitrate);
        }
        return false;
    }

    public boolean setAudioParam(int num_channels, int samplingrate, int bits_per_sample, int audiorecord_frame_size, int audiobitrate){
        if (mIsStartNative) {
            Log.d(TAG, "setAudioParam: channels:" + num_channels
                    + " sampleRate:" + samplingrate + " bitPerSample:" + bits_per_sample
                    + " audioFrameSize:" + audiorecord_frame_size + " audioBitrate:" + audiobitrate);
            return SetAudioParam(num_channels, samplingrate, bits_per_sample, audiorecord_frame_size, audiobitrate);
        }
        return false;
    }

    public boolean setVideoSPSPPS(byte[] pSPSPPS){
        if (mIsStartNative) {
            // Builds a log string of signed decimal bytes, e.g. {1, -2} becomes " 1 -2"; it is not
            // passed to native code.
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < pSPSPPS.length; ++i)
                buf.append(" " + pSPSPPS[i]);
            boolean isSucc = SetVideoSPSPPS(pSPSPPS);
            Log.d(TAG, "setVideoSPSPPS buf:" + buf.toString() + " isSucc:" + isSucc);
            return isSucc;
        }
        return false;
    }

    public boolean setVideoVPSSPSPPS(byte[] vps, byte[] sps, byte[] pps){
        if (mIsStartNative) {
            boolean isSucc = SetVideoVPSSPSPPS(vps, sps, pps);
            Log.d(TAG,"setVideoVPSSPSPPS buf isSucc:" + isSucc);
            return isSucc;
        }
        return false;
    }

    public boolean setAudioECS(byte[] pASCCS){
        if (mIsStartNative) {
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < pASCCS.length; ++i)
                buf.append(" " + pASCCS[i]);
            boolean isSucc = SetAudioECS(pASCCS);
            Log.d(TAG, "setAudioECS pBuf:" + buf.toString() + " isSucc:" + isSucc);
            return isSucc;
        }
        return false;
    }


    public boolean writeSample(int track, ByteBuffer byteBuf, int type, long firstVideoFrameTimeStamp, boolean bAVCCFormat){
        if (mIsStartNative) {
            // The lock keeps a write from overlapping NativeCreate or a running NativeClose.
            synchronized (mNativeLock) {
                if (mIsCreate){
                    return WriteSample(track, byteBuf, type, firstVideoFrameTimeStamp,
                            bAVCCFormat);
                }else {
                    return false;
                }
            }
        }
        return false;
    }

    public void setEnableHEVC(boolean isHevc) {
        SetEnableHEVC(isHevc);
    }

    public void Close(){
        if (mIsStartNative) {
            Log.d(TAG, "close native live");
            // Both flags drop before the lock is taken, so callbacks and new writes stop at once;
            // a write already holding the lock still finishes first.
            mIsClose = true;
            mIsCreate = false;
            synchronized (mNativeLock) {
                // Counted before the thread starts, so a Create called right after waits even if
                // the close thread has not run yet.
                mPendingCloses++;
            }
            // NativeClose runs on its own thread, so Close returns without waiting for it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mNativeLock) {
                        NativeClose();
                        mPendingCloses--;
                        // Wakes any Create blocked on pending closes.
                        mNativeLock.notifyAll();
                    }
                }
            }, "PGameLive_FLV_CLOSE").start();
        }
    }

    /**
     * Native entry points; the public wrappers above add the gate, logging and locking.
     */
    public native boolean nativeInit(RecordCallback pRecordCallback);
    public native boolean NativeCreate(String fileName);
    public native boolean SetVideoParam(int width, int height, int frameRate, int videoBitrate);
    public native boolean SetAudioParam(int channels, int sampleRate, int bitPerSample, int audioFrameSize, int audioBitrate);
    public native boolean SetVideoSPSPPS(byte[] pSPSPPS);
    public native boolean SetVideoVPSSPSPPS(byte[] vps, byte[] sps, byte[] pps);
    public native boolean SetAudioECS(byte[] pBuf);

    public native boolean WriteSample(int track, ByteBuffer byteBuf, int type, long ts, boolean bAVCCFormat);
    public native void NativeClose();
    public native boolean IsNetworkConnected();

    public native void SetEnableHEVC(boolean isHevc);
}
