/*
 * Single-method callback that receives one BiLinkEventInfo per call.
 */
package com.belmeno.mgpa.bilink.base;

public interface EventListener {
    void onEvent(BiLinkEventInfo eventInfo);
}
