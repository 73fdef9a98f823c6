/*
 * Wraps a value read from the preferences, converts it on request, and moves strings into and out
 * of their stored form: AES with the key from the app's STORE_KEY setting, then Base64. Because
 * setFrom yields decrypted strings, the getters mostly parse text; a default passed by the caller
 * may arrive as its own type.
 */
package com.tencent.igame.priority.sdk.common.storage;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.igame.priority.sdk.common.g.crypto.AesCipher;

public class StoredValue {
    private Object value;

    public StoredValue(Object value) {
        this.value = value;
    }

    /**
     * The key of the stored values: the app's setting com.tencent.igame.priority.STORE_KEY.
     */
    private static String storeKey() {
        return PrefsStore.getSetting("com.tencent.igame.priority.STORE_KEY", "");
    }

    public static String encrypt(String plain) {
        byte[] bytes = AesCipher.encrypt(plain, storeKey());
        // AesCipher returns an empty array for an empty plain text or store key and on failure,
        // and that becomes an empty string here.
        return ((bytes != null) && (bytes.length != 0)) ? Base64.encodeToString(bytes, Base64.DEFAULT) : "";
    }

    public static String decrypt(String enStr) {
        // A wrong store key or damaged data ends as an empty string, which getString returns as it
        // is, getInt and getLong read as 0, and getBoolean reads as false.
        byte[] bytes = AesCipher.decrypt(Base64.decode(enStr, Base64.DEFAULT), storeKey());
        return ((bytes != null) && (bytes.length != 0)) ? new String(bytes) : "";
    }

    public int getInt() {
        if ((this.value != null) && ((this.value instanceof Integer))) {
            return ((Integer) this.value).intValue();
        }
        if ((this.value != null) && ((this.value instanceof String)) && (!TextUtils.isEmpty((String) this.value))) {
            // Text that is not a decimal integer throws NumberFormatException.
            return Integer.parseInt((String) this.value);
        }
        return 0;
    }

    public long getLong() {
        if ((this.value != null) && ((this.value instanceof Long))) {
            return ((Long) this.value).longValue();
        }
        if ((this.value != null) && ((this.value instanceof String)) && (!TextUtils.isEmpty((String) this.value))) {
            return Long.parseLong((String) this.value);
        }
        return 0L;
    }

    public String getString() {
        if ((this.value != null) && ((this.value instanceof String))) {
            return (String) this.value;
        }
        return "";
    }

    // Stored strings are encrypted; anything else falls back to the default.
    public void setFrom(Object stored, Object defaultValue) {
        if (stored == null) {
            this.value = defaultValue;
            return;
        }
        if (stored instanceof String) {
            this.value = decrypt((String) stored);
            return;
        }
        this.value = defaultValue;
    }

    public boolean getBoolean() {
        if ((this.value != null) && ((this.value instanceof Boolean))) {
            return ((Boolean) this.value).booleanValue();
        }
        if ((this.value != null) && ((this.value instanceof String)) && (!TextUtils.isEmpty((String) this.value))) {
            // Only "1" reads as true, matching how PrefsStore.put stores booleans; "0" and other
            // numbers read as false.
            return Integer.parseInt((String) this.value) == 1;
        }
        return false;
    }
}
