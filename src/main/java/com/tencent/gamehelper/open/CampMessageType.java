/*
 * Integer message-kind constants, from plain text (1) through link (4) to card share (8), held in
 * an interface so they are implicitly public static final.
 */
package com.tencent.gamehelper.open;

public interface CampMessageType {
    int CampMessageShareType_WedoTeam = 6;
    /**
     * 纯文本
     */
    int TYPE_TEXT = 1;
    /**
     * 图片
     */
    int TYPE_IMAGE = 2;
    /**
     * 视频
     */
    int TYPE_VIDEO = 3;
    /**
     * 链接
     */
    int TYPE_LINK = 4;
    /**
     * 装备
     */
    int TYPE_EQUIP = 5;
    /**
     * 游戏分享
     */
    int TYPE_WZ_GAME_SHARE = 7;
    /**
     * 卡片分享
     */
    int TYPE_WZ_CARD_SHARE = 8;
}
