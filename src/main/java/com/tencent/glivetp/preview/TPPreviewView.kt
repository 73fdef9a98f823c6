package com.tencent.glivetp.preview

import android.content.Context
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The preview target: a TextureView that makes a Surface on its SurfaceTexture and passes its
 * events on to the callbacks that IPusher.startPreview adds, with that Surface as their argument.
 */
class TPPreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs), IPreviewView, TextureView.SurfaceTextureListener {

    private val callBacks = CopyOnWriteArrayList<IPreviewView.IVideoViewCallBack>()
    private var previewSurface: Surface? = null

    /** Set by setXYaxis. */
    var xyAxis = 0
        private set

    init {
        surfaceTextureListener = this
    }

    override fun addViewCallBack(callBack: IPreviewView.IVideoViewCallBack) {
        callBacks.addIfAbsent(callBack)
    }

    override fun removeViewCallBack(callBack: IPreviewView.IVideoViewCallBack) {
        callBacks.remove(callBack)
    }

    override fun setXYaxis(axis: Int) {
        xyAxis = axis
    }

    override fun isSurfaceReady(): Boolean = previewSurface != null

    override fun getSurface(): Surface? = previewSurface

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        val surface = Surface(surfaceTexture)
        previewSurface = surface
        callBacks.forEach { it.onSurfaceCreated(surface) }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        callBacks.forEach { it.onSurfaceChanged(previewSurface) }
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        val surface = previewSurface
        previewSurface = null
        callBacks.forEach { it.onSurfaceDestroy(surface) }
        surface?.release()
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }
}
