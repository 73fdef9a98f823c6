package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

import java.util.ArrayList;

/**
 * 表示传输内容的事件。
 * 携带了内容的类型、内容和相关条目列表。
 */
public class TransferContentEvent implements BiLinkEventInfo {
    /**
     * 传输内容的类型。
     */
    public int type;

    /**
     * 要传输的内容。
     */
    public String content;

    /**
     * 与传输内容相关的条目列表。
     */
    public ArrayList items;

    /**
     * 构造函数，创建一个新的 TransferContentEvent 实例。
     * @param type 传输内容的类型。
     * @param content 要传输的内容。
     * @param items 相关条目列表。
     */
    public TransferContentEvent(int type, String content, ArrayList items) {
        // All three values are stored as given, without copies, so later changes to the caller's
        // items list show through here.
        this.type = type;
        this.content = content;
        this.items = items;
    }

    /**
     * 获取该事件关联的逻辑事件。
     * @return 返回 BiLinkEvent.TRANSFER_CONTENT。
     */
    @Override
    public BiLinkEvent getEvent() {
        // Always TRANSFER_CONTENT, whatever type is held.
        return BiLinkEvent.TRANSFER_CONTENT;
    }
}
