/*
 * Registers a Hippy controller named XYWaver that creates XYWaver views, forwards the waveColor
 * prop string to setLineColor and handles the setAnimated command. Commands it does not match fall
 * through to the base class, and setAnimated is also passed on to it after being handled.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;

import com.tencent.grobot.common.TLog;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

@HippyController(name = "XYWaver")
public class XYWaverController extends HippyViewController<XYWaver> {

  @Override
  protected XYWaver createViewImpl(Context context) {
    return new XYWaver(context);
  }

  @Override
  protected void onManageChildComplete(XYWaver view) {
    TLog.d("MyViewController", "onManageChildComplete");
  }

  @Override
  public void dispatchFunction(XYWaver view, String functionName, HippyArray dispatchParams) {
    switch (functionName) {
      case "setAnimated": {
        // Takes the flag from the first command argument.
        boolean animated = dispatchParams.getBoolean(0);
        TLog.d("MyViewController", "animated = " + animated);
        view.setAnimated(animated);
        break;
      }
    }
    super.dispatchFunction(view, functionName, dispatchParams);
  }

  @HippyControllerProps(name = "waveColor", defaultType = HippyControllerProps.STRING, defaultString = "")
  public void setLineColor(XYWaver view, String color) {
    view.setLineColor(color);
  }
}
