/*
 * Stand-in for the maker's Hippy JS engine (com.tencent.mtt.hippy): an error of the page's script,
 * with its script stack.
 */
package com.tencent.mtt.hippy.common;

public class HippyJsException extends Exception {
    private final String stack;

    public HippyJsException(String message, String stack) {
        super(message);
        this.stack = stack;
    }

    public String getStack() {
        return stack;
    }
}
