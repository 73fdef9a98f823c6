/*
 * Reads the next chunk of a file stream into a reused buffer and returns the byte count, which is
 * -1 at end of stream.
 */
package com.belmeno.mgpa.turborx.util

import java.io.FileInputStream

internal class FileChunkReader(
    private val stream: FileInputStream,
    private val buffer: ByteArray
) : () -> Int {
    override fun invoke(): Int {
        return stream.read(buffer)
    }
}
