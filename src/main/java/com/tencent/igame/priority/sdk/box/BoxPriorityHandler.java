/*
 * Connects the SDK base class to the singleton check manager. Messages start a check run, start()
 * pauses the manager, and progress text goes back through the inherited callback.
 */
package com.tencent.igame.priority.sdk.box;

import android.content.Context;

import com.tencent.igame.priority.sdk.box.module.PriorityCheckManager;
import com.tencent.igame.priority.sdk.common.SdkBase;

public class BoxPriorityHandler extends SdkBase {

  public BoxPriorityHandler(Context context) {
    super(context);
    // With a null context the handler is not registered, so the manager's progress and report
    // messages have nowhere to go.
    if (context != null) {
      PriorityCheckManager.getInstance(appContext).setHandler(this);
    }
  }

  @Override
  public void start() {
    // Pausing makes every later stage call report 64 until onMessage starts a new run.
    PriorityCheckManager.getInstance(appContext).cancel();
  }

  @Override
  public void onMessage(String data) {
    // Passing false makes stage 5 run the token task instead of skipping straight to the
    // heartbeat.
    PriorityCheckManager.getInstance(appContext).start(false, data);
  }

  public void showProgress(String msg) {
    // The callback comes from the base class and may be unset.
    if (callback != null) {
      callback.onProgress(msg);
    }
  }
}
