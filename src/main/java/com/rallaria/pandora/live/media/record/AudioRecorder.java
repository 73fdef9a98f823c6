/*
 * Declares an audio capture source that is set up with init, reports its format, is started and
 * stopped, and is read into a buffer or array.
 */
package com.rallaria.pandora.live.media.record;

import java.nio.ByteBuffer;

public interface AudioRecorder {

    boolean init();

    int getChannelCount();

    int getBitsPerSample();

    int getSampleRate();

    int getChannelMask();

    int getSamplesPerFrame();

    int getBitRate();

    void start();

    void stop();

    void release();

    int read(ByteBuffer byteBuffer, int capacity);

    int read(byte[] audiodata, int offsetInBytes, int sizeInBytes);
}
