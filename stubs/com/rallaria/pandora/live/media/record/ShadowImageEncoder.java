/*
 * Stand-in for ImageEncoder's native row copy (libPGameLiveMisc), as a Robolectric shadow: it packs
 * height rows of stride bytes, read every inRowStride bytes from the source, into the destination.
 */
package com.rallaria.pandora.live.media.record;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImageEncoder.class)
public class ShadowImageEncoder {
    @Implementation
    protected void nativeBytebufferCopy(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int width, int height,
                                        int stride, int inRowStride) {
        byte[] row = new byte[stride];
        for (int y = 0; y < height; y++) {
            ByteBuffer src = srcBuffer.duplicate();
            src.position(y * inRowStride);
            src.get(row, 0, Math.min(stride, src.remaining()));
            dstBuffer.put(y * stride, row);
        }
    }
}
