/*
 * Posts work to Unity's current activity UI thread, skipped when absent.
 */
package com.tencent.tv.core.utils

import com.unity3d.player.UnityPlayer

object ThreadUtils {

    fun runOnUiThread(runnable: Runnable) = UnityPlayer.currentActivity?.runOnUiThread(runnable)
}
