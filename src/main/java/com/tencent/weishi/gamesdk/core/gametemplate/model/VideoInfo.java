/*
 * Plain holder for a list of integer timestamp lists, the same shape as the QT time-range list in
 * VideoCollection.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.model;

import java.util.List;

public class VideoInfo {
    private List<List<Integer>> timestampList;

    public List<List<Integer>> getTimestampList() {
        return timestampList;
    }

    public void setTimestampList(List<List<Integer>> timestampList) {
        this.timestampList = timestampList;
    }

}
