/*
 * Stand-in for the SDK's copy of Gson (com.tencent.estv.http.gson): a JSON tree, held as Gson's
 * own (com.google.gson) tree.
 */
package com.tencent.estv.http.gson;

public abstract class JsonElement {
    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    /** The object or array that the tree is; null for anything else. */
    static JsonElement wrap(com.google.gson.JsonElement element) {
        if (element != null && element.isJsonObject()) {
            return new JsonObject(element.getAsJsonObject());
        }
        if (element != null && element.isJsonArray()) {
            return new JsonArray(element.getAsJsonArray());
        }
        return null;
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
