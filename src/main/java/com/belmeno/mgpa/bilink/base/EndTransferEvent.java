/*
 * An event with no data whose getEvent always reports END_TRANSFER, so it travels the same
 * BiLinkEventInfo path as the other events.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * 表示传输结束的事件。
 */
public class EndTransferEvent implements BiLinkEventInfo {
    
    /**
     * 获取该事件关联的逻辑事件。
     * @return 返回 BiLinkEvent.END_TRANSFER。
     */
    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.END_TRANSFER;
    }
}
