/*
 * Stand-in for the native FLV muxer (libFLVMuxer) behind FLVMuxer's natives, as a Robolectric
 * shadow. It writes what it is given as an FLV stream: the header, an onMetaData tag with the
 * video parameters, the codec's parameter sets as a sequence header, and each sample as a video
 * tag (Annex B start codes turned into 4-byte lengths). The stream goes to the named file, or, for
 * a URL such as rtmp://host:port/app/stream, over a plain TCP connection to host:port (no RTMP
 * handshake). A failed connection or write reports status 3 (network broken); closing reports
 * status 2. Natives not named here return their defaults.
 */
package com.rallaria.pandora.live.media.record;

import com.rallaria.pandora.live.sdk.RecordCallback;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FLVMuxer.class)
public class ShadowFLVMuxer {
    private static final int STATUS_STOPPED = 2;
    private static final int STATUS_NETWORK_BROKEN = 3;

    private RecordCallback mCallback;
    private OutputStream mOut;
    private Socket mSocket;
    private boolean mHevc;
    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    private int mBitrate;
    private byte[] mSequenceHeader;

    @Implementation
    protected boolean nativeInit(RecordCallback callback) {
        mCallback = callback;
        mSequenceHeader = null;
        return true;
    }

    @Implementation
    protected synchronized boolean NativeCreate(String fileName) {
        try {
            if (fileName.contains("://")) {
                URI uri = URI.create(fileName);
                mSocket = new Socket(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935);
                mOut = mSocket.getOutputStream();
            } else {
                mOut = new FileOutputStream(fileName);
            }
            mOut.write(new byte[] {'F', 'L', 'V', 1, 1, 0, 0, 0, 9, 0, 0, 0, 0});
            writeTag(18, 0, metaData());
            if (mSequenceHeader != null) {
                writeTag(9, 0, mSequenceHeader);
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            closeQuietly();
            if (fileName.contains("://")) {
                mCallback.onStatus(STATUS_NETWORK_BROKEN, 0);
            }
            return false;
        }
    }

    @Implementation
    protected boolean SetVideoParam(int width, int height, int frameRate, int videoBitrate) {
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mBitrate = videoBitrate;
        return true;
    }

    @Implementation
    protected void SetEnableHEVC(boolean isHevc) {
        mHevc = isHevc;
    }

    /** SPS and PPS, each with its start code, one after the other. */
    @Implementation
    protected synchronized boolean SetVideoSPSPPS(byte[] spsPps) {
        byte[] sps = null;
        byte[] pps = null;
        for (byte[] nal : nalUnits(spsPps, 0, spsPps.length)) {
            if ((nal[0] & 0x1f) == 7) {
                sps = nal;
            } else if ((nal[0] & 0x1f) == 8) {
                pps = nal;
            }
        }
        if (sps == null || pps == null || sps.length < 4) {
            return false;
        }
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(1);
        record.write(sps, 1, 3);
        record.write(0xff);
        record.write(0xe1);
        writeWithLength(record, sps);
        record.write(1);
        writeWithLength(record, pps);
        return setSequenceHeader(record.toByteArray());
    }

    /** VPS, SPS and PPS without start codes; the profile fields are taken from the SPS. */
    @Implementation
    protected synchronized boolean SetVideoVPSSPSPPS(byte[] vps, byte[] sps, byte[] pps) {
        if (sps.length < 15) {
            return false;
        }
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(1);
        record.write(sps, 3, 12);
        record.write(new byte[] {(byte) 0xf0, 0, (byte) 0xfc, (byte) 0xfd, (byte) 0xf8, (byte) 0xf8, 0, 0, 0x0f}, 0, 9);
        record.write(3);
        byte[][] arrays = {vps, sps, pps};
        int[] types = {32, 33, 34};
        for (int i = 0; i < 3; i++) {
            record.write(0x80 | types[i]);
            record.write(0);
            record.write(1);
            writeWithLength(record, arrays[i]);
        }
        return setSequenceHeader(record.toByteArray());
    }

    @Implementation
    protected synchronized boolean WriteSample(int track, ByteBuffer byteBuf, int type, long ts, boolean bAVCCFormat) {
        if (mOut == null) {
            return false;
        }
        ByteBuffer data = byteBuf.duplicate();
        byte[] sample = new byte[data.remaining()];
        data.get(sample);
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(((type == 1 ? 1 : 2) << 4) | codecId());
        tag.write(new byte[] {1, 0, 0, 0}, 0, 4);
        if (bAVCCFormat) {
            tag.write(sample, 0, sample.length);
        } else {
            for (byte[] nal : nalUnits(sample, 0, sample.length)) {
                writeInt(tag, nal.length, 4);
                tag.write(nal, 0, nal.length);
            }
        }
        return writeTag(9, ts, tag.toByteArray());
    }

    @Implementation
    protected synchronized void NativeClose() {
        closeQuietly();
        if (mCallback != null) {
            mCallback.onStatus(STATUS_STOPPED, 0);
        }
    }

    private int codecId() {
        return mHevc ? 12 : 7;
    }

    private boolean setSequenceHeader(byte[] record) {
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write((1 << 4) | codecId());
        tag.write(new byte[] {0, 0, 0, 0}, 0, 4);
        tag.write(record, 0, record.length);
        mSequenceHeader = tag.toByteArray();
        return mOut == null || writeTag(9, 0, mSequenceHeader);
    }

    private byte[] metaData() {
        ByteArrayOutputStream amf = new ByteArrayOutputStream();
        amf.write(2);
        writeString(amf, "onMetaData");
        amf.write(8);
        writeInt(amf, 5, 4);
        String[] keys = {"width", "height", "framerate", "videodatarate", "videocodecid"};
        double[] values = {mWidth, mHeight, mFrameRate, mBitrate / 1000.0, codecId()};
        for (int i = 0; i < keys.length; i++) {
            writeString(amf, keys[i]);
            amf.write(0);
            long bits = Double.doubleToLongBits(values[i]);
            writeInt(amf, (int) (bits >>> 32), 4);
            writeInt(amf, (int) bits, 4);
        }
        amf.write(new byte[] {0, 0, 9}, 0, 3);
        return amf.toByteArray();
    }

    private boolean writeTag(int tagType, long ts, byte[] data) {
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(tagType);
        writeInt(tag, data.length, 3);
        writeInt(tag, (int) (ts & 0xffffff), 3);
        tag.write((int) (ts >> 24) & 0xff);
        writeInt(tag, 0, 3);
        tag.write(data, 0, data.length);
        writeInt(tag, 11 + data.length, 4);
        try {
            mOut.write(tag.toByteArray());
            return true;
        } catch (IOException e) {
            closeQuietly();
            mCallback.onStatus(STATUS_NETWORK_BROKEN, 0);
            return false;
        }
    }

    private void closeQuietly() {
        try {
            if (mOut != null) {
                mOut.close();
            }
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException ignored) {
            // already gone
        }
        mOut = null;
        mSocket = null;
    }

    /** The NAL units between Annex B start codes (00 00 01 or 00 00 00 01). */
    private static java.util.List<byte[]> nalUnits(byte[] data, int from, int to) {
        java.util.List<byte[]> units = new java.util.ArrayList<>();
        int start = -1;
        int i = from;
        while (i + 2 < to) {
            if (data[i] == 0 && data[i + 1] == 0 && data[i + 2] == 1) {
                if (start >= 0) {
                    int end = i > start && data[i - 1] == 0 ? i - 1 : i;
                    units.add(java.util.Arrays.copyOfRange(data, start, end));
                }
                i += 3;
                start = i;
            } else {
                i++;
            }
        }
        if (start < 0) {
            units.add(java.util.Arrays.copyOfRange(data, from, to));
        } else if (start < to) {
            units.add(java.util.Arrays.copyOfRange(data, start, to));
        }
        return units;
    }

    private static void writeWithLength(ByteArrayOutputStream out, byte[] nal) {
        writeInt(out, nal.length, 2);
        out.write(nal, 0, nal.length);
    }

    private static void writeString(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeWithLength(out, bytes);
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8) {
            out.write((value >>> shift) & 0xff);
        }
    }
}
