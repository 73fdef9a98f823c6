package com.belmeno.mgpa.bilink.base;

import com.google.gson.Gson;

/**
 * JSON of the objects handed to the engine: their fields by name.
 */
public class JsonConverter {
    static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
