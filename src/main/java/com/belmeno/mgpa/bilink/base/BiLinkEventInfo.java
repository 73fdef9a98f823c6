/*
 * Lets an event object report which BiLinkEvent kind it stands for.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

public interface BiLinkEventInfo {
    public BiLinkEvent getEvent();
}
