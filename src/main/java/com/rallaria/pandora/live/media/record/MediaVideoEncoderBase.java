/*
 * Configures a surface-input MediaCodec video encoder and feeds its parameters to the FLVMuxer
 * singleton. prepareSurfaceEncoder walks a preferred MIME list, asks selectVideoCodec and
 * selectColorFormat for the first encoder offering a surface color format, builds the MediaFormat,
 * and returns the codec's input surface. Once the encoder reports its output format,
 * setFLVParameters pulls the codec-config bytes from it and passes them to the muxer as one
 * SPS+PPS block or as separate VPS, SPS and PPS arrays. ENABLE_HEVC (the request) and USE_HEVC
 * (the outcome) are static, so every instance shares them.
 */
package com.rallaria.pandora.live.media.record;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.rallaria.pandora.live.cache.UserSettings;
import com.rallaria.pandora.live.util.log.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class MediaVideoEncoderBase  extends MediaEncoder{
	private static final boolean DEBUG = false;
	private static final String TAG = "PSR VideoEncoderBase";
	protected static boolean ENABLE_HEVC = false;
	protected static boolean USE_HEVC = false;
	// parameters for recording
	private static final float BPP = 0.25f;
	/**
	 * Only the surface color format is accepted, so a codec qualifies only if it can take input
	 * from a Surface.
	 */
	protected static int[] recognizedFormats = {
			MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
	};

	protected final int mWidth;
	protected final int mHeight;
	protected final int mBitRate;

	public MediaVideoEncoderBase(MediaMuxerWrapper parent, MediaEncoderListener listener,  int width, int height, int bitRate){
		super(parent, listener);
		mWidth = width;
		mHeight = height;
		mBitRate = bitRate;
	}

	protected Surface prepareSurfaceEncoder(final String[] mimeTypes, int iFPS)
			throws IOException, IllegalArgumentException {
		// Clears end-of-stream and muxer flags so a reused instance starts clean.
		mIsEOS = false;  mMuxerStarted = false;

		MediaCodecInfo videoCodecInfo = null;
		String mime = "";
		for(String mt :mimeTypes){
			mime = mt;
			videoCodecInfo = selectVideoCodec(mime);
			if (videoCodecInfo != null) {
				// Records which type won so setFLVParameters and the muxer pick the matching
				// codec-config layout.
				USE_HEVC = mime == MediaFormat.MIMETYPE_VIDEO_HEVC;
				FLVMuxer.getInstance().setEnableHEVC(USE_HEVC);
				break;
			}
		}

		// Reached only when no MIME type in the list has an encoder with a surface color format.
		if (videoCodecInfo == null) {
			// this should not happen
			throw new IllegalArgumentException("Unable to find an appropriate codec for " + mimeTypes);
		}
		LogUtil.i(TAG,  "selected codec: " + mime);
		int colorFormat  = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
		// A stored user setting overrides the caller's frame rate; iFPS is the default.
		int iFrameRate = (UserSettings.getInt(100025,iFPS));
		final MediaFormat format = MediaFormat.createVideoFormat(mime, mWidth, mHeight);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, iFrameRate);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			format.setFloat(MediaFormat.KEY_MAX_FPS_TO_ENCODER, iFrameRate);
		}
		// Requests a key frame every 2 seconds.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
		format.setInteger(MediaFormat.KEY_BITRATE_MODE,MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);

		final int baseProfile = MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime)
				? MediaCodecInfo.CodecProfileLevel.HEVCProfileMain : MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
		format.setInteger(MediaFormat.KEY_PROFILE, baseProfile);
		// Picks the highest level the codec lists for the chosen profile; if none is listed,
		// KEY_LEVEL is left unset and the codec chooses.
		int baseLevel = 0;
		for (MediaCodecInfo.CodecProfileLevel pl : videoCodecInfo.getCapabilitiesForType(mime).profileLevels) {
			if (pl.profile == baseProfile && pl.level > baseLevel) {
				baseLevel = pl.level;
			}
		}
		if (baseLevel > 0) {
			format.setInteger(MediaFormat.KEY_LEVEL, baseLevel);
		}

		mMediaCodec= MediaCodec.createEncoderByType(mime);
		// On Android O and later, when setting 100024 is on (default true), CQ mode replaces VBR
		// if supported, and the first AVC High profile entry the codec lists replaces the profile
		// and level set above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if(UserSettings.getBoolean(100024,true)) {
				MediaCodecInfo.CodecCapabilities cbrCapabilities = mMediaCodec.getCodecInfo().getCapabilitiesForType(mime);
				if (cbrCapabilities.getEncoderCapabilities().isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)) {
					format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
				}
				for (MediaCodecInfo.CodecProfileLevel profileLevel : cbrCapabilities.profileLevels) {
					if (profileLevel.profile == MediaCodecInfo.CodecProfileLevel.AVCProfileHigh) {
						format.setInteger(MediaFormat.KEY_LEVEL, profileLevel.level);
						format.setInteger(MediaFormat.KEY_PROFILE, profileLevel.profile);
						break;
					}
				}
			}
		}
		LogUtil.i(TAG, "format: " + format);
		// No output surface and no crypto; the input surface can only be created after configure
		// and before start, which is why it is requested last.
		mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		FLVMuxer.getInstance().setVideoParam(mWidth, mHeight, iFPS, mBitRate);
		return  mMediaCodec.createInputSurface();
	}

	/**
	 * Bits per pixel times frames times pixels: for 1280x720 at 30 fps, 0.25*30*1280*720 =
	 * 6,912,000 bits per second, logged as about 6.59 Mbps.
	 */
	protected int calcBitRate(int iFPS) {
		final int bitrate = (int) (BPP * iFPS * mWidth * mHeight);
		LogUtil.i(TAG, String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));
		return bitrate;
	}

	/**
	 * Scans encoders in list order and returns the first whose supported types match the MIME type
	 * case-insensitively and which offers a recognized color format; returns null if none does.
	 */
	protected static final MediaCodecInfo selectVideoCodec(final String mimeType) {
		final int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
			if (!codecInfo.isEncoder()) {
				continue;
			}
			// select first codec that match a specific MIME type and color format
			final String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					final int format = selectColorFormat(codecInfo, mimeType);
					if (format > 0) {
						return codecInfo;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first color format in the codec's list that isRecognizedVideoFormat accepts, or
	 * 0 after logging an error when none is.
	 */
	protected static final int selectColorFormat(final MediaCodecInfo codecInfo, final String mimeType) {
		int result = 0;
		final MediaCodecInfo.CodecCapabilities caps;
		try {
			// The capabilities query runs at maximum thread priority; the finally block sets the
			// thread to normal priority afterwards, even if the query throws.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			caps = codecInfo.getCapabilitiesForType(mimeType);
		} finally {
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
		}
		int colorFormat;
		for (int i = 0; i < caps.colorFormats.length; i++) {
			colorFormat= caps.colorFormats[i];
			if (isRecognizedVideoFormat(colorFormat)) {
				if (result == 0)
					result = colorFormat;
				break;
			}
		}
		if (result == 0)
			LogUtil.e(TAG,  "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
		return result;
	}

	protected static final boolean isRecognizedVideoFormat(final int colorFormat) {
		final int n = recognizedFormats != null ? recognizedFormats.length : 0;
		for (int i = 0; i < n; i++) {
			if (recognizedFormats[i] == colorFormat) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void signalEndOfInputStream() {
		// Below API 18 the codec has no such call, yet mIsEOS is still set so the drain loop can
		// stop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			mMediaCodec.signalEndOfInputStream();
		mIsEOS = true;
	}

	/**
	 * Concatenates the whole csd-0 buffer (SPS) and csd-1 buffer (PPS) into one array, SPS first.
	 */
	public byte[] getSPSPPSBuffer(MediaFormat mediaFormat) {

		ByteBuffer sps = mediaFormat.getByteBuffer("csd-0");
		ByteBuffer pps = mediaFormat.getByteBuffer("csd-1");
		Log.d(TAG, "SPS size:" + sps.capacity() + " PPS:" + pps.capacity());

		byte[] spspps = new byte[sps.capacity() + pps.capacity()];
		System.arraycopy(sps.array(), 0, spspps, 0, sps.capacity());
		System.arraycopy(pps.array(), 0, spspps, sps.capacity(), pps.capacity());
		return spspps;
	}

	/**
	 * HEVC puts VPS, SPS and PPS into csd-0, each after a 00 00 00 01 start code. cnt counts
	 * consecutive zero bytes, so a 01 after exactly three zeros marks a start code. Example: for
	 * 00 00 00 01 A B 00 00 00 01 C 00 00 00 01 D E, the VPS is indices 4..5 (A B), the SPS is
	 * index 10 (C), and the PPS runs from index 15 to the end (D E).
	 */
	public byte[][] getVPSSPSPPSBuffer(MediaFormat mediaFormat) {
		ByteBuffer buffer = mediaFormat.getByteBuffer("csd-0");
		Log.d(TAG, "VPSSPSPPS size:" + buffer.capacity());
		byte[]  stream = buffer.array();
		int cnt = 0;
		int vpsStart = -1;
		int spsStart = -1;
		int ppsStart = -1;
		int vpsEnd = -1;
		int spsEnd = -1;

		for (int i=0; i<stream.length; ++i) {

			if ((cnt == 3) && (stream[i] == (byte)0x01)) {
				if (vpsStart == -1) {
					vpsStart = i + 1;  //00 00 00 01 to find vps, sps, pps
				}
				else if (spsStart == -1) {
					// The NAL unit ends four bytes before this 01, just ahead of the three zeros
					// and the 01 itself.
					vpsEnd = i - 4;
					spsStart = i + 1;
				}
				else {
					spsEnd = i - 4;
					ppsStart = i + 1;
				}
			}
			cnt = (stream[i] == (byte)0x00) ? cnt + 1 : 0;
		}
		int vpsLength = vpsEnd - vpsStart + 1;
		byte[] vpsCopy = new byte[vpsLength];
		int spsLength = spsEnd - spsStart + 1;
		byte[] spsCopy = new byte[spsLength];
		// The PPS has no following start code, so it runs to the end of the stream.
		int ppsLength = stream.length - ppsStart;
		byte[] ppsCopy = new byte[ppsLength];
		for (int i=0; i<stream.length; i++) {
			if (i >= vpsStart && i <= vpsEnd) {
				vpsCopy[i - vpsStart] = stream[i];
			}
			else if (i >= spsStart && i <= spsEnd) {
				spsCopy[i - spsStart] = stream[i];
			}
			else if (i >= ppsStart) {
				ppsCopy[i - ppsStart] = stream[i];
			}
		}

		byte[][] VPSSPSPPSbuffer = {vpsCopy, spsCopy, ppsCopy};
		return VPSSPSPPSbuffer;
	}

	public void setFLVParameters(MediaFormat newFormat) {
		if (this.isUseHevc()){
			byte[][] buffer = getVPSSPSPPSBuffer(newFormat);
			FLVMuxer.getInstance().setVideoVPSSPSPPS(buffer[0], buffer[1], buffer[2]);
		} else {
			byte[] buffer = getSPSPPSBuffer(newFormat);
			FLVMuxer.getInstance().setVideoSPSPPS(buffer);
		}
	}

	public static boolean isUseHevc() {
		return USE_HEVC;
	}

	public static boolean getEnableHEVC() {
		return ENABLE_HEVC;
	}

	public static void setEnableHEVC(boolean value) {
		ENABLE_HEVC = value;
	}
}
