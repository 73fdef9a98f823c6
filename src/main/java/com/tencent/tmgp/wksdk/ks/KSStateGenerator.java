/*
 * Produces random 10-character strings of ASCII letters and digits from one shared SecureRandom.
 */
package com.tencent.tmgp.wksdk.ks;

import java.security.SecureRandom;

public class KSStateGenerator {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();
    private static final int length = 10;

    public static String generateState() {
        StringBuilder state = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks each character uniformly among the 62 letters and digits.
            state.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return state.toString();
    }
}
