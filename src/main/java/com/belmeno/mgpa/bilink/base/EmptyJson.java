package com.belmeno.mgpa.bilink.base;

import org.json.JSONObject;

/**
 * 一个抽象基类，提供一个常量字符串 `emptyJson`，表示一个空的 JSON 字符串。
 */
public abstract class EmptyJson {
    /**
     * 空的 JSON 字符串，"{}"。
     */
    public static final String emptyJson = new JSONObject().toString();
}
