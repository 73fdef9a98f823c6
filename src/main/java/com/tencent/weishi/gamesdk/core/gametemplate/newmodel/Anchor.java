package com.tencent.weishi.gamesdk.core.gametemplate.newmodel;

import com.google.gson.annotations.Expose;

/**
 * 奇点：片段内一个事件的时间（录像时间轴，ms）
 */
public class Anchor {
    @Expose
    private long eventTime;

    public long getEventTime() {
        return eventTime;
    }
}
