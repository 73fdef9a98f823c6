/*
 * Static entry point that forwards each call unchanged to XYEnterManager and adds no state or
 * checks of its own. bringToFront maps to XYEnterManager.onResume and backToStack to
 * XYEnterManager.onPause, so the host can drive those hooks without an Activity.
 */
package com.tencent.grobot;

import android.app.Activity;

public class GRobot {
  public static void showNativeView(String params)
  {
      XYEnterManager.showMainView(params);
  }
  public static void init(String params)
  {
      XYEnterManager.preLoad(params);
  }
  public static void closeNativeView()
  {
    XYEnterManager.closeMainView();
  }
  public static void OnSpeechToText(String text,int isComplete)
  {
    XYEnterManager.OnSpeechToText(text,isComplete);
  }

  public static void bringToFront()
  {
    XYEnterManager.onResume();
  }

  public static void backToStack()
  {
    XYEnterManager.onPause();
  }

  public static boolean isShowing()
  {
    return XYEnterManager.isShowMainView();
  }

  public static void setActivity(Activity actvity) {
    XYEnterManager.setActivity(actvity);
  }
}
