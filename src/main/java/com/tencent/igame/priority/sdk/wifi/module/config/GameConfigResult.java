/*
 * Holds the parsed entry configuration on top of the base task result: whether to show the entry,
 * whether to show a red dot, and an extra string.
 */
package com.tencent.igame.priority.sdk.wifi.module.config;

import android.text.TextUtils;

import com.tencent.igame.priority.sdk.common.task.TaskResult;

/**
 * @extends 任务结果基类
 */
public class GameConfigResult extends TaskResult {

    // 是否展示入口
    private boolean showEntry;

    // 红点提示字段
    private boolean redDot;

    /**
     * 额外字段
     */
    private String extra;

    public GameConfigResult() {
        super();
    }

    public void setShowEntry(boolean showEntry) {
        this.showEntry = showEntry;
    }

    public boolean isShowEntry() {
        return this.showEntry;
    }

    public void setRedDot(boolean redDot) {
        this.redDot = redDot;
    }

    public boolean isRedDot() {
        return this.redDot;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Null or empty input is stored as "", so extra is never null once set. Before any call it is
     * null.
     */
    public void setExtra(String extra) {
        this.extra = TextUtils.isEmpty(extra) ? "": extra;
    }
}
