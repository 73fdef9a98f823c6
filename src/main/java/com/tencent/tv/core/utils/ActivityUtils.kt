/*
 * Starts an activity as a new task, copying each entry of an optional string map into the launch
 * intent as an extra.
 */
package com.tencent.tv.core.utils

import android.content.Context
import android.content.Intent

object ActivityUtils {

    fun startActivity(context: Context, activityClazz: Class<*>, params: Map<String, String>?) {
        Intent(context, activityClazz).apply {
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK
            // A null or empty map adds no extras, and the activity still starts.
            params.let {
                if(!it.isNullOrEmpty()){
                    it.forEach{ entry->
                        putExtra(entry.key, entry.value)
                    }
                }
            }
        }.also { context.startActivity(it) }
    }

}
