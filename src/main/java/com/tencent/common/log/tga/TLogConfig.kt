package com.tencent.common.log.tga

/**
 * TLog的配置，链式设置后 build()，交给 [TLog.init]。
 * An empty rootDirectory lets TLog choose the app's external "tga" directory.
 */
class TLogConfig {
    private var consoleLogOpen = false
    private var commonTag = "TGA_SDK_"
    private var logLevel = 2
    private var mode = 0
    private var cacheDays = 0
    private var logDir = "log"
    private var namePrefix = "tga"
    private var pubKey = ""
    private var cacheDir = "cache"
    private var rootDirectory = ""
    private var maxAliveDays = 10

    fun isConsoleLogOpen(open: Boolean) = apply { consoleLogOpen = open }
    fun setCommonTag(tag: String) = apply { commonTag = tag }
    fun setLogLevel(level: Int) = apply { logLevel = level }
    fun setLogDir(dir: String) = apply { logDir = dir }
    fun setNamePrefix(prefix: String) = apply { namePrefix = prefix }
    fun setPubKey(key: String) = apply { pubKey = key }
    fun setCacheDir(dir: String) = apply { cacheDir = dir }
    fun setRootDirectory(dir: String) = apply { rootDirectory = dir }
    fun setMaxAliveDays(days: Int) = apply { maxAliveDays = days }
    fun build() = this

    fun consoleLogOpen() = consoleLogOpen
    fun commonTag() = commonTag
    fun logLevel() = logLevel
    fun mode() = mode
    fun cacheDays() = cacheDays
    fun logDir() = logDir
    fun namePrefix() = namePrefix
    fun pubKey() = pubKey
    fun cacheDir() = cacheDir
    fun rootDirectory() = rootDirectory
    fun maxAliveDays() = maxAliveDays
}
