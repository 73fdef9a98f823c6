package com.tencent.estv.livesdk.utils;

import com.tencent.estv.http.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON to and from beans. Text that does not parse gives null.
 */
public class GsonUtils {
    private static final String TAG = "livesdk_GsonUtils";
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return GSON.fromJson(json, classOfT);
        } catch (RuntimeException e) {
            L.e(TAG, "fromJson " + classOfT.getSimpleName() + " failed: " + e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            return GSON.fromJson(json, typeOfT);
        } catch (RuntimeException e) {
            L.e(TAG, "fromJson " + typeOfT + " failed: " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }
}
