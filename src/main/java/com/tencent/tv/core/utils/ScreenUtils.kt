/*
 * Hides the navigation bar and makes activities full screen through window flags and system UI
 * visibility flags. The Window overload passes its decor view to the View overload. That overload
 * applies the hiding flags once, then installs a listener that applies them again on every
 * visibility change. Errors are logged rather than thrown.
 */
package com.tencent.tv.core.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.tencent.common.log.tga.TLog
import com.tencent.tmes.mix.utils.DeviceUtils

object ScreenUtils {

    private const val TAG = "ScreenUtils"

    /**
     * 隐藏虚拟按键/导航栏
     */
    fun setHideBottomBar(context: Context, window: Window?) {
        if (window != null) {
            val decorView = window.decorView
            setHideBottomBar(context, decorView)
        } else {
            TLog.e(TAG, "window is null")
        }
    }


    fun setHideBottomBar(context: Context, view: View) {
        try {
            // Devices without an on-screen navigation bar are left untouched.
            if (!DeviceUtils.hasVirtualBar(context)) {
                return
            }
            hideBottomBar(view)
            // Replaces any visibility listener already set on this view, so the bar is hidden
            // again whenever the system shows it.
            view.setOnSystemUiVisibilityChangeListener { visibility ->
                TLog.i(TAG, "onSystemUiVisibilityChange visibility = $visibility")
                hideBottomBar(view)
            }
        } catch (e: Exception) {
            TLog.e(TAG, "onSystemUiVisibilityChange initHideBottomBar error : ${e.message}")
        }
    }



    private fun hideBottomBar(view: View) {
        try {
            // KitKat and later use sticky immersive mode, where a swipe shows the bars only
            // briefly. Older versions fall back to low-profile mode.
            val uiFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //for new api versions.
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
            }
            view.systemUiVisibility = uiFlags
        } catch (e: Exception) {
            TLog.e(TAG, "onSystemUiVisibilityChange setHideBottomBar error : ${e.message}")
        }
    }

    /**
     * 全屏
     */
    fun fullScreen(activity: Activity) {
        val window = activity.window
        if (window == null) {
            return
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Only API levels above O_MR1, that is Android P and later, support display cutout modes.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            val lp = window.attributes
            // Lets window content extend into a cutout on the screen's short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp

            val decorView = window.decorView
            // This assignment replaces the whole flag set, including any hiding flags that
            // setHideBottomBar applied earlier to the same decor view.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        }
    }
}
