/*
 * Encrypts strings and decrypts byte arrays with AES in CBC mode with PKCS5 padding, turning any
 * key string into a 32-byte key through buildKey. Each two-argument overload passes an empty IV,
 * which selects a 16-byte zero IV, so data from encrypt(content, key) decrypts through
 * decrypt(data, key). Failures are logged rather than thrown, and the method returns an empty
 * array, which callers take as the failure signal.
 */
package com.tencent.igame.priority.sdk.common.g.crypto;

import android.text.TextUtils;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{
    // Pads or truncates the key string to 32 bytes.
    private static SecretKeySpec buildKey(String keyString)
    {
        // Positions the key does not reach keep the fill byte 88. A key "abc" becomes its 3 bytes
        // plus 29 filler bytes, a 40-byte key loses its last 8 bytes, and the key is always
        // AES-256.
        byte[] keyBytes = new byte[32];
        Arrays.fill(keyBytes, (byte)88);
        byte[] source = keyString.getBytes();
        System.arraycopy(source, 0, keyBytes, 0, source.length < 32 ? source.length : 32);
        return new SecretKeySpec(keyBytes, "AES");
    }

    public static byte[] encrypt(String content, String key) {
        return encrypt(content, key, "");
    }

    public static byte[] encrypt(String content, String key, String iv) {
        byte[] result = new byte[0];
        // Null or empty content or key returns the empty array without touching the cipher.
        if ((TextUtils.isEmpty(content)) || (TextUtils.isEmpty(key))) {
            return result;
        }
        try {
            SecretKeySpec keySpec = buildKey(key);
            byte[] contentBytes = content.getBytes("UTF8");
            byte[] zeroIv = new byte[16];
            Arrays.fill(zeroIv, (byte)0);
            // A non-empty IV string must encode to exactly 16 bytes. Any other length makes init
            // throw InvalidAlgorithmParameterException, which is logged and gives an empty result.
            IvParameterSpec ivSpec = new IvParameterSpec(TextUtils.isEmpty(iv) ? zeroIv : iv.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // PKCS5 padding adds 1 to 16 bytes, so 5 UTF-8 bytes encrypt to 16 and 16 bytes
            // encrypt to 32.
            result = cipher.doFinal(contentBytes);
        } catch (InvalidKeyException e) {
            PrivilegeLog.logException(e);
        } catch (UnsupportedEncodingException e) {
            PrivilegeLog.logException(e);
        } catch (NoSuchAlgorithmException e) {
            PrivilegeLog.logException(e);
        } catch (BadPaddingException e) {
            PrivilegeLog.logException(e);
        } catch (NoSuchPaddingException e) {
            PrivilegeLog.logException(e);
        } catch (IllegalBlockSizeException e) {
            PrivilegeLog.logException(e);
        } catch (InvalidAlgorithmParameterException e) {
            PrivilegeLog.logException(e);
        }
        return result;
    }

    public static byte[] decrypt(byte[] data, String key) {
        return decrypt(data, key, "");
    }

    public static byte[] decrypt(byte[] data, String key, String iv) {
        byte[] result = new byte[0];
        // Only null data and an empty key are refused here. Key and IV must match those used to
        // encrypt, and a wrong key usually shows up as BadPaddingException, which is logged and
        // gives an empty array.
        if ((data == null) || (TextUtils.isEmpty(key))) {
            return result;
        }
        try {
            SecretKeySpec keySpec = buildKey(key);
            byte[] zeroIv = new byte[16];
            Arrays.fill(zeroIv, (byte)0);
            IvParameterSpec ivSpec = new IvParameterSpec(TextUtils.isEmpty(iv) ? zeroIv : iv.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            result = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            PrivilegeLog.logException(e);
        } catch (NoSuchPaddingException e) {
            PrivilegeLog.logException(e);
        } catch (InvalidKeyException e) {
            PrivilegeLog.logException(e);
        } catch (IllegalBlockSizeException e) {
            PrivilegeLog.logException(e);
        } catch (BadPaddingException e) {
            PrivilegeLog.logException(e);
        } catch (InvalidAlgorithmParameterException e) {
            PrivilegeLog.logException(e);
        }
        return result;
    }
}
