/*
 * Carries the details of one pusher error as mutable fields, which stay zero or null until set.
 */
package com.tencent.glivetp

class TPError {
    var errorType:Int = 0
    var mainErrorCode: Int = 0
    var subErrorCode:Int = 0
    var message:String? = null
    var connectedIp:String? = null
    var connectedUrl:String? = null

    /**
     * Null fields print as the text null.
     */
    override fun toString(): String {
        return "TPError(" +
                "errorType=$errorType, " +
                "mainErrorCode=$mainErrorCode, " +
                "subErrorCode=$subErrorCode, " +
                "message=$message, " +
                "connectedIp=$connectedIp, " +
                "connectedUrl=$connectedUrl" +
                ")"
    }
}
