package com.tencent.bugsubmit.sgame.util;

import org.apache.commons.text.StringEscapeUtils;

/**
 * HTML entity unescaping for the text typed into the submit page, handed on to Apache Commons
 * Text.
 */
public class BSSGStringEscapeUtils {

    public static String unescapeHtml4(String input) {
        return StringEscapeUtils.unescapeHtml4(input);
    }
}
