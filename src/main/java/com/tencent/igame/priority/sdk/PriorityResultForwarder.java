/*
 * Passes every ReportListener result, with all five values unchanged, to the owning
 * IGamePriority's notifyAskResult.
 */
package com.tencent.igame.priority.sdk;

import com.tencent.igame.priority.sdk.common.ReportListener;

class PriorityResultForwarder implements ReportListener {

    PriorityResultForwarder(IGamePriority callback) {
        priority = callback;
    }

    @Override
    public void onResult(int code, String msg, String token, int expire, String url) {
        priority.notifyAskResult(code, msg, token, expire, url);
    }

    final IGamePriority priority;
}
