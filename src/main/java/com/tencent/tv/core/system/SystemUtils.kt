/*
 * Handles volume and screen-brightness requests against TVSDK.unityActivity. systemSet routes by
 * method name; setters parse a percentage, apply it to the music stream or the window on the UI
 * thread and may show the SystemView overlay, while getters read the current level, convert it
 * back to a percentage and send it through TVSDK.sendToUnity to the object and method named in
 * params. Handlers return 0 when done or queued, 6 when no activity is available, and 5 for empty
 * params or unknown methods.
 */
package com.tencent.tv.core.system

import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.getSoftValue
import org.json.JSONObject

object SystemUtils {

    private const val TAG = "SystemUtils"

    private const val METHOD_SET_VOLUME = "SetVolume"
    private const val METHOD_GET_VOLUME = "GetVolume"
    private const val METHOD_SET_WINDOW_LIGHT = "SetWindowLight"
    private const val METHOD_GET_WINDOW_LIGHT = "GetWindowLight"
    private const val METHOD_REMOVE_SET_VIEW = "removeSetView"

    private const val EVENT_VOLUME = "Volume"
    private const val EVENT_WINDOW_LIGHT = "WindowLight"

    private const val KEY_VOLUME = "volume"
    private const val KEY_LIGHT = "light"
    private const val KEY_SHOW_VIEW = "showView"

    /**
     * Empty or null params return 5 before any method is matched, so even removeSetView, which
     * ignores params, needs a non-empty string.
     */
    fun systemSet(method: String, params: String?): Long {
        if (params.isNullOrEmpty()) return 5L
        return when (method) {
            METHOD_SET_VOLUME -> setVolume(params)
            METHOD_SET_WINDOW_LIGHT -> setWindowLight(params)
            METHOD_GET_VOLUME -> getVolume(params)
            METHOD_REMOVE_SET_VIEW -> removeSetView()
            METHOD_GET_WINDOW_LIGHT -> getWindowLight(params)
            else -> 5L
        }
    }

    private fun setVolume(params: String): Long {
        val json = JSONObject(params)
        // A missing volume key reads as 0, which sets the stream to 0.
        val lastVolume = json.optInt(KEY_VOLUME)
        val unityActivity = TVSDK.unityActivity
        if (unityActivity != null) {
            // The change runs later on the UI thread, so the returned 0 only means it was queued;
            // failures there are logged, not returned.
            unityActivity.runOnUiThread {
                kotlin.runCatching {
                    val audioManager = TVSDK.unityActivity?.getSystemService(Context.AUDIO_SERVICE)
                    if (audioManager is AudioManager) {
                        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        // maxL is the stream maximum after getSoftValue divided by 100, so with a
                        // maximum of 15 a request of 50 gives 7.5, truncated to step 7.
                        val maxL = maxVolume.getSoftValue() / 100f
                        val volume = (lastVolume * maxL).toInt()
                        // Flags 0 changes the level without the system volume UI; the overlay
                        // appears only when showView is 1.
                        audioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            volume,
                            0
                        )
                        TVLog.d(TAG, "setVolume == $lastVolume")
                        if (json.optInt(KEY_SHOW_VIEW) == 1) {
                            SystemView.bindView(lastVolume, SystemView.ShowType.VOLUME)
                        }
                    }
                }.onFailure {
                    TVLog.e(TAG, "setVolume exception")
                }
            }
            return 0L
        }
        return 6L
    }

    private fun getVolume(params: String): Long {
        val audioManager = TVSDK.unityActivity?.getSystemService(Context.AUDIO_SERVICE)
        if (audioManager is AudioManager) {
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).getSoftValue()
            val volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).getSoftValue()
            TVLog.d(TAG, "maxVolume == $maxVolume  volume == $volume")
            val json = JSONObject(params.getSoftValue())
            // Back to a percentage: step 7 of 15 gives 700 / 15 = 46.67, sent as 46.
            val resultVolume = (volume * 100f / maxVolume).toInt()
            TVSDK.sendToUnity(
                json.optString(TVSDK.KEY_GAME_CALL_OBJ_NAME),
                json.optString(TVSDK.KEY_GAME_CALL_OBJ_METHOD),
                "systemSet",
                EVENT_VOLUME,
                JSONObject().put(KEY_VOLUME, resultVolume)
            )
            return 0L
        }
        return 6L
    }

    private fun setWindowLight(params: String): Long {
        val json = JSONObject(params)
        val lastLight = json.optInt(KEY_LIGHT)
        val unityActivity = TVSDK.unityActivity
        if (unityActivity != null) {
            unityActivity.runOnUiThread {
                kotlin.runCatching {
                    // A missing window ends the block without applying the brightness or showing
                    // the overlay.
                    val window = TVSDK.unityActivity?.window ?: return@runOnUiThread
                    val attr = window.attributes
                    if (attr != null) {
                        // A light of 40 becomes 0.4f; the attributes are assigned back to the
                        // window for the change to apply.
                        attr.screenBrightness = lastLight / 100f
                        TVLog.d(TAG, "screenBrightness == ${attr.screenBrightness}")
                        window.attributes = attr
                    }
                    if (json.optInt(KEY_SHOW_VIEW) == 1) {
                        SystemView.bindView(lastLight, SystemView.ShowType.LIGHT)
                    }
                }.onFailure {
                    TVLog.e(TAG, "setWindowLight exception")
                }
            }
            return 0L
        }
        return 6L
    }

    private fun getWindowLight(params: String): Long {
        val activity = TVSDK.unityActivity
        if (activity != null) {
            val resolver = activity.contentResolver ?: return 6L
            val json = JSONObject(params.getSoftValue())
            // Scales the window's own brightness override to a percentage, e.g. 0.4f gives 40.
            var screenLight = (activity.window?.attributes?.screenBrightness.getSoftValue() * 100).toInt()
            TVLog.d(TAG, "get screenBrightness == $screenLight")
            // A value of 0 or less means no usable window override (Android uses a negative value
            // when none is set), so the system setting is read instead, scaled from 0–255: 128
            // gives 50, and 255 is assumed when the setting is missing.
            if (screenLight <= 0) {
                screenLight = (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255) * 100f / 255f).toInt()
                TVLog.d(TAG, "get System screenBrightness == $screenLight")
            }
            TVSDK.sendToUnity(
                json.optString(TVSDK.KEY_GAME_CALL_OBJ_NAME),
                json.optString(TVSDK.KEY_GAME_CALL_OBJ_METHOD),
                "systemSet",
                EVENT_WINDOW_LIGHT,
                JSONObject().put(KEY_LIGHT, screenLight)
            )
            return 0L
        }
        // Unlike the other handlers, a missing activity returns 5 here, not 6.
        return 5L
    }

    /**
     * Returns SystemView.unbindView's code: 0 when removal is queued, 6 without an activity.
     */
    private fun removeSetView(): Long = SystemView.unbindView()
}
