/*
 * Stand-in for the SDK's copy of Gson (com.tencent.estv.http.gson): a JSON array.
 */
package com.tencent.estv.http.gson;

import com.google.gson.JsonNull;

public class JsonArray extends JsonElement {
    public JsonArray() {
        this(new com.google.gson.JsonArray());
    }

    JsonArray(com.google.gson.JsonArray array) {
        super(array);
    }

    public void add(JsonElement value) {
        ((com.google.gson.JsonArray) element).add(value == null ? JsonNull.INSTANCE : value.element);
    }
}
