/*
 * Callback receiving an activity result's request code, result code and returned Intent.
 */
package com.tencent.bugsubmit.sgame.api;

import android.content.Intent;

public interface IBSSGOnActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
