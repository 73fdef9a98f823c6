/*
 * Produces lowercase 32-character hex MD5 digests of a string's UTF-8 bytes or of a file's bytes,
 * and returns null when hashing or reading fails. The two paths format the digest differently, one
 * through BigInteger with zero padding and the other byte by byte, and both give the same text for
 * the same bytes.
 */
package com.belmeno.mgpa.bilink.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 一个抽象类，提供 MD5 哈希计算相关的工具方法。
 */
public abstract class Md5Util {
    /**
     * 十六进制字符表。
     */
    private static final char[] HEX_DIGITS = {
        48, 49, 50, 51, 52, 53, 54, 55, 
        56, 57, 97, 98, 99, 100, 101, 102
    };

    /**
     * 确保十六进制字符串的长度为 32 位，通过在前面填充 "0" 来实现。
     * @param s 要检查和填充的十六进制字符串。
     * @return 长度为 32 位的字符串。
     */
    private static String padToLength32(String s) {
        // BigInteger drops leading zeros, so a digest whose first byte is 0x0a prints as 31
        // characters. Each recursive call prepends one "0" until the length is 32.
        return s.length() != 32 ? padToLength32("0" + s) : s;
    }

    /**
     * 计算给定字符串的 MD5 哈希值。
     * @param str 要计算 MD5 的原始字符串。
     * @return 十六进制的 MD5 哈希字符串，如果计算失败则返回 `null`。
     */
    public static String md5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes("utf-8"));
            return padToLength32(new BigInteger(1, md5.digest()).toString(16));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * 计算给定文件的 MD5 哈希值。
     * @param file 要计算 MD5 的文件对象。
     * @return 十六进制的 MD5 哈希字符串，如果计算失败则返回 `null`。
     */
    public static String md5OfFile(File file) {
        FileInputStream fis = null;
        try {
            byte[] buffer = new byte[2048];
            fis = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            int read;
            // read returns -1 at end of file, and the file is hashed in 2048-byte chunks so that
            // it is never loaded whole.
            while ((read = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, read);
            }
            return toHexString(md5.digest());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
            return null;
        } finally {
            // This runs on every path, including when the stream failed to open and fis is still
            // null.
            IoUtils.close(fis);
        }
    }

    /**
     * 将字节数组转换为十六进制字符串。
     * @param b 要转换的字节数组。
     * @return 转换后的十六进制字符串。
     */
    private static String toHexString(byte[] b) {
        StringBuffer hexBuffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 255 turns the signed byte into 0..255, so byte -1 gives "ff". Values
            // under 16 get a leading "0" so that each byte takes two characters, as in 10 giving
            // "0a".
            int value = b[i] & 255;
            if (value < 16) {
                hexBuffer.append("0");
            }
            hexBuffer.append(Integer.toHexString(value));
        }
        return hexBuffer.toString();
    }
}
