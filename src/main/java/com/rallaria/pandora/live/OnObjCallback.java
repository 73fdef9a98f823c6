package com.rallaria.pandora.live;

/** Hands an object over under a command key, e.g. "CMD_CB_CREATE_ENCODER_SURFACE" with a Surface. */
public interface OnObjCallback {
    void onObjFinished(String key, Object value);
}
