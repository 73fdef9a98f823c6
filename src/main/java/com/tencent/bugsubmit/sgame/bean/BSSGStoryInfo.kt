package com.tencent.bugsubmit.sgame.bean

/**
 * A story found by the story search: its id and name.
 */
data class BSSGStoryInfo(val id: String, val name: String)
