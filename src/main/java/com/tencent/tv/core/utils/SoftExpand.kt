package com.tencent.tv.core.utils

/**
 * Null-to-default getters giving 0, 0F, 0L, false or an empty string.
 */
val Int?.softValue: Int get() = this ?: 0

val Float?.softValue: Float get() = this ?: 0F

val Long?.softValue: Long get() = this ?: 0L

val Boolean?.softValue: Boolean get() = this ?: false

val String?.softValue: String get() = this ?: ""

// The same values as functions, for the callers' two forms x.getSoftValue() and getSoftValue(x);
// @JvmName keeps them apart from the getters above on the JVM.
@JvmName("softInt") fun Int?.getSoftValue(): Int = softValue

@JvmName("softFloat") fun Float?.getSoftValue(): Float = softValue

@JvmName("softLong") fun Long?.getSoftValue(): Long = softValue

@JvmName("softBoolean") fun Boolean?.getSoftValue(): Boolean = softValue

@JvmName("softString") fun String?.getSoftValue(): String = softValue

@JvmName("softStringOf") fun getSoftValue(value: String?): String = value.softValue
