/*
 * Align-items values as int constants in an annotation kept only in source, numbered 0 to 4.
 */
package com.tencent.bugsubmit.sgame.ui.common.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AlignItems {
    int FLEX_START = 0;
    int FLEX_END = 1;
    int CENTER = 2;
    int BASELINE = 3;
    int STRETCH = 4;
}
