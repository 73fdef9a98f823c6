package com.tencent.tga.livesdk.uitl;

import java.util.regex.Pattern;

/**
 * Prepares JSON for the log: the values of openid and token keys are masked.
 */
public class JsonHandleUtils {

    private static final Pattern SECRET = Pattern.compile("(\"[a-z_]*(openid|open_id|token)\"\\s*:\\s*\")[^\"]*(\")");

    public static String jsonHandle(String json) {
        if (json == null) {
            return "";
        }
        return SECRET.matcher(json).replaceAll("$1***$3");
    }
}
