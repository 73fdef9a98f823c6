package com.tencent.up.nb;

/**
 * Callbacks from the NB page to its host: event reports and native actions (EnterManager is the
 * one registered, through NBLoader.setINBListener).
 */
public interface INBListener {
    void reportEventLog(String actId, String eventId);

    void callNativeAction(String json);
}
