/*
 * Holds one selectable option. Equality and hash use only label and value, so changing isSelected
 * never changes which options count as equal.
 */
package com.tencent.bugsubmit.sgame.bean

data class BSSGFiledSelect(
    /** 展示 */
    val label: String,

    /** 值 */
    val value: String,

    /** 是否选中 */
    var isSelected: Boolean = false,
) {

    override fun equals(other: Any?): Boolean {
        if (other is BSSGFiledSelect) {
            if (other.label == label && other.value == value) {
                return true
            }
        }
        return false
    }

    override fun hashCode() = label.hashCode() * 31 + value.hashCode()
}
