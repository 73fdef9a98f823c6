/*
 * Callback reporting that initialization succeeded or failed with an error code.
 */
package com.belmeno.mgpa.bilink.connect.honor;

public interface IInitListener {

    void onFailed(int errorCode);

    void onSuccess();
}
