package com.tencent.weishi.gamesdk.core.gametemplate.newmodel;

/**
 * 奇点在影片中的位置：索引（从 1 起）、类型（0 片段起点，1 片段终点，2 片段内）、所在片段，
 * 片段内时间与片段开始时间（秒）
 */
public class AnchorWrapper {
    public int anchorIndex;
    public int anchorType;
    public int tavMovieVideoClipIndex;
    public float anchorEventTime;
    public float fragmentStartTime;
}
