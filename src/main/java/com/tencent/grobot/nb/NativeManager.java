/*
 * Relays keyboard visibility and height to a single registered listener through a lazily created
 * shared instance; the listener lives in a static field, and onKeyBoardShow does nothing while
 * none is set or after releaseKeyBoardListener clears it.
 */
package com.tencent.grobot.nb;

import com.tencent.grobot.nb.modules.KeyBoardListener;

public class NativeManager {

    private static NativeManager sInstance;

    private static KeyBoardListener keyBoardListener;

    public synchronized static NativeManager getInstance() {
        if (sInstance == null) {
            sInstance = new NativeManager();
        }
        return sInstance;
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    public void onKeyBoardShow(boolean isOn, int height){
        if (keyBoardListener != null) {
            keyBoardListener.onKeyBoardEvent(isOn, height);
        }
    }

    public void releaseKeyBoardListener(){
        keyBoardListener = null;
    }


}
