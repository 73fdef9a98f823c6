package com.rallaria.pandora.live.media.gles;

import android.opengl.GLES20;

/** GL error checks. */
public final class GlUtil {
    private GlUtil() {
    }

    /** Throws when the last GL call left an error, naming the operation. */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
