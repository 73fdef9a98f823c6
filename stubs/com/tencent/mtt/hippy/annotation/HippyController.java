/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): marks a view controller and names
 * the component that the page's script creates through it.
 */
package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HippyController {
    String name();
}
