package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.state.BiLinkEvent;

/**
 * 表示验证结束的事件。
 */
public class EndVerifyEvent implements BiLinkEventInfo {
    /**
     * 事件携带的验证字符串。
     */
    private final String verifyCode;

    /**
     * 构造函数，创建一个新的 EndVerifyEvent 实例。
     * @param verifyCode 事件携带的验证字符串。
     */
    public EndVerifyEvent(String verifyCode) {
        // Set once. The final field cannot be reassigned, unlike the public fields of the other
        // events here.
        this.verifyCode = verifyCode;
    }

    /**
     * 获取该事件关联的逻辑事件。
     * @return 返回 BiLinkEvent.END_VERIFY。
     */
    @Override
    public BiLinkEvent getEvent() {
        return BiLinkEvent.END_VERIFY;
    }

    /**
     * 获取事件携带的验证字符串。
     * @return 验证字符串。
     */
    public String getVerifyCode() {
        return this.verifyCode;
    }
}
