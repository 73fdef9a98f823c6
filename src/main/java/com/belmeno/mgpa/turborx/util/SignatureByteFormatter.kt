/*
 * Formats a byte as two lowercase hex digits; byte -86 gives "aa".
 */
package com.belmeno.mgpa.turborx.util

internal object SignatureByteFormatter : (Byte) -> CharSequence {
    override fun invoke(byte: Byte): CharSequence {
        return "%02x".format(byte)
    }
}
