/*
 * Draws a small centered overlay showing a volume or brightness level, then removes it again.
 * bindView finds the overlay tagged VIEW_TAG under the activity's root view or creates and adds
 * one, then showView sets the title, icon and progress and restarts a one-second hide timer.
 * dismiss detaches the view when the timer fires, and unbindView calls dismiss early from the UI
 * thread.
 */
package com.tencent.tv.core.system

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.tencent.tv.core.R
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.log.TVLog
import com.tencent.tmes.mix.utils.DeviceUtils

class SystemView(context: Context, attr: AttributeSet? = null) :
    RelativeLayout(context, attr) {

    private val titleView by lazy { findViewById<TextView>(R.id.title) }
    private val ivCenterView by lazy { findViewById<ImageView>(R.id.iv_center) }
    private val progressBar by lazy { findViewById<ProgressBar>(R.id.pb) }
    private val tipsView by lazy { findViewById<TextView>(R.id.tips) }

    private val hideRun = Runnable { dismiss() }

    /**
     * The layout is inflated into this view itself, so the lazy child lookups above resolve
     * against it on first use.
     */
    init {
        inflate(context, R.layout.tv_system_set_layout, this)
        setBackgroundResource(R.drawable.tv_voice_bg)
    }

    fun showView(value: Int, type: ShowType) {
        if (type == ShowType.VOLUME) {
            titleView?.text = "音量"
            // A volume of 0 hides the bar and shows the tips text and the muted icon; brightness
            // leaves the bar's visibility as it was.
            if (value > 0) {
                tipsView?.visibility = View.GONE
                progressBar?.visibility = View.VISIBLE
                ivCenterView?.setImageResource(R.drawable.tv_volume_on_w)
            } else {
                tipsView?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                ivCenterView?.setImageResource(R.drawable.tv_volume_off_w)
            }
        } else {
            titleView?.text = "亮度"
            ivCenterView?.setImageResource(R.drawable.tv_brightness_w)
        }
        // Set in both branches, even when the bar is hidden at volume 0.
        progressBar?.progress = value
        // Removing the pending hide before reposting keeps the overlay up until 1000 ms after the
        // latest update rather than the first.
        removeCallbacks(hideRun)
        postDelayed(hideRun, HIDE_DELAY)
    }

    private fun dismiss() {
        kotlin.runCatching {
            removeCallbacks(hideRun)
            (parent as? ViewGroup)?.removeView(this)
            TVLog.d(TAG, "unbindView  $parent")
        }.onFailure {
            TVLog.d(TAG, "dismiss exception", it)
        }
    }

    enum class ShowType {
        VOLUME, LIGHT
    }

    companion object {

        private const val TAG = "SystemView"
        private const val VIEW_TAG = "tvSystemSetView"
        private const val HIDE_DELAY = 1000L


        @JvmStatic
        fun bindView(value: Int, type: ShowType) {
            TVSDK.unityActivity?.window?.decorView?.rootView?.let { parent ->
                if (parent !is ViewGroup) return@let
                // Reusing the tagged view avoids stacking overlays; a new one is 150 dp square and
                // centered through FrameLayout params. Callers in SystemUtils run this inside
                // runOnUiThread, since view changes need the UI thread.
                val view = parent.findViewWithTag<SystemView>(VIEW_TAG) ?: SystemView(parent.context).apply {
                    tag = VIEW_TAG
                    val size = DeviceUtils.dip2px(parent.context, 150)
                    parent.addView(this, FrameLayout.LayoutParams(size, size).apply {
                        gravity = Gravity.CENTER
                    })
                }
                view.showView(value, type)
            }
        }

        fun unbindView(): Long {
            val unityActivity = TVSDK.unityActivity
            if (unityActivity != null) {
                // Removal is queued on the UI thread, so 0 means posted, not done; with no overlay
                // present it does nothing.
                unityActivity.runOnUiThread {
                    kotlin.runCatching {
                        val parent = TVSDK.unityActivity?.window?.decorView?.rootView
                        if (parent !is ViewGroup) return@runOnUiThread
                        val view = parent.findViewWithTag<SystemView>(VIEW_TAG)
                        view?.dismiss()
                    }.onFailure {
                        TVLog.e(TAG, "unbindView exception", it)
                    }
                }
                return 0L
            }
            return 6L
        }

    }

}
