/*
 * Creates external OES GL textures, each wrapped in a SurfaceTexture and a Surface that producers
 * draw into, and keeps them in a map keyed by the GL texture name. Callers pass the name returned
 * by createTexture to getSurface and getEGLImage, call updateTexture to latch the newest frame,
 * and end with releaseTexture or release. Each public method first calls ensureThread on the
 * shared EGLContextManager before touching GL state or the map.
 */
package com.tencent.glivetp.utils

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLES30
import android.view.Surface

class SurfaceTextureBridge {
    private val eglContextManager: EGLContextManager = EGLContextManager.getInstance()
    /**
     * An entry exists from successful creation until releaseTextureInternal removes it, so unknown
     * or released ids yield null, 0L or false.
     */
    private val textureMap: MutableMap<Int, TextureItem> = mutableMapOf()

    /**
     * Returns the GL texture name, the id that the other methods take, or -1 on any failure.
     */
    fun createTexture(width: Int, height: Int): Int {
        eglContextManager.ensureThread()
        return try {
            createTextureInternal(width, height)
        } catch (e: Exception) {
            LogUtil.e(TAG, "Texture creation failed ${e.message}")
            -1
        }
    }


    /**
     * This overload takes the texture target and generates one name. It then sets nearest
     * minification, linear magnification and edge clamping, and unbinds the target again.
     */
    private fun createTexture(glTextureType: Int): Int {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        GLES20.glBindTexture(glTextureType, textures[0])

        GLES20.glTexParameteri(glTextureType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(glTextureType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(
            glTextureType,
            GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE
        ) // 水平
        GLES20.glTexParameteri(
            glTextureType,
            GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE
        ) // 垂直
        GLES20.glBindTexture(glTextureType, 0)

        return textures[0]
    }


    private fun createTextureInternal(width: Int, height: Int): Int {
        // SurfaceTexture needs its consumer texture bound as GL_TEXTURE_EXTERNAL_OES.
        val glTexture = createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)

        val surfaceTexture = SurfaceTexture(glTexture)

        // This size applies to producer buffers that do not request their own dimensions.
        surfaceTexture.setDefaultBufferSize(width, height)

        val surface = Surface(surfaceTexture)

        val eglImage = EglExt.ConvertOESTextureToEGL(glTexture.toLong())

        // The map entry is added last, so it appears only once all four objects exist.
        textureMap[glTexture] =
            TextureItem(width, height, surfaceTexture, surface, eglImage)
        LogUtil.d(TAG, "Created texture: $glTexture, EGLImage: $eglImage")
        return glTexture
    }

    fun getSurface(textureId: Int): Surface? {
        eglContextManager.ensureThread()
        return textureMap[textureId]?.surface
    }

    fun updateTexture(textureId: Int): Boolean {
        eglContextManager.ensureThread()
        return try {
            // updateTexImage latches the most recent queued frame into the OES texture and needs
            // the owning GL context current.
            val textureItem = textureMap[textureId]
                ?: throw IllegalStateException("Texture not found")
            textureItem.surfaceTexture.updateTexImage()
            true
        } catch (e: Exception) {
            LogUtil.e(TAG, "Texture update failed${e.message}")
            false
        }
    }

    fun getEGLImage(textureId: Int): Long {
        eglContextManager.ensureThread()
        // 0L stands for both an unknown id and a missing image.
        return textureMap[textureId]?.eglImage ?: 0L
    }

    fun releaseTexture(textureId: Int): Boolean {
        eglContextManager.ensureThread()
        return try {
            releaseTextureInternal(textureId)
            true
        } catch (e: Exception) {
            LogUtil.e(TAG, "Texture release failed${e.message}")
            false
        }
    }

    private fun releaseTextureInternal(textureId: Int) {
        // An unknown or already-released id returns early, so releaseTexture still reports true.
        val item = textureMap.remove(textureId) ?: return
        LogUtil.d(TAG, "Releasing texture: $textureId")
        // The EGL image is destroyed before the texture it was made from is deleted.
        item.eglImage.also(::releaseEGLImage)
        GLES30.glDeleteTextures(1, intArrayOf(textureId), 0)
        item.surfaceTexture.release()
        item.surface.release()
    }

    private fun releaseEGLImage(eglImage: Long) {
        if (eglImage == 0L) return
        EglExt.DestroyEGLImage(eglImage)
    }

    fun release() {
        eglContextManager.ensureThread()
        try {
            // Keys are copied first because releaseTextureInternal removes entries, and removing
            // while iterating the live key set would throw ConcurrentModificationException.
            textureMap.keys.toList()
                .forEach(::releaseTextureInternal)
            textureMap.clear()
        } catch (e: Exception) {
            LogUtil.e(TAG, "Full release failed${e.message}")
        }
    }

    /**
     * eglImage defaults to 0L, which releaseEGLImage treats as nothing to destroy.
     */
    data class TextureItem(
        val width: Int,
        val height: Int,
        val surfaceTexture: SurfaceTexture,
        val surface: Surface,
        var eglImage: Long = 0L
    )

    companion object {
        private const val TAG = "SurfaceTextureBridge"

    }
}
