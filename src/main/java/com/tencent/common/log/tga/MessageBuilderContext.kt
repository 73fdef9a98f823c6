package com.tencent.common.log.tga

/**
 * The receiver of TLog's message-builder lambdas.
 */
object MessageBuilderContext
