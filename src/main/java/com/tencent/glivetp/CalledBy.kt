package com.tencent.glivetp

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * Source-only annotation describing from which thread a callback is called.
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.FUNCTION)
annotation class CalledBy (
    /**
     * Describes the thread_from of the original caller.
     */
    val threadFrom: String = JAVA_THREAD,
    /**
     * Describes the caller's thread.
     */
    val threadName: String = "main",
)
