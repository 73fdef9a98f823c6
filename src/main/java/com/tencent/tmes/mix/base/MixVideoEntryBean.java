package com.tencent.tmes.mix.base;

import com.tencent.tmes.mix.http.mode.ChannelInfo;

/**
 * What the overlay shows: the live page, how it is launched (1 web, 2 native) and the channels.
 */
public class MixVideoEntryBean {

    private String webVideoUrl;
    private int launchType;
    private ChannelInfo channelList;

    public String getWebVideoUrl() {
        return webVideoUrl;
    }

    public void setWebVideoUrl(String webVideoUrl) {
        this.webVideoUrl = webVideoUrl;
    }

    public int getLaunchType() {
        return launchType;
    }

    public void setLaunchType(int launchType) {
        this.launchType = launchType;
    }

    public ChannelInfo getChannelList() {
        return channelList;
    }

    public void setChannelList(ChannelInfo channelList) {
        this.channelList = channelList;
    }
}
