package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.BiLinkInitInfo;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

/**
 * The engine's JSON for init info and devices: their fields by name, as JsonConverter writes them.
 */
public class InitInfoJsonUtil {

    public static String toJson(BiLinkInitInfo initInfo) {
        return JsonConverter.toJson(initInfo);
    }

    /**
     * null when the JSON is missing or malformed.
     */
    public static BiLinkInitInfo parseInitInfo(String json) {
        return parse(json, BiLinkInitInfo.class);
    }

    public static BiLinkDevice parseDevice(String json) {
        return parse(json, BiLinkDevice.class);
    }

    private static <T> T parse(String json, Class<T> type) {
        try {
            return JsonConverter.GSON.fromJson(json, type);
        } catch (Exception e) {
            BiLinkLog.error("[BiLink][Json]", "parse " + type.getSimpleName() + " failed: " + e.getMessage());
            return null;
        }
    }
}
