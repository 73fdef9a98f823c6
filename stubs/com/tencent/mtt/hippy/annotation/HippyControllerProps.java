/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): marks a view controller's setter
 * for a component prop, with the value used when the page gives none.
 */
package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HippyControllerProps {
    String STRING = "string";
    String NUMBER = "number";
    String BOOLEAN = "boolean";

    String name();

    String defaultType() default STRING;

    String defaultString() default "";

    double defaultNumber() default 0;

    boolean defaultBoolean() default false;
}
