/*
 * Pairs a menu title with its view and a mutable selected flag.
 */
package com.tencent.bugsubmit.sgame.bean

import android.view.View

class BSSGSettingMenu @JvmOverloads constructor(
    val title: String,
    val view: View,
    var selected: Boolean = false
)
