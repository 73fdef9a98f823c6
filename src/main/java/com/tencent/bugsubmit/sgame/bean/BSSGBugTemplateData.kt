/*
 * @JvmOverloads lets Java callers omit title and data, which then default to null.
 */
package com.tencent.bugsubmit.sgame.bean

class BSSGBugTemplateData @JvmOverloads constructor(val type:Int, val title: String? = null, val data:List<BSSGTemplateInfo>? = null)
