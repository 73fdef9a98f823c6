/*
 * Stand-in for TAV's GL texture handle (the maker's video-editing library is not rebuilt): a
 * GLES texture name with its size; release deletes the texture.
 */
package com.tencent.tav.coremedia;

import android.opengl.GLES20;

public class TextureInfo {
    public final int textureID;
    public final int width;
    public final int height;
    private boolean released;

    public TextureInfo(int textureID, int width, int height) {
        this.textureID = textureID;
        this.width = width;
        this.height = height;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        if (!released) {
            GLES20.glDeleteTextures(1, new int[] {textureID}, 0);
            released = true;
        }
    }
}
