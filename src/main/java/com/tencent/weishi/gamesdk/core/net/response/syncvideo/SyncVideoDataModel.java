/*
 * Response body for the video sync request: a return code, a message and a SyncVideoData payload.
 */
package com.tencent.weishi.gamesdk.core.net.response.syncvideo;

import com.tencent.weishi.gamesdk.core.net.response.BaseDataModel;

public class SyncVideoDataModel extends BaseDataModel {

    public int ret;

    public String msg;

    public SyncVideoData data;
}
