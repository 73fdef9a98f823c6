/*
 * Stand-in for TAV's GL render context (the maker's renderer is not rebuilt): creates textures with
 * GLES and keeps the EGL context that rendering shares.
 */
package com.tencent.tav.decoder;

import android.opengl.EGLContext;
import android.opengl.GLES20;

public class RenderContext {
    private final int height;
    private final EGLContext eglContext;

    public RenderContext(int height, EGLContext eglContext) {
        this.height = height;
        this.eglContext = eglContext;
    }

    /** A new texture name bound to target, with linear filtering and clamped edges. */
    public static int createTexture(int target) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(target, textures[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public int height() {
        return height;
    }

    public EGLContext eglContext() {
        return eglContext;
    }

    /** The stand-in renders nothing, so there is no surface to make current. */
    public void makeCurrent() {
    }
}
