/*
 * Stand-in for the SDK's copy of Gson (com.tencent.estv.http.gson): a JSON object.
 */
package com.tencent.estv.http.gson;

import com.google.gson.JsonNull;

public class JsonObject extends JsonElement {
    public JsonObject() {
        this(new com.google.gson.JsonObject());
    }

    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    private com.google.gson.JsonObject object() {
        return (com.google.gson.JsonObject) element;
    }

    public void addProperty(String property, String value) {
        object().addProperty(property, value);
    }

    public void addProperty(String property, Number value) {
        object().addProperty(property, value);
    }

    public void add(String property, JsonElement value) {
        object().add(property, value == null ? JsonNull.INSTANCE : value.element);
    }
}
