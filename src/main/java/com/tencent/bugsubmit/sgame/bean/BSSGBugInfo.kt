/*
 * Holds one bug's id, name, status and owner, compared by value.
 */
package com.tencent.bugsubmit.sgame.bean

data class BSSGBugInfo(val id:String, val name:String, val status:String, val statusKey:String, val currentOwner:String)
