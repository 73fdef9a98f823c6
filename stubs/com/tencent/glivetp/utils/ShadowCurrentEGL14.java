/*
 * Stand-in for the device's EGL parts that Robolectric's ShadowEGL14 leaves out, as a Robolectric
 * shadow on top of it: the EGL_NO_* handles that EGL14's native class init sets (handle 0), and the
 * current display (eglGetCurrentDisplay), the display of the last eglMakeCurrent that made a context
 * current, else EGL_NO_DISPLAY.
 */
package com.tencent.glivetp.utils;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.lang.reflect.Constructor;

@Implements(EGL14.class)
public class ShadowCurrentEGL14 extends ShadowEGL14 {
    private static EGLDisplay current;

    @Implementation
    protected static void _nativeClassInit() {
        EGL14.EGL_NO_CONTEXT = handle(EGLContext.class);
        EGL14.EGL_NO_DISPLAY = handle(EGLDisplay.class);
        EGL14.EGL_NO_SURFACE = handle(EGLSurface.class);
    }

    private static <T> T handle(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor(long.class);
            constructor.setAccessible(true);
            return constructor.newInstance(0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        current = context == EGL14.EGL_NO_CONTEXT ? null : display;
        return true;
    }

    @Implementation
    protected static EGLDisplay eglGetCurrentDisplay() {
        return current != null ? current : EGL14.EGL_NO_DISPLAY;
    }
}
