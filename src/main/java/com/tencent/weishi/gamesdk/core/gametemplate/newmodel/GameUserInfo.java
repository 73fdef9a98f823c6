package com.tencent.weishi.gamesdk.core.gametemplate.newmodel;

/**
 * 视频的用户信息；模板中携带，SDK 不读取其内容
 */
public class GameUserInfo {
}
