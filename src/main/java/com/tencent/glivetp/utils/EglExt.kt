/*
 * Wraps native entry points that turn a GL texture, an OES texture, a Surface or a Vulkan image
 * into a handle returned as a Long, and that destroy such handles. Most converters come in two
 * overloads: one takes an explicit EGLDisplay and EGLContext, and the other uses whatever is
 * current on the calling thread. Both overloads pass the objects' nativeHandle values to the same
 * private external function.
 */
package com.tencent.glivetp.utils

import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.view.Surface

object EglExt {

    /**
     * Runs Utils.loadGLiveTP() the first time EglExt is touched, so it happens before any external
     * function below is called.
     */
    init {
        Utils.loadGLiveTP()
    }

    fun ConvertGLTextureToEGL(display: EGLDisplay, context: EGLContext, textureId: Long): Long {
        val eglImage = _ConvertGLTextureToEGL(display.nativeHandle, context.nativeHandle, textureId)
        return eglImage
    }

    fun ConvertGLTextureToEGL(textureId: Long): Long {
        // If nothing is current on this thread, EGL14 returns EGL_NO_DISPLAY and EGL_NO_CONTEXT,
        // and their handles are passed to native code as they are.
        val display = EGL14.eglGetCurrentDisplay()
        val context = EGL14.eglGetCurrentContext()
        return ConvertGLTextureToEGL(display, context, textureId)
    }

    fun ConvertOESTextureToEGL(display: EGLDisplay, context: EGLContext, textureId: Long): Long {
        val eglImage = _ConvertOESTextureToEGL(display.nativeHandle, context.nativeHandle, textureId)
        return eglImage
    }

    fun ConvertOESTextureToEGL(textureId: Long): Long {
        val display = EGL14.eglGetCurrentDisplay()
        val context = EGL14.eglGetCurrentContext()
        return ConvertOESTextureToEGL(display, context, textureId)
    }

    fun ConvertSurfaceToEGL(display: EGLDisplay, context: EGLContext, surface: Surface?): Long {
        val eglImage = _ConvertSurfaceToEGL(display.nativeHandle, context.nativeHandle, surface)
        return eglImage
    }

    fun ConvertSurfaceToEGL(surface: Surface?): Long {
        val display = EGL14.eglGetCurrentDisplay()
        val context = EGL14.eglGetCurrentContext()
        return ConvertSurfaceToEGL(display, context, surface)
    }

    /**
     * Takes no EGLContext and has no current-context overload, so the caller must supply the
     * display.
     */
    fun ConvertVulkanTextureToEGL(display: EGLDisplay, vkImage: Long): Long {
        val eglImage = _ConvertVulkanTextureToEGL(display.nativeHandle, vkImage)
        return eglImage
    }

    /**
     * Pass the same display used when the handle was created. The Boolean is returned exactly as
     * the native call gives it.
     */
    fun DestroyEGLImage(display: EGLDisplay, eglImage: Long): Boolean {
        return _DestroyEGLImage(display.nativeHandle, eglImage)
    }

    fun DestroyEGLImage(eglImage: Long): Boolean {
        val display = EGL14.eglGetCurrentDisplay()
        return DestroyEGLImage(display, eglImage)
    }

    private external fun _ConvertGLTextureToEGL(display: Long, context: Long, textureId: Long): Long

    private external fun _ConvertOESTextureToEGL(display: Long, context: Long, textureId: Long): Long

    private external fun _ConvertSurfaceToEGL(display: Long, context: Long, surface: Surface?): Long

    private external fun _ConvertVulkanTextureToEGL(display: Long, vkImage: Long): Long

    private external fun _DestroyEGLImage(display: Long, eglImage: Long): Boolean

}
