package com.rallaria.pandora.live.media.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * An EGL display and a GLES context of the given version, sharing objects with sharedContext (or
 * none). The config is the one with configId, so that surfaces of the game's config can be read;
 * with configId 0 an RGBA8888 config is chosen, recordable when FLAG_RECORDABLE is set. Failures
 * throw a RuntimeException.
 */
public final class EglCore {
    public static final int FLAG_RECORDABLE = 0x02;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay mEGLDisplay;
    private EGLContext mEGLContext;
    private EGLConfig mEGLConfig;

    public EglCore(EGLContext sharedContext, int majorVersion, int minorVersion, int configId, int flags) {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int renderable = majorVersion >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT;
        int recordable = (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE;
        int[] attribs = configId != 0
                ? new int[] {EGL14.EGL_CONFIG_ID, configId, EGL14.EGL_NONE}
                : new int[] {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                        EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, renderable,
                        recordable, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribs, 0, configs, 0, 1, numConfigs, 0) || configs[0] == null) {
            throw new RuntimeException("unable to find an EGL config, id " + configId);
        }
        mEGLConfig = configs[0];
        int[] contextAttribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, majorVersion,
                EGLExt.EGL_CONTEXT_MINOR_VERSION_KHR, minorVersion,
                EGL14.EGL_NONE};
        EGLContext shared = sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext;
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig, shared, contextAttribs, 0);
        if (mEGLContext == null || mEGLContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create a GLES " + majorVersion + "." + minorVersion + " context");
        }
    }

    public EGLSurface createWindowSurface(Object surface) {
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface, surfaceAttribs, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create a window surface, error 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return eglSurface;
    }

    public void makeCurrent(EGLSurface drawSurface, EGLSurface readSurface) {
        if (!EGL14.eglMakeCurrent(mEGLDisplay, drawSurface, readSurface, mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent(draw, read) failed");
        }
    }

    public int querySurface(EGLSurface eglSurface, int what, int defValue) {
        int[] value = new int[1];
        return EGL14.eglQuerySurface(mEGLDisplay, eglSurface, what, value, 0) && value[0] > 0 ? value[0] : defValue;
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(mEGLDisplay, eglSurface);
    }

    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, eglSurface, nsecs);
    }

    public void releaseSurface(EGLSurface eglSurface) {
        EGL14.eglDestroySurface(mEGLDisplay, eglSurface);
    }

    /** Destroys the context; the display stays, as the game may use it too. */
    public void release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            if (EGL14.eglGetCurrentContext() == mEGLContext) {
                EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            }
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
        }
        mEGLDisplay = EGL14.EGL_NO_DISPLAY;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        mEGLConfig = null;
    }
}
