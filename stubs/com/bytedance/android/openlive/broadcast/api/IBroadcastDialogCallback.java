/*
 * Stand-in for the Douyin live broadcast SDK's broadcast dialog events (com.bytedance.android.openlive.broadcast.api.IBroadcastDialogCallback).
 */
package com.bytedance.android.openlive.broadcast.api;

import android.app.Activity;

import com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;

public interface IBroadcastDialogCallback {
    boolean canAttach(Activity activity);

    void onCreateResult(StartLiveResp resp);

    void onContinueResult(ResumeLiveResp resp);

    void onCancel();

    void onError(int errorCode, String message);

    void onEvent(int event);

    void onClose();

    void onMoreClick();
}
