/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): marks a native module's method
 * that the page's script may call, under the given name.
 */
package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HippyMethod {
    String name();
}
