package com.tencent.glivetp.preview

import android.view.Surface

/**
 * A view the pusher renders its preview into: it hands its Surface on and tells its callbacks when
 * that surface is created, changed or destroyed.
 */
interface IPreviewView {

    interface IVideoViewCallBack {
        fun onSurfaceCreated(surfaceOrHolder: Any?)

        fun onSurfaceChanged(surfaceOrHolder: Any?)

        fun onSurfaceDestroy(surfaceOrHolder: Any?)
    }

    fun addViewCallBack(callBack: IVideoViewCallBack)

    fun removeViewCallBack(callBack: IVideoViewCallBack)

    /**
     * The axis setting of the picture drawn into this view, as the pusher gives it.
     */
    fun setXYaxis(axis: Int)

    fun isSurfaceReady(): Boolean

    /**
     * The surface to draw into, or null while there is none.
     */
    fun getSurface(): Surface?
}
