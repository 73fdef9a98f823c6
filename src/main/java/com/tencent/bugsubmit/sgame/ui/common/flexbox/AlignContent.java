/*
 * Align-content values as int constants in an annotation that is kept only in source, numbered 0
 * to 5.
 */
package com.tencent.bugsubmit.sgame.ui.common.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AlignContent {
    int FLEX_START = 0;
    int FLEX_END = 1;
    int CENTER = 2;
    int SPACE_BETWEEN = 3;
    int SPACE_AROUND = 4;
    int STRETCH = 5;
}
