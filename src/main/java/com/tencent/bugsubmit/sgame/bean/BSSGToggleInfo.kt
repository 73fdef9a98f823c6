package com.tencent.bugsubmit.sgame.bean

/**
 * One attachment or status toggle: the key sent on, the name shown, and its state. A disabled
 * toggle keeps its state when clicked.
 */
data class BSSGToggleInfo(val key: String, val name: String, var isChecked: Boolean) {
    var isDisabled: Boolean = false

    companion object {
        const val KEY_LOG = "uploadLog"
        const val KEY_ABC = "uploadABC"
    }
}
