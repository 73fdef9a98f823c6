/*
 * Encrypts and decrypts byte arrays with XXTEA by packing bytes into little-endian 32-bit words,
 * running the rounds over the whole word array and unpacking the result. Byte encryption appends
 * the plaintext length as an extra word, and byte decryption reads that last word back to trim
 * padding, so the two byte methods must be used as a pair. Keys are packed the same way and
 * zero-padded to four words.
 */
package com.tencent.gamehelper.open.utils;

/**
 * XXTEA 加密算法实现。
 */
public class CampXXTEA {

    private CampXXTEA() {
    }

    /**
     * 加密
     *
     * @param data 需要加密的完整数据，完整性由调用方自行保证
     * @param key  密钥，不足 16 字节时以 0 补齐
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        // Packing with the length word makes every non-empty input at least two words, so the
        // rounds always run; 10 bytes become three data words plus a final word holding 10.
        return toByteArray(encrypt(toIntArray(data, true), toIntArray(key, false)), false);
    }

    /**
     * 解密
     *
     * @param data 需要解密的完整数据，完整性由调用方自行保证
     * @param key  密钥，不足 16 字节时以 0 补齐
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        // Ciphertext is unpacked without a length word; after decryption the last word is taken as
        // the real byte count, and null comes back when it exceeds the array's capacity.
        return toByteArray(decrypt(toIntArray(data, false), toIntArray(key, false)), true);
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;

        if (n < 1) {
            return v;
        }
        // Only k[0] to k[3] are ever indexed, since p & 3 ^ e stays in 0..3, so key bytes beyond
        // the sixteenth have no effect.
        if (k.length < 4) {
            int[] key = new int[4];

            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        int z = v[n];
        int y = v[0];

        int DELTA = 0x9e3779b9; /* a key schedule constant */
        int d, e, q;
        // Fewer rounds run as the array grows: four words give 6 + 52 / 4 = 19 passes.
        for (d = 0, q = 6 + 52 / (n + 1); q-- > 0; ) {
            d += DELTA;
            e = d >>> 2 & 3;

            int p;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (d ^ y) + (k[p & 3 ^ e] ^ z);
            }
            y = v[0];
            z = v[n] += (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (d ^ y) + (k[p & 3 ^ e] ^ z);
        }
        return v;
    }

    public static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;

        if (n < 1) {
            return v;
        }
        if (k.length < 4) {
            int[] key = new int[4];

            System.arraycopy(k, 0, key, 0, k.length);
            k = key;
        }
        int z = v[n];
        int y = v[0];

        int DELTA = 0x9e3779b9; /* a key schedule constant */
        int d, e, q;
        q = 6 + 52 / (n + 1);
        int p;
        // Starting the sum at q * DELTA, with 32-bit wraparound, and subtracting DELTA each pass
        // replays the encryption sums in reverse for exactly q passes; like encryption, this
        // overwrites v in place.
        for (d = q * DELTA; d != 0; d -= DELTA) {
            e = d >>> 2 & 3;

            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (d ^ y) + (k[p & 3 ^ e] ^ z);
            }
            z = v[n];
            y = v[0] -= (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (d ^ y) + (k[p & 3 ^ e] ^ z);
        }
        return v;
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int n = ((data.length & 0x3) == 0) ? (data.length >>> 2) : ((data.length >>> 2) + 1);
        int[] result;

        if (includeLength) {
            result = new int[n + 1];
            result[n] = data.length;
        } else {
            result = new int[n];
        }
        int length = data.length;
        for (int i = 0; i < length; ++i) {
            // Byte i lands in word i / 4 at bit offset 8 * (i % 4), so the bytes 0x01, 0x02 become
            // the word 0x0201.
            result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 0x3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data, boolean includeLength) {
        int n = data.length << 2;

        if (includeLength) {
            int m = data[data.length - 1];
            if (m > n) {
                return null;
            } else {
                n = m;
            }
        }
        byte[] result = new byte[n];

        for (int i = 0; i < n; ++i) {
            result[i] = (byte) ((data[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
        }
        return result;
    }

}
