/*
 * Stand-in for the SDK's copy of Gson (com.tencent.estv.http.gson.reflect): the type that an
 * anonymous subclass names, e.g. new TypeToken<BaseResp<AuthBean>>() {}.getType().
 */
package com.tencent.estv.http.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
