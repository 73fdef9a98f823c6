package com.tencent.tv.core.utils

/**
 * Null-to-default getters giving 0, 0F, 0L, false or an empty string.
 */
val Int?.softValue: Int get() = this ?: 0

val Float?.softValue: Float get() = this ?: 0F

val Long?.softValue: Long get() = this ?: 0L

val Boolean?.softValue: Boolean get() = this ?: false

val String?.softValue: String get() = this ?: ""
