/*
 * Receives a page's result code and Intent, as BSSGFloatViewManager.setResultAndClosePage delivers
 * them.
 */
package com.tencent.bugsubmit.sgame.api;

import android.content.Intent;

public interface IBSSGOnPageResultCallback {
    void onPageResult(int resultCode, Intent intent);
}
