/*
 * Stand-in for the copy of Gson that the live-video SDK carries under its own package
 * (com.tencent.estv.http.gson). It hands on to Gson from Maven Central (com.google.gson): a field
 * takes the name that this package's @SerializedName gives it, and this package's JsonObject and
 * JsonArray are read and written as the JSON they hold.
 */
package com.tencent.estv.http.gson;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.tencent.estv.http.gson.annotations.SerializedName;

import java.io.IOException;
import java.lang.reflect.Type;

public class Gson {
    private final com.google.gson.Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(field -> {
                SerializedName name = field.getAnnotation(SerializedName.class);
                return name != null ? name.value() : field.getName();
            })
            .registerTypeAdapterFactory(new TypeAdapterFactory() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> TypeAdapter<T> create(com.google.gson.Gson gson, TypeToken<T> type) {
                    if (!JsonElement.class.isAssignableFrom(type.getRawType())) {
                        return null;
                    }
                    TypeAdapter<com.google.gson.JsonElement> json = gson.getAdapter(com.google.gson.JsonElement.class);
                    return (TypeAdapter<T>) new TypeAdapter<JsonElement>() {
                        @Override
                        public void write(JsonWriter out, JsonElement value) throws IOException {
                            json.write(out, value == null ? JsonNull.INSTANCE : value.element);
                        }

                        @Override
                        public JsonElement read(JsonReader in) throws IOException {
                            return JsonElement.wrap(json.read(in));
                        }
                    };
                }
            })
            .create();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }
}
