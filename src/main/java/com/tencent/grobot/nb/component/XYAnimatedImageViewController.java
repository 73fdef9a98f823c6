package com.tencent.grobot.nb.component;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

@HippyController(name = "XYAnimatedImageView")
public class XYAnimatedImageViewController extends HippyViewController<XYAnimatedImageView> {

  @Override
  protected XYAnimatedImageView createViewImpl(Context context) {
    return new XYAnimatedImageView(context);
  }

  @Override
  protected void onManageChildComplete(XYAnimatedImageView view) {
    TLog.d("MyViewController", "onManageChildComplete");
  }

  @Override
  public void dispatchFunction(XYAnimatedImageView view, String functionName, HippyArray dispatchParams) {
    switch (functionName) {

      default:
        break;

    }
    super.dispatchFunction(view, functionName, dispatchParams);
  }

  @HippyControllerProps(name = "images", defaultType = HippyControllerProps.STRING, defaultString = "")
  public void setImageUrls(XYAnimatedImageView view, String array) {
    try {
      // Expects a JSON object with an images field holding the list as text; any parse error is
      // caught below and leaves the view's current URLs unchanged.
      JSONObject json = new JSONObject(array);
      String str = json.optString("images");
      if (null == str || TextUtils.isEmpty(str)) {
        return;
      }
      String[] strings = str.substring(1, str.length() - 2).split(",");
      if (null == strings || strings.length == 0) {
        return;
      }
      ArrayList<String> arrayList = new ArrayList<String>();
      for (int i = 0; i < strings.length; i++) {
        // Quotes and backslashes are removed after the directory prefix is added, so quoting and
        // escape characters left over from the list text do not end up in the path.
        String localPath = getLocalBitmapPath(strings[i]).replace("\"", "").replace("\\", "");
        arrayList.add("file://" + localPath);
      }

      view.setImageUrls(arrayList);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static String getLocalBitmapPath(String imageKey) {
    String picFileDirPath = DownloadFileManager.getNBRealUseFilesDir() + File.separator;
    return picFileDirPath + imageKey;
  }

  @HippyControllerProps(name = "duration", defaultType = HippyControllerProps.NUMBER, defaultNumber = 0)
  public void setDuration(XYAnimatedImageView view, double duration) {
    view.setDuration(duration);
  }

  @HippyControllerProps(name = "repeatCount", defaultType = HippyControllerProps.NUMBER, defaultNumber = 0)
  public void setRepeatCount(XYAnimatedImageView view, int repeatCount) {
    view.setRepeatCount(repeatCount);
  }

  @HippyControllerProps(name = "animating", defaultType = HippyControllerProps.BOOLEAN, defaultBoolean = false)
  public void setAnimating(final XYAnimatedImageView view, final boolean animating) {
    // Posted to the main handler because the view's timer, counters and handler callbacks are
    // driven from the main thread.
    HandlerUtils.getMainHandler().post(new Runnable() {
      @Override
      public void run() {
        view.startImageAnimation(animating);
      }
    });
  }

}
