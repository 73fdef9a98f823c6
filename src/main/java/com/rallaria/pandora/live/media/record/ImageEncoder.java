/*
 * Runs a looper thread that feeds captured frames to an ImageRender drawing into the encoder's
 * surface, then tells the MediaScreenEncoder a frame is coming. Frames arrive either through the
 * ImageReader surface from getImageSurface, whose listener runs on this thread, or through
 * postImage calls queued on mHandler. Reader frames with wide row padding are first packed by a
 * native copy. After StopEncoder quits the loop, run closes the reader and releases the renderer
 * on this same thread. postImage needs mHandler, which run creates and StopEncoder clears.
 */
package com.rallaria.pandora.live.media.record;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.rallaria.pandora.live.util.log.LogUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ImageEncoder extends Thread{
    public static final String TAG = "PGameLiveImageEncoder";
    private static final String LIB_NAME = "PGameLiveMisc";

    Looper mLooper;
    /**
     * Guards mHandler between StopEncoder and the postImage methods.
     */
    private final Object mSync = new Object();
    private int mTid = -1;
    private Handler mHandler;
    private ImageReader mImageReader;
    private Image mImage;
    private Surface mEncoderSurface;
    private MediaScreenEncoder mEncoder;
    private ByteBuffer mImageResize;
    private ImageRender mRender;
    /**
     * Stride details are logged for the first reader frame only.
     */
    private boolean mShowLog = true;
    private int mPriority = Process.THREAD_PRIORITY_DEFAULT;
    private int mWidth = 0;
    private int mHeight = 0;

    static {
        try {
            System.loadLibrary(LIB_NAME);
        }
        catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public ImageEncoder(String name, MediaScreenEncoder encoder, int width, int height, Surface encoderSurface, int format){
        super(name);

        mEncoder = encoder;
        mWidth = width;
        mHeight = height;
        mEncoderSurface = encoderSurface;

        // Holds at most one image, so each acquired frame must be closed before the next can be
        // acquired.
        mImageReader = ImageReader.newInstance(width, height, format, 1);
        // Four bytes per pixel with no padding, e.g. 720x1280 needs 3,686,400 bytes.
        mImageResize = ByteBuffer.allocateDirect(width * height * 4);
    }


    public void run(){
        mTid = Process.myTid();
        Looper.prepare();
        // Publishes the looper under this object's monitor and wakes getLooper callers waiting for
        // it.
        synchronized (this){
            mLooper = Looper.myLooper();
            mHandler = new Handler(mLooper);
            notifyAll();
        }
        Process.setThreadPriority(mPriority);

        // A null handler makes callbacks use the calling thread's looper, which is this thread's.
        mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);

        // Blocks until quitSafely; the cleanup below runs as the thread ends.
        Looper.loop();

        //RELEASE
        mImage = null;

        if(mImageReader != null){
            mImageReader.close();
            mImageReader = null;
        }

        // The renderer is created and released on this thread, since all its uses run here.
        if (mRender != null) {
            mRender.Release();
            mRender = null;
        }

        mTid = -1;

        LogUtil.e(TAG, "ImageEncoder thread exit=");
    }

    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener{
        public void onImageAvailable(ImageReader reader) {
            try {
                mImage = reader.acquireNextImage();
                if (mImage == null) return;
                Image.Plane[] planes = mImage.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // E.g. width 720, pixelStride 4, rowStride 3072: rowSize 2880 and rowPadding 192,
                // which takes the copy path; rowStride 2944 gives padding 64.
                int rowPadding = rowStride - pixelStride * mWidth;
                int rowSize = pixelStride * mWidth;

                if (mShowLog) {
                    LogUtil.i(TAG, "current thread=" + Thread.currentThread().getId() + " thread name = " + Thread.currentThread().getName() +
                            " OnImageAvailableListener  width=  " + mWidth +  " height=" + mHeight + " pixelStride=" + pixelStride + " rowStride=" + rowStride +
                            " rowPadding=" + rowPadding + " bufferSize=" + buffer.position() + " buffer is=" + buffer.isDirect());
                    mShowLog = false;
                }

                // Small padding is uploaded as-is, while larger padding is stripped to keep the
                // texture at the real width.
                if(rowPadding > 128) {

                    if (mRender == null) {
                        LogUtil.i(TAG, "new resize mImageRender surface=" + mEncoderSurface);
                        mRender = new ImageRender(mWidth, mHeight, mEncoderSurface);
                    }
                    ((Buffer) buffer).rewind();
                    ((Buffer) mImageResize).clear();
                    // strip the row padding into a tightly packed buffer
                    nativeBytebufferCopy(buffer, mImageResize, mWidth, mHeight, rowSize, rowStride);
                    ((Buffer) mImageResize).position(0);
                    ((Buffer) mImageResize).limit(rowSize * mHeight);

                    if (mRender != null) {
                        mRender.UpdateTextures(mImageResize);
                    }
                }else {

                    if (mRender == null) {
                        LogUtil.i(TAG, "new mImageRender surface=" + mEncoderSurface);
                        // The texture width includes padding pixels, e.g. padding 64 at
                        // pixelStride 4 gives 720 + 16 = 736.
                        mRender = new ImageRender(mWidth + rowPadding / pixelStride, mHeight, mEncoderSurface);
                    }

                    if (mRender != null) {
                        mRender.UpdateTextures(buffer);
                    }
                }

                mEncoder.frameAvailableSoon();
                // Closing frees the reader's single slot for the next frame.
                mImage.close();

            } catch (Exception e) {
                e.printStackTrace();
                // Closing on failure lets the reader keep delivering frames.
                if (mImage != null) {
                    mImage.close();
                }
            }
        }
    }

    public Surface getImageSurface(){
        return mImageReader.getSurface();
    }

    public Looper getLooper(){
        // Returns null if the thread was never started or has already ended.
        if(!isAlive()){
            return null;
        }

        // If the thread has been started, wait until the looper has been created.
        synchronized (this) {
            while (isAlive() && mLooper == null) {
                try {
                    // Interrupts are ignored and the wait simply resumes.
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return mLooper;
    }

    /*
    * 使线程退出
    * */
    public boolean StopEncoder(){
        synchronized (mSync){
            // Cleared under mSync so a postImage that runs afterwards cannot reach the old
            // handler.
            mHandler = null;
        }

        Looper looper = getLooper();
        if(looper != null){
            // quitSafely still runs messages already due, so queued frames posted earlier can
            // complete.
            looper.quitSafely();
            return true;
        }
        return false;
    }
    public void postImage(final ByteBuffer buffer, final int width, final int height){
        synchronized (mSync){
            // The buffer is read when the task runs on this thread, not when posted.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Width and height only size the renderer on first use; later calls with
                        // other sizes reuse it.
                        if (mRender == null) {
                            LogUtil.i(TAG, "new mImageRender surface=" + mEncoderSurface);
                            mRender = new ImageRender(width, height, mEncoderSurface);
                        }

                        if (mRender != null) {
                            mRender.UpdateTextures(buffer);
                        }
                        mEncoder.frameAvailableSoon();
                    }catch (Exception e){
                        // A failure only logs and drops this frame.
                        LogUtil.e(TAG, e.getMessage());
                    }
                }
            });
            return ;
        }
    }

    public void postImage(final Bitmap bmp, final int width, final int height, final int format){
        synchronized (mSync){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mRender == null) {
                            LogUtil.i(TAG, "new mImageRender surface=" + mEncoderSurface);
                            mRender = new ImageRender(width, height, mEncoderSurface);
                        }

                        if (mRender != null) {
                            // The format is passed through to the renderer along with the bitmap.
                            mRender.UpdateTextures(bmp, format);
                        }
                        mEncoder.frameAvailableSoon();
                    }catch (Exception e){
                        LogUtil.e(TAG, e.getMessage());
                    }
                }
            });
            return ;
        }
    }

    public native void nativeBytebufferCopy(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int width, int height, int stride, int inRowStride);
}
