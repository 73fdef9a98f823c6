/*
 * Defines the two thread labels that CalledBy.threadFrom accepts; JAVA_THREAD is the default.
 */
@file:JvmName("CalledByKt")

package com.tencent.glivetp

const val JAVA_THREAD = "java-thread"
const val NATIVE_THREAD = "native-thread"
