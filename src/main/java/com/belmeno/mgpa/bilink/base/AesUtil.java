/*
 * Provides static AES/CBC/PKCS5 encryption and decryption of byte arrays with a 32-byte key,
 * Base64 string wrappers around them, and a random alphanumeric string generator. The string
 * methods encode text and key as UTF-8, call the byte methods, and convert the result with Base64
 * without line wraps. Bad arguments, cipher exceptions and encoding errors are caught and turned
 * into an empty array or an empty string. Callers therefore cannot tell a failure from empty input
 * by the result alone.
 */
package com.belmeno.mgpa.bilink.base;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesUtil {

    /**
     * 随机字符串（包含大小写字母和数字）
     */
    public static String randomAlphanumeric(int length) {
        // A new SecureRandom is made per call; each position is a letter or a digit with equal
        // odds, and letters split evenly between cases, so upper case, lower case and digits come
        // out at one quarter, one quarter and one half.
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        int number;
        for (int i = 0; i < length; i++) {
            if (random.nextInt(2) % 2 == 0) { //输出字母还是数字
                if (random.nextInt(2) % 2 == 0) { //输出大写还是小写
                    // 65 plus 0 to 25 covers 'A' to 'Z' in ASCII.
                    number = 65 + random.nextInt(26);
                } else {
                    // 97 plus 0 to 25 covers 'a' to 'z'.
                    number = 97 + random.nextInt(26);
                }
                sb.append((char) number);

            } else {
                number = random.nextInt(10);
                // A digit is appended as its one-character decimal text.
                sb.append(Integer.toString(number));
            }
        }
        return sb.toString();
    }


    /**
     * AES/CBC加密
     *
     * @param key  key长度须为32字节，前16字节同时用作IV
     */
    public static byte[] aesEncrypt(byte[] data, byte[] key) {
        if (data == null || data.length == 0) return new byte[0];
        if (key == null || key.length == 0) return new byte[0];
        // Only a 32-byte key is accepted, which makes this AES-256; 16- or 24-byte keys also give
        // an empty result.
        if (key.length != 32) return new byte[0];

        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            byte[] raw = keySpec.getEncoded();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // The IV is the key's first 16 bytes, so encryption and decryption derive the same IV
            // from the key alone.
            byte[] iv = Arrays.copyOfRange(key, 0, 16);  //取key前面16个字节
            IvParameterSpec param = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, param);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the cipher setup or doFinal throws.
        return new byte[0];
    }

    /**
     * AES/CBC解密
     *
     * @param key  key长度须为32字节，前16字节同时用作IV
     */
    public static byte[] aesDecrypt(byte[] data, byte[] key) {
        if (data == null || data.length == 0) return new byte[0];
        if (key == null || key.length == 0) return new byte[0];
        if (key.length != 32) return new byte[0];

        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            byte[] raw = keySpec.getEncoded();
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = Arrays.copyOfRange(key, 0, 16);  //取key前面16个字节
            IvParameterSpec param = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, param);
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * AES加密，并base64处理
     */
    public static String aesEncryptBase64(String data, String key) {
        try {
            byte[] input = data.getBytes("UTF-8");
            // The key string must encode to exactly 32 UTF-8 bytes, for example 32 ASCII
            // characters; otherwise aesEncrypt returns an empty array and this returns an empty
            // string.
            byte[] keyBytes = key.getBytes("UTF-8");
            byte[] result = aesEncrypt(input, keyBytes);

            // An empty cipher result encodes to an empty string.
            return new String(Base64.encode(result, Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 先用base64解码，再用AES解密
     */
    public static String aesDecryptBase64(String data, String key) {
        try {
            byte[] dataByte = Base64.decode(data.getBytes(), Base64.NO_WRAP);
            byte[] keyBytes = key.getBytes("UTF-8");

            byte[] result = aesDecrypt(dataByte, keyBytes);

            // A failed decryption yields an empty array, which becomes an empty string here.
            return new String(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";

    }
}
