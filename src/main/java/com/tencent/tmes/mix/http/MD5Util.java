/*
 * Hashes a string with MD5 and returns the digest as lowercase hexadecimal, or an empty string for
 * null or empty input.
 */
package com.tencent.tmes.mix.http;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte such as -16 into 240 ("f0") instead of a
                // sign-extended value.
                String temp = Integer.toHexString(b & 0xff);
                // Pads single digits, so 10 gives "a" and then "0a", keeping each successful
                // result at 32 characters.
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


}
