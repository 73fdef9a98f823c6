/*
 * Reports whether external storage is mounted, caching the first answer for the rest of the
 * process.
 */
package com.tencent.weishi.gamesdk.core.utils.file;

import android.os.Environment;

public class ExternalStorageUtil {

  private final static String TAG = "ExternalStorageUtil";

  private static boolean isSdcardExist = false;

  private static boolean isInited = false;

  /**
   * Once isInited is set, later mounts or unmounts are not seen.
   */
  public static boolean isSDCardExist() {
    if (!isInited) {
      isSdcardExist = isExternalStorageMounted();
      isInited = true;
    }
    return isSdcardExist;
  }
  /**
   *
   * @return 返回true,则代表可用
   */
  public static boolean isExternalStorageMounted() {
    try {
      return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    } catch (Exception e) {
      return false;
    }
  }
}
