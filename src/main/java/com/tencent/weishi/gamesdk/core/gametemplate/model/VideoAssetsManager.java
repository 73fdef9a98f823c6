/*
 * Maps any requested video file name to one fixed path, set at construction and null with the
 * no-argument constructor.
 */
package com.tencent.weishi.gamesdk.core.gametemplate.model;

public class VideoAssetsManager {

    private String testVideoPath;

    public VideoAssetsManager() {
    }

    public VideoAssetsManager(String testVideoPath) {
        // 测试需要使用的路径
        this.testVideoPath = testVideoPath;
    }

    public String findVideoPath(String fileName) {
        // 忽略参数，直接返回构造时传入的测试视频路径
        return testVideoPath;
    }
}
