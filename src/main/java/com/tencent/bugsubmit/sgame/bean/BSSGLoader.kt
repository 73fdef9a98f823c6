/*
 * Holds a load state code, such as STATE_LOADING or STATE_NO_DATA, with tips text to show.
 */
package com.tencent.bugsubmit.sgame.bean

/** 数据加载相关状态和内容 */
class BSSGLoader(
    var state: Int,
    var tipsText: String,
) {
    companion object {
        /** 加载中 */
        const val STATE_LOADING = 0

        /** 没有数据 */
        const val STATE_NO_DATA = 1
    }
}
