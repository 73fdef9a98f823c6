/*
 * Computes an MD5 digest in steps. init must succeed before update or finish, otherwise they hit a
 * null digest. finish returns lowercase hex, and digest() resets the state for reuse.
 */
package com.belmeno.mgpa.bilink.base;

import java.security.MessageDigest;

public class Md5Digester {

    private MessageDigest digest;

    private String cachedDigest = "";

    public void update(byte[] buffer, int offset, int length) {
        digest.update(buffer, offset, length);
    }

    public boolean init() {
        try {
            digest = MessageDigest.getInstance("MD5");
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    public String finish() {
        final byte[] md5 = digest.digest();
        return toHex(md5);
    }

    /**
     * Emits two lowercase hex digits per byte, high nibble first. The mask after >>> removes sign
     * extension, so byte 0xAB gives a then b, and a 16-byte MD5 gives 32 characters.
     */
    private static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < data.length; i++) {
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;

            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    sb.append((char) ('0' + halfbyte));
                } else {
                    sb.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }

        return sb.toString();
    }

}
