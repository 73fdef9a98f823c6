/*
 * Compresses a byte array into gzip format in memory, returning null for null or empty input and
 * when compression fails.
 */
package com.tencent.igame.priority.sdk.common.g.crypto;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipCodec
{
    public static byte[] compress(byte[] data)
    {
        if ((data == null) || (data.length == 0)) {
            return null;
        }
        try
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(output);
            gzip.write(data);
            // Closing finishes the gzip stream and writes its trailer into the buffer; reading the
            // buffer before this would give an incomplete archive.
            gzip.close();
            return output.toByteArray();
        } catch (IOException e) {
            PrivilegeLog.logException(e);
        }
        return null;
    }
}
