/*
 * Holds the IGamePriority it was built with. It implements SdkConfig but declares no members of
 * its own.
 */
package com.tencent.igame.priority.sdk;

import com.tencent.igame.priority.sdk.common.SdkConfig;

class PriorityCallbackHolder implements SdkConfig {

    PriorityCallbackHolder(IGamePriority callback) {
        priority = callback;
    }


    final IGamePriority priority;
}
