/*
 * Creates a new MD5 MessageDigest on each call, so callers never share digest state.
 */
package com.belmeno.mgpa.turborx.util

import java.security.MessageDigest

internal object Md5DigestFactory : () -> MessageDigest {
    override fun invoke(): MessageDigest {
        return MessageDigest.getInstance("MD5")
    }
}
