package com.tencent.glivetp.utils

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface

/**
 * Process-wide holder of one offscreen OpenGL ES 3 context on a 1x1 RGBA8888 pbuffer. Everything
 * is tied to the thread that first called getInstance.
 */
class EGLContextManager {

    companion object {
        private const val TAG = "EGLContextManager"
        private const val EGL_RECORDABLE_ANDROID = 0x3142
        private const val EGL_OPENGL_ES3_BIT = 0x0040

        @Volatile
        private var instance: EGLContextManager? = null

        fun getInstance(): EGLContextManager {
            // The thread whose call initializes the context becomes the only thread allowed to use
            // it. If initialize fails or release has been called, the next call initializes the
            // instance again.
            return instance?.takeIf { it.isInitialized } ?: synchronized(this) {
                instance?.takeIf { it.isInitialized } ?: (instance ?: EGLContextManager()).also {
                    instance = it
                    it.initialize()
                }
            }
        }
    }

    private var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext? = null
    private var eglConfig: EGLConfig? = null
    private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var isInitialized = false
    private var initThreadId: Long = -1

    /**
     * Initializes the EGLContextManager instance.
     * This function should only be called once in companion
     * @return True if the EGLContextManager is successfully initialized, false otherwise.
     */
    private fun initialize(): Boolean {
        if (isInitialized) {
            return true
        }

        // This is recorded before any EGL call, so the failure path resets it through
        // releaseInternal.
        initThreadId = Thread.currentThread().id
        
        try {
            // Get an EGL display connection
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
                throw RuntimeException("Unable to get EGL display")
            }

            // Initialize EGL
            val version = IntArray(2)
            // version[0] receives the major EGL version and version[1] the minor one.
            if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                throw RuntimeException("Unable to initialize EGL")
            }

            // Configure EGL
            val configSpec = intArrayOf(
                EGL14.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES3_BIT,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 0,
                EGL14.EGL_STENCIL_SIZE, 0,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
            )

            // Only the first matching config is asked for. numConfigs[0] == 0 means no config is
            // RGBA8888, pbuffer-capable and recordable, with no depth or stencil.
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            if (!EGL14.eglChooseConfig(eglDisplay, configSpec, 0, configs, 0, 
                                      configs.size, numConfigs, 0) || numConfigs[0] == 0) {
                throw RuntimeException("No suitable EGL config found")
            }
            eglConfig = configs[0]

            // Create EGL context
            val contextSpec = intArrayOf(
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
                EGL14.EGL_NONE
            )
            // Client version 3 matches the ES3 renderable bit requested in the config.
            // EGL_NO_CONTEXT as the share context means no GL objects are shared with another
            // context.
            eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, 
                                               EGL14.EGL_NO_CONTEXT, contextSpec, 0)
            if (eglContext == EGL14.EGL_NO_CONTEXT) {
                throw RuntimeException("Unable to create EGL context")
            }

            // The 1x1 pbuffer exists only so the context can be made current without a window
            // surface.
            val surfaceAttribs = intArrayOf(
                EGL14.EGL_WIDTH, 1,
                EGL14.EGL_HEIGHT, 1,
                EGL14.EGL_NONE
            )
            eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs, 0)
            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                throw RuntimeException("Unable to create EGL surface")
            }

            // The context stays current on the init thread, so GL calls there work without another
            // eglMakeCurrent.
            if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                throw RuntimeException("Unable to make EGL context current")
            }

            isInitialized = true
            LogUtil.i(TAG, "EGL initialized successfully on thread: $initThreadId")
            return true
        } catch (e: Exception) {
            LogUtil.e(TAG, "EGL initialization failed:" + e.message)
            // This tears down whatever the steps before the failure created.
            releaseInternal()
            return false
        }
    }

    /**
     * Ensures that the EGLContextManager is initialized and the current thread is the correct one.
     * @throws IllegalStateException if the EGLContextManager is not initialized or the current thread is not the correct one.
     */
    fun ensureThread() {
        // Get the ID of the current thread
        val currentThreadId = Thread.currentThread().id
        if (!isInitialized) {
            throw IllegalStateException("EGL not initialized")
        }
        // An EGL context is current on one thread only. Its handles used from another thread would
        // refer to a context not current there.
        if (currentThreadId != initThreadId) {
            throw IllegalStateException(
                "EGL operation called from wrong thread. " +
                        "Initialized on thread $initThreadId, called from thread $currentThreadId"
            )
        }
    }

    /**
     * Returns the EGL display connection.
     * @throws IllegalStateException if EGL is not initialized or is used from another thread.
     * @return the EGL display connection.
     */
    fun getDisplay(): EGLDisplay {
        ensureThread()
        return eglDisplay
    }

    /**
     * Returns the EGL context.
     * @throws IllegalStateException if the EGL context is not created.
     * @return the EGL context.
     */
    fun getContext(): EGLContext {
        ensureThread()
        return eglContext ?: throw IllegalStateException("EGL context not created")
    }

    /**
     * Returns the EGLConfig object associated with this context.
     * @return the EGLConfig object associated with this context.
     * @throws IllegalStateException if the config is not created.
     */
    fun getConfig(): EGLConfig {
        ensureThread()
        return eglConfig ?: throw IllegalStateException("EGL config not created")
    }

    /**
     * Release EGL resources.
     *
     * If EGL is not initialized, this function will return immediately.
     * If EGL is initialized, this function will ensure the current thread is the same as the initialization thread.
     * If the current thread is not the same as the initialization thread, the error is logged and nothing is released.
     * Otherwise, this function will release all EGL resources.
     */
    fun release() {
        if (!isInitialized) {
            return
        }

        // From another thread, ensureThread throws. The exception is logged here and nothing is
        // released.
        try {
            // 确保在正确的线程中释放
            ensureThread()
            releaseInternal()
        } catch (e: Exception) {
            LogUtil.e(TAG, "Error during EGL release:" + e.message)
        }
    }

    private fun releaseInternal() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The surface and context are unbound first so they are not current while destroyed.
            // eglTerminate comes last because it invalidates the display.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, 
                               EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)

            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface)
            }

            if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(eglDisplay, eglContext)
            }

            EGL14.eglTerminate(eglDisplay)
        }

        // This resets to the values that initialize and ensureThread test. With isInitialized
        // false, ensureThread throws on every accessor.
        eglDisplay = EGL14.EGL_NO_DISPLAY
        eglContext = null
        eglConfig = null
        eglSurface = EGL14.EGL_NO_SURFACE
        isInitialized = false
        initThreadId = -1
        LogUtil.i(TAG, "EGL resources released")
    }

    protected fun finalize() {
        if (isInitialized) {
            LogUtil.w(TAG, "EGLContextManager finalized without release")
            release()
        }
    }
}
