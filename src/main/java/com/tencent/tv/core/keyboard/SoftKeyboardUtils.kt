/*
 * Watches the game activity's root view for layout changes and turns shifts in its visible display
 * frame into keyboard show and hide events sent through TVSDK.sendToUnity. keyboardPresenter is
 * the entry point. An add call reads the callback object and method names from its JSON data, then
 * registers the global layout listener. A remove call unregisters the listener and clears those
 * names. The names are stored before the listener is registered, so every report the listener
 * triggers has a target.
 */
package com.tencent.tv.core.keyboard

import android.graphics.Rect
import android.view.ViewTreeObserver
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.log.TVLog
import com.tencent.tmes.mix.utils.DeviceUtils
import com.tencent.tv.core.utils.getSoftValue
import org.json.JSONObject

object SoftKeyboardUtils {

    private const val TAG = "SoftKeyboardUtils"

    private const val METHOD_ADD_LISTENER = "AddKeyboardObserver"
    private const val METHOD_REMOVE_LISTENER = "RemoveKeyboardObserver"

    private const val EVENT_KEYBOARD_SHOW = "KeyboardShow"
    private const val EVENT_KEYBOARD_HIDDEN = "KeyboardHidden"

    private const val KEY_KEYBOARD_WIDTH = "keyboardWidth"
    private const val KEY_KEYBOARD_HEIGHT = "keyboardHeight"
    private const val KEY_SCREEN_WIDTH = "screenWidth"
    private const val KEY_SCREEN_HEIGHT = "screenHeight"
    private const val KEY_ANIMATION_DURATION = "animationDuration"

    /**
     * The last seen visible-frame bottom. Starting at -1 makes the first
     * layout after adding the listener always report a state.
     */
    private var lastVisibleBottom = -1

    /**
     * Target object and method passed to sendToUnity; empty until an add call supplies them, and
     * reset to empty on remove.
     */
    private var callObjName =""
    private var callObjMethod = ""

    /**
     * Dispatches by method name; any other name is ignored, and the result is 0 in every case. A
     * malformed JSON payload on add is not caught here, so its exception reaches the caller.
     */
    fun keyboardPresenter(method: String, data: String?): Long {
        when (method) {
            METHOD_ADD_LISTENER -> {
                addKeyboardListener(data)
            }
            METHOD_REMOVE_LISTENER -> {
                removeKeyboardListener()
            }
        }
        return 0L
    }


    private fun addKeyboardListener(data: String?) {
        TVLog.d(TAG, "addKeyboardListener data == $data")
        val softData = data.getSoftValue()
        val jsonObject = JSONObject(softData)
        // optString yields an empty string for a missing key, so absent names leave the target
        // empty rather than failing.
        callObjName = jsonObject.optString("gameCallObjName")
        callObjMethod = jsonObject.optString("gameCallObjMethod")
        TVSDK.unityActivity?.window?.decorView?.rootView?.viewTreeObserver?.let {
            // Removing first keeps repeated add calls from registering the same listener twice.
            it.removeOnGlobalLayoutListener(globalLayoutListener)
            it.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    fun removeKeyboardListener() {
        TVLog.d(TAG, "removeKeyboardListener")
        TVSDK.unityActivity?.window?.decorView?.rootView?.let { rootView ->
            rootView.viewTreeObserver?.removeOnGlobalLayoutListener(
                globalLayoutListener
            )
            lastVisibleBottom = 0
            callObjName =""
            callObjMethod = ""
        }
    }

    /**
     * Runs after each layout pass; runCatching only logs a failure, so it never escapes into the
     * layout pass.
     */
    private val globalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            runCatching {
                val rect = Rect()
                val activity = TVSDK.unityActivity ?: return@OnGlobalLayoutListener
                val window = activity.window ?: return@OnGlobalLayoutListener
                val decorView = window.decorView ?: return@OnGlobalLayoutListener
                val rootView = decorView.rootView ?: return@OnGlobalLayoutListener
                rootView.getWindowVisibleDisplayFrame(rect)
                // Height hidden below the visible frame. With a root height of 1080 and a visible
                // bottom of 700, this is 380, and a show event reports 380. When the frame reaches
                // the root's bottom it is 0, and a hide event is sent.
                val bottom = rootView.height - rect.bottom

                // Skips layouts whose visible bottom has not moved, so each change is reported
                // once.
                if (lastVisibleBottom == rect.bottom) {
                    return@OnGlobalLayoutListener
                }
                if (bottom > 0) {
                    keyboardStateChange(true, bottom)
                } else {
                    keyboardStateChange(false, bottom)
                }
                // Updated only after a report; an early return above leaves the previous value in
                // place.
                lastVisibleBottom = rect.bottom
            }.onFailure {
                TVLog.d(TAG, "OnGlobalLayoutListener exception", it)
            }
        }

    /**
     * Sends nothing when there is no activity. The reported keyboard width is the screen width
     * from getScreenWidth, the height is the hidden bottom, and the animation duration is a fixed
     * 1.0.
     */
    fun keyboardStateChange(isShow: Boolean, bottom: Int) {
        TVLog.d(TAG, "keyboardStateChange isShow == $isShow  bottom == $bottom")
        TVSDK.unityActivity?.let { activity ->
            val json = JSONObject()
            TVSDK.sendToUnity(
                callObjName,
                callObjMethod,
                "keyboard",
                if (isShow) EVENT_KEYBOARD_SHOW else EVENT_KEYBOARD_HIDDEN,
                json.put(KEY_KEYBOARD_WIDTH, DeviceUtils.getScreenWidth(activity))
                    .put(KEY_KEYBOARD_HEIGHT, bottom)
                    .put(KEY_SCREEN_WIDTH, DeviceUtils.getRealScreenWidth(activity))
                    .put(KEY_SCREEN_HEIGHT,DeviceUtils.getRealScreenHeight(activity))
                    .put(KEY_ANIMATION_DURATION, 1.0f)
            )
        }
    }
}
