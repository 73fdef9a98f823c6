/*
 * Host callback set through EnterManager.setIEnterManager; it receives the action JSON forwarded
 * by callNativeAction.
 */
package com.tencent.up.nbsdk;

public interface IEnterManager {
    void callNativeAction(String action);

    void reportEvent(String actId, String eventId);
}
