package com.tencent.estv.livesdk.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request for the SDK's servers: HMAC-SHA256 with the app's secret key over path, query
 * (with its "?") and body, as lower-case hex.
 */
public class TGASHA256EncryptUtil {
    public static String getToken(String path, String query, String body, String secretKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(secretKey).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sign = mac.doFinal((path + query + body).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : sign) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            L.e("livesdk_SHA256", "sign failed: " + e.getMessage());
            return "";
        }
    }
}
