/*
 * Pairs an Effect with a selected position and a download state for display, plus an optional list
 * of DownloadInfo resources. Callers change the state through the setters, and nothing here
 * validates the values.
 */
package com.tencent.weishi.gamesdk.core.net.response.template;

import com.tencent.weishi.gamesdk.core.download.DownloadInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class EffectWrapper {

    private int selectPosition = 0;//当前选中的位置
    private int downloadState = 0; // 下载状态
    private Effect effect;
    //相关的资源信息
    private ArrayList<DownloadInfo> mResourcesInfo;

    public EffectWrapper(Effect effect, int position, int downloadState) {
        this.effect = effect;
        this.selectPosition = position;
        this.downloadState = downloadState;
    }

    public Effect getEntity() {
        return effect;
    }

    /**
     * Only the value 1 counts as downloaded; 0, which is the field default, and any other value
     * return false.
     */
    public boolean isDownloaded() {
        return downloadState == 1;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectedPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    public ArrayList<DownloadInfo> getResourcesInfo() {
        return mResourcesInfo;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getResourcesInfo. The field stays null until this is called.
     */
    public void setResourcesInfo(ArrayList<DownloadInfo> info) {
        mResourcesInfo = info;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadState {
    }
}
