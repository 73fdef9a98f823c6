package com.tencent.grobot.nb.modules;

/**
 * Told when the soft keyboard shows or hides over the assistant (NativeManager.setKeyBoardListener).
 */
public interface KeyBoardListener {
    void onKeyBoardEvent(boolean isShow, int height);
}
