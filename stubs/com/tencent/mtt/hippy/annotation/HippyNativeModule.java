/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): marks a native module and names
 * it as the page's script calls it.
 */
package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HippyNativeModule {
    String name();
}
