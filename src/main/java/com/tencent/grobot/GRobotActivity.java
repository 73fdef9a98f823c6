/*
 * Full-screen Activity that hosts the view from XYEnterManager.showNBView and passes its
 * lifecycle, permission results and back presses on to XYEnterManager. onCreate sets window flags
 * and system UI before it requests an orientation and shows the view. Both onCreate and
 * onConfigurationChanged take the orientation from GRobotApplication's game parameters, so those
 * parameters must be parsed before this Activity starts.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.TLog;

public class GRobotActivity extends Activity implements View.OnSystemUiVisibilityChangeListener{
  public static final String TAG = "GRobotActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (Build.VERSION.SDK_INT >= 21) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(lp);
    }
    getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    hideStatusBarAndNavigation();
    // getGameParam() stays null until GRobotApplication.init has parsed a non-empty parameter
    // string, and this dereference needs it.
    if (GRobotApplication.getInstance().getGameParam().isLandscape) {
      // A plain landscape request (or plain portrait in the other branch) is kept as it is. Any
      // other request, including unspecified, becomes the sensor variant, which allows either
      // direction of that orientation.
      if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
        setOritation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      }
    } else {
      if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        setOritation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      }
    }
    XYEnterManager.showNBView(this);
    FuncUtils.noFocus(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    FuncUtils.hideVirtualNavigation(this);
    XYEnterManager.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    XYEnterManager.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Results go only to XYEnterManager; super is not called.
    XYEnterManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void onBackPressed(){
    // super finishes this Activity first, and then the main view is closed.
    super.onBackPressed();
    XYEnterManager.closeMainView();
  }

  private void hideStatusBarAndNavigation() {
    // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from KitKat (API 19), so older versions fall
    // back to plain full screen.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    } else {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
  }

  @Override
  public void onSystemUiVisibilityChange(int v) {
    TLog.d("VideoPlayActivity", "onSystemUiVisibilityChange, v=" + v);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Requests the configured sensor orientation again on each configuration change this Activity
    // receives.
    setOritation(GRobotApplication.getInstance().getGameParam().isLandscape ?
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
  }

  private void setOritation(int val){
    // Orientation is not requested on Android 8.0 (API 26)
    if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
      setRequestedOrientation(val);
    }
  }
}
