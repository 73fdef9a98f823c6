/*
 * Callback receiving a permission request's code, permissions and grant results, by array index.
 */
package com.tencent.bugsubmit.sgame.api;

public interface IBSSGOnRequestPermissionsResultCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
