package com.rallaria.pandora.live;

/** Receives every recorder result: the event, its code and a text or JSON payload. */
public interface OnRecordListener {
    void onRecordResult(int eventID, int errorCode, String extraInfo);
}
