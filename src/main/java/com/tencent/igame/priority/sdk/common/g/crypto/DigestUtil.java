/*
 * Computes MD5 digests of strings or byte arrays as 32 lowercase hex characters, returning null
 * when hashing fails.
 */
package com.tencent.igame.priority.sdk.common.g.crypto;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class DigestUtil
{
    public static String hexDigest(String text)
    {
        byte[] bytes;
        try
        {
            // UTF-8 is preferred so the same text hashes the same way everywhere, with the default
            // charset only as a fallback. The text must not be null, because getBytes runs outside
            // any catch.
            bytes = text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        return hexDigest(bytes);
    }

    // Returns the MD5 digest (16 bytes) as lowercase hex, or null on failure.
    public static String hexDigest(byte[] data)
    {
        String result;
        try
        {
            char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.update(data);

            byte[] hash = messageDigest.digest();

            char[] hex = new char[32];
            int j = 0;
            for (int i = 0; i < 16; i++)
            {
                byte b = hash[i];
                // The byte is sign-extended to int, so the mask keeps only the high nibble: byte
                // 0xA7 gives 'a' here and '7' on the next line.
                hex[j++] = hexDigits[(b >>> 4 & 0xF)];
                hex[j++] = hexDigits[(b & 0xF)];
            }
            result = new String(hex);
        } catch (Exception e) {
            PrivilegeLog.logException(e);
            result = null;
        }
        return result;
    }
}
