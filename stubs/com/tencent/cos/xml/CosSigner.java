/*
 * Stand-in for the maker's COS object storage SDK (com.tencent.cos.xml): a request's signature, COS's HMAC-SHA1
 * scheme over the method and path: SignKey = HMAC(secretKey, keyTime); StringToSign =
 * "sha1\n" + keyTime + "\n" + SHA1(method + "\n" + path + "\n\n\n") + "\n"; signature =
 * HMAC(SignKey, StringToSign), all in lower-case hex. No header or parameter is signed.
 */
package com.tencent.cos.xml;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CosSigner {
    public static String signature(String secretKey, String keyTime, String method, String path) {
        try {
            String httpString = method.toLowerCase() + "\n" + path + "\n\n\n";
            String stringToSign = "sha1\n" + keyTime + "\n"
                    + hex(MessageDigest.getInstance("SHA-1").digest(httpString.getBytes(StandardCharsets.UTF_8))) + "\n";
            return hmac(hmac(secretKey, keyTime), stringToSign);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Authorization header of a request. */
    public static String authorization(String secretId, String secretKey, String keyTime, String method, String path) {
        return "q-sign-algorithm=sha1&q-ak=" + secretId + "&q-sign-time=" + keyTime + "&q-key-time=" + keyTime
                + "&q-header-list=&q-url-param-list=&q-signature=" + signature(secretKey, keyTime, method, path);
    }

    private static String hmac(String key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
