package com.rallaria.pandora.live.media.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on an Android Surface (here the encoder's input), drawn with an EglCore's
 * context. releaseSurface says whether release() also releases the Surface itself.
 */
public class WindowSurface {
    private EglCore mEglCore;
    private EGLSurface mEGLSurface;
    private Surface mSurface;
    private final boolean mReleaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mSurface = surface;
        mReleaseSurface = releaseSurface;
        mEGLSurface = eglCore.createWindowSurface(surface);
    }

    /** Draws to this surface and reads from readSurface (e.g. the game's surface, for a blit). */
    public void makeCurrentReadFrom(EGLSurface readSurface) {
        mEglCore.makeCurrent(mEGLSurface, readSurface);
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface, mEGLSurface);
    }

    /** The surface's width as EGL reports it, or defValue when EGL cannot tell. */
    public int getWidth(int defValue) {
        return mEglCore.querySurface(mEGLSurface, EGL14.EGL_WIDTH, defValue);
    }

    public int getHeight(int defValue) {
        return mEglCore.querySurface(mEGLSurface, EGL14.EGL_HEIGHT, defValue);
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }

    public void release() {
        if (mEGLSurface != null) {
            mEglCore.releaseSurface(mEGLSurface);
            mEGLSurface = null;
        }
        if (mReleaseSurface && mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        mEglCore = null;
    }
}
