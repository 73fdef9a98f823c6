/*
 * Returns millisecond and microsecond timestamps from native functions, loading the GLiveTP
 * library when the object first initializes.
 */
package com.tencent.glivetp.utils

object TimeUtil {
    init {
        Utils.loadGLiveTP()
    }

    private external fun _getTimeMills(): Long

    private external fun _getTimeMicro(): Long

    fun getTimeMills(): Long {
        return _getTimeMills()
    }

    fun getTimeMicro(): Long {
        return _getTimeMicro()
    }

}
