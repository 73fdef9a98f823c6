/*
 * Single-method callback that receives one BiLinkMessage per call.
 */
package com.belmeno.mgpa.bilink.base;

public interface BiLinkMessageListener {
    void onMessage(BiLinkMessage biLinkMessage);
}
