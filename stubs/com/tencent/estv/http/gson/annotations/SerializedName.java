/*
 * Stand-in for the SDK's copy of Gson (com.tencent.estv.http.gson.annotations): the JSON name of
 * a field.
 */
package com.tencent.estv.http.gson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializedName {
    String value();
}
