/*
 * Defines the pusher's lifecycle status codes and turns a code back into its constant's name as
 * text.
 */
package com.tencent.glivetp

object PusherStatus {
     const val STATUS_UNKNOWN = 0
     const val STATUS_CREATED = 1
     const val STATUS_PREPARED = 2
     const val STATUS_PUSHING = 3
     const val STATUS_PAUSED = 4
     const val STATUS_STOPPED = 5
     const val STATUS_ERROR = 6

     /**
      * Any value outside 1 to 6, including STATUS_UNKNOWN's 0, falls through the when and keeps
      * the default "STATUS_UNKNOWN". For example, 7 gives "STATUS_UNKNOWN" and 3 gives
      * "STATUS_PUSHING".
      */
     fun getReadableStatus(status: Int): String {
        var readableStatus = "STATUS_UNKNOWN"
        when (status) {
            STATUS_CREATED -> {
                readableStatus = "STATUS_CREATED"
            }
            STATUS_PREPARED -> {
                readableStatus = "STATUS_PREPARED"
            }
            STATUS_PUSHING -> {
                readableStatus = "STATUS_PUSHING"
            }
            STATUS_PAUSED -> {
                readableStatus = "STATUS_PAUSED"
            }
            STATUS_STOPPED -> {
                readableStatus = "STATUS_STOPPED"
            }
            STATUS_ERROR -> {
                readableStatus = "STATUS_ERROR"
            }
        }
        return readableStatus
    }
}
