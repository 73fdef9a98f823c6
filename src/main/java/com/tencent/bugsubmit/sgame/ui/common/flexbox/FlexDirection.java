/*
 * Flex direction constants kept only in source: two row values and two column values, 0 to 3.
 */
package com.tencent.bugsubmit.sgame.ui.common.flexbox;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FlexDirection {
    int ROW = 0;
    int ROW_REVERSE = 1;
    int COLUMN = 2;
    int COLUMN_REVERSE = 3;
}
