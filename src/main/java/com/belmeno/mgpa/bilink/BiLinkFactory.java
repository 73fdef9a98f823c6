/*
 * Builds a BiLinkManager with all three listeners attached and the Java callback type registered.
 */
package com.belmeno.mgpa.bilink;

import com.belmeno.mgpa.bilink.game.CallbackType;

public class BiLinkFactory {

    /**
     * The callback type is passed as CallbackType.JAVA's ordinal, so reordering that enum changes
     * the registered value.
     */
    public static BiLinkManager createBiLinkMgr(DiscoverActionListener discoverActionListener, ConnectActionListener connectActionListener, TransferActionListener transferActionListener) {
        BiLinkManager biLinkManager = new BiLinkManager();
        biLinkManager.setDiscoverActionListener(discoverActionListener);
        biLinkManager.setConnectActionListener(connectActionListener);
        biLinkManager.setTransferActionListener(transferActionListener);
        biLinkManager.registerCallback(CallbackType.JAVA.ordinal());
        return biLinkManager;
    }


}
