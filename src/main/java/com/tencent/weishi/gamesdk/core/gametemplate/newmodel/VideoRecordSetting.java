/*
 * Holds the single Gson-exposed needAudio integer of a video's record setting, read and written
 * through its getter and setter.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.newmodel;

import com.google.gson.annotations.Expose;

public class VideoRecordSetting {
    public static final String TAG = "VideoRecordSetting";
    @Expose
    private int needAudio;

    public int getNeedAudio() {
        return needAudio;
    }

    public void setNeedAudio(int needAudio) {
        this.needAudio = needAudio;
    }
}
