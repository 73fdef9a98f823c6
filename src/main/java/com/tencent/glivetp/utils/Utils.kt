/*
 * Calls System.loadLibrary behind one shared flag, so after a successful load later calls do
 * nothing.
 */
package com.tencent.glivetp.utils

object Utils {
    private var isLoaded = false

    fun loadLibrary(libraryName: String) {
        if (!isLoaded) {
            System.loadLibrary(libraryName)
            isLoaded = true
        }
    }

    fun loadGLiveTP() {
        loadLibrary("GLiveTP")
    }
}
