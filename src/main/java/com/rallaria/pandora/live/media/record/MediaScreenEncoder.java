/*
 * Runs a screen video encoder whose frames arrive as byte buffers or bitmaps. prepare builds the
 * codec's input surface, starts an ImageEncoder thread that draws posted images onto that surface,
 * hands the encoder's image surface to the callback, and only then starts the codec. postImage and
 * stopRecording share mSync, so a posted frame either reaches a live ImageEncoder or is dropped
 * once it has been cleared.
 */
package com.rallaria.pandora.live.media.record;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.view.Surface;

import com.rallaria.pandora.live.OnObjCallback;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaScreenEncoder extends MediaVideoEncoderBase {
	private static final boolean DEBUG = false;
	private static final String TAG = "PSR MediaScreenEncoder";

	/**
	 * Static lock shared across instances; ScreenRecordManager.stopRecord waits on it for up to
	 * 100 ms.
	 */
	public static final Object	mSyncProjectReleaseLock = new Object();

	/**
	 * Order is the preference: prepareSurfaceEncoder takes the first type that has a usable
	 * encoder, so HEVC wins when present and AVC is the fallback.
	 */
	private static final String[] MIME_TYPE_HEVC = {MediaFormat.MIMETYPE_VIDEO_HEVC, MediaFormat.MIMETYPE_VIDEO_AVC};
	private static final String[] MIME_TYPE_FALLBACK = {MediaFormat.MIMETYPE_VIDEO_AVC};

	protected static final int FRAME_RATE = 30;
	private OnObjCallback mEncoderSurfaceCallback;
	private Surface 			mEncoderSurface;
	private ImageEncoder		mImageEncoder = null;
	public MediaScreenEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height, int density,  int  bitRate, OnObjCallback mEncoderSurfaceCallback) {
		super(muxer, listener, width, height, bitRate);
		this.mEncoderSurfaceCallback=mEncoderSurfaceCallback;
	}

	@Override
	void	prepare(int  orientation) throws IOException {
		mEncoderSurface = prepareSurfaceEncoder(ENABLE_HEVC ? MIME_TYPE_HEVC: MIME_TYPE_FALLBACK, FRAME_RATE);
		mImageEncoder = new ImageEncoder("PGImageEncoderThread", this, mWidth, mHeight, mEncoderSurface, orientation);
		mImageEncoder.start();
		// Frames are posted to the encoder's handler, which exists once its looper does.
		mImageEncoder.getLooper();
		// The callback receives the surface while the codec is configured but not yet started.
		mEncoderSurfaceCallback.onObjFinished("CMD_CB_CREATE_ENCODER_SURFACE",mImageEncoder.getImageSurface());
		// Capturing is flagged only after the codec starts; an exception earlier leaves
		// mIsCapturing false.
		mMediaCodec.start();
		mIsCapturing = true;
	}

	public void postImage(ByteBuffer data, int posX, int posY) {
		// A frame posted before prepare or after stopRecording finds mImageEncoder null and is
		// silently dropped.
		synchronized (mSync) {
			if (mImageEncoder != null) {
				mImageEncoder.postImage(data, posX, posY);
			}
		}
	}
	public void postImage(Bitmap data, int posX, int posY, int siteType) {
		synchronized (mSync) {
			if (mImageEncoder != null) {
				mImageEncoder.postImage(data, posX, posY, siteType);
			}
		}
	}

	@Override
	void stopRecording() {
		super.stopRecording();
		mIsCapturing = false;
		mEncoderSurface = null;
		// Clearing the encoder under mSync keeps a concurrent postImage from calling into it after
		// StopEncoder.
		synchronized (mSync) {
			if(mImageEncoder!=null){
				mImageEncoder.StopEncoder();
				mImageEncoder = null;
			}
		}
	}

}
