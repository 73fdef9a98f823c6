/*
 * Gson model of a message box reply: a seq, an is_remain flag and a list of typed text messages,
 * each field mapped to its JSON name through SerializedName. The two toString methods print every
 * field, including each message in the list.
 */
package com.tencent.estv.livesdk.pluginproc.bean;

import com.tencent.estv.http.gson.annotations.SerializedName;

import java.util.List;

/**
 * 消息盒子列表数据
 */
public class EntryMessageBoxBean {

    // seq值
    @SerializedName("seq")
    public long seq;
    // 剩余消息标记
    @SerializedName("is_remain")
    public int isRemain;
    // 消息列表
    @SerializedName("message_list")
    public List<MessageBean> messageList;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EntryMessageBoxBean{");
        sb.append("seq=").append(seq);
        sb.append(", isRemain=").append(isRemain);
        sb.append(", messageList=");
        // Gson leaves a missing message_list null, and that prints as "null" rather than "[]".
        if (messageList == null) {
            sb.append("null");
        } else {
            sb.append("[");
            for (int i = 0; i < messageList.size(); i++) {
                // The separator goes only between items, so two messages print as "[a, b]".
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(messageList.get(i));
            }
            sb.append("]");
        }
        return sb.append("}").toString();
    }

    public static class MessageBean {
        // 消息类型
        @SerializedName("message_type")
        public int messageType;
        // 消息内容
        @SerializedName("message_content")
        public String messageContent;

        @Override
        public String toString() {
            // Wraps messageContent in single quotes, so an empty string shows as '' and a null
            // shows as 'null'.
            return "MessageBean{" +
                    "messageType=" + messageType +
                    ", messageContent='" + messageContent + '\'' +
                    '}';
        }
    }
}
