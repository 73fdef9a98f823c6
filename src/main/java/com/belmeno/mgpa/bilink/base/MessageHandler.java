/*
 * Runs the content-message protocol on one Looper thread. Outgoing requests get an inner id, are
 * queued in the shared MessageManager and sent. Acks from the peer remove them. A periodic poll
 * resends stale requests and drops each one with a timeout event after its second resend. Incoming
 * requests are deduplicated by inner id, acknowledged and published on the EventBus.
 * setMessageManager must be called before any message is handled, and setListener or setSender
 * decides where outgoing data goes.
 */
package com.belmeno.mgpa.bilink.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belmeno.mgpa.bilink.BiLinkMessageRequest;
import com.belmeno.mgpa.bilink.transfer.MsgData;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.util.Iterator;

public class MessageHandler extends Handler {

    private CommandClient sender;

    private CommandServer listener;

    private MessageManager messageManager;

    public MessageHandler(Looper looper) {
        super(looper);
    }

    public void setSender(CommandClient sender) {
        this.sender = sender;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            /**
             * sender发送的状态
             */
            case 10001:
                Object obj = msg.obj;
                if (obj instanceof ActionBean) {
                    final ActionBean bean = (ActionBean) obj;
                    final BiLinkMessageRequest request = bean.request;
                    // firstTimestamp is set only here and never on resend, so the 3000 ms check in
                    // case 10004 measures age since the first send.
                    request.firstTimestamp = System.currentTimeMillis();
                    // Inner ids count up from 1 and let the receiving side drop repeats in case
                    // 11000.
                    request.innerId = messageManager.nextInnerId();

                    messageManager.getRequestsQueue().add(request);
                    dispatch(new MsgData(1000, request.contentId, BiLinkMessageRequest.messageRequestToJson(request)));
                    // Drops the bean's reference once the queue holds the request.
                    bean.request = null;
                }
                break;
            /**
             * 消息发送完毕,和对端确认成功收到
             */
            case 10002:
                final Object objAck = msg.obj;
                if (objAck instanceof ActionBean) {
                    ActionBean tmp = (ActionBean) objAck;
                    // The ack carries the contentId in index. Only the first queued request with
                    // that id is removed, and the ack event is published even when nothing
                    // matched.
                    int contentId = tmp.index;
                    BiLinkMessageRequest removeRequest = null;
                    for (BiLinkMessageRequest request : messageManager.getRequestsQueue()) {
                        if (request.contentId == contentId) {
                            removeRequest = request;
                            break;
                        }
                    }
                    if (removeRequest != null) {
                        messageManager.getRequestsQueue().remove(removeRequest);
                    }
                    EventBus.getInstance().publish(new GameContentAckEvent(tmp.index));
                }
                break;
            // 确认超时
            case 10003:
                Object objTimeout = msg.obj;
                if (objTimeout instanceof ActionBean) {
                    ActionBean tmp = (ActionBean) objTimeout;
                    EventBus.getInstance().publish(new GameContentTimeoutEvent(tmp.index));
                }
                break;
            case 10004:
                /**
                 * 轮询,查看发送请求是否没有得到回复
                 */
                if (messageManager.getRequestsQueue().isEmpty()) {
                    return;
                }
                BiLinkMessageRequest request = messageManager.getRequestsQueue().peek();
                if (request == null) {
                    return;
                }
                // Only the head's age is checked. Once the head is at least 3000 ms old, every
                // queued request is counted and resent on the same poll.
                long deltaTime = System.currentTimeMillis() - request.firstTimestamp;
                if (deltaTime < 3000) {
                    return;
                }
                //超过3秒，重发2次还是没收到，就判定超时
                Iterator<BiLinkMessageRequest> iterator = messageManager.getRequestsQueue().iterator();
                while (iterator.hasNext()) {
                    BiLinkMessageRequest tmpRequest = iterator.next();
                    // resendCount becomes 1, then 2, with a resend each time, and on the third
                    // qualifying poll it reaches 3 and the request is removed. For a request first
                    // sent at 0 and polled at 3500, 4500 and 5500, the results are resend, resend,
                    // timeout.
                    if (++tmpRequest.resendCount > 2) {
                        BiLinkLog.error("[BiLink][MessageHandler]", "contentId:" + tmpRequest.contentId + " timeout!");
                        EventBus.getInstance().publish(new GameContentTimeoutEvent(tmpRequest.contentId));
                        // 移除
                        iterator.remove();
                    } else {
                        dispatch(new MsgData(1000, tmpRequest.contentId, BiLinkMessageRequest.messageRequestToJson(tmpRequest)));
                    }
                }
                break;
            // 清空所有请求
            case 12000:
                BiLinkLog.error("[BiLink][MessageHandler]", "receive MessageAction.TYPE_CLEAR! Clear All MessageRequest!");
                if (messageManager.getRequestsQueue().isEmpty()) {
                    BiLinkLog.error("[BiLink][MessageHandler]", "MessageAction.TYPE_CLEAR: mMessageManager.getRequestsQueue() is Empty!");
                    return;
                }
                // Drains the whole queue and publishes a timeout for each pending contentId.
                while (!messageManager.getRequestsQueue().isEmpty()) {
                    BiLinkMessageRequest pollRequest = messageManager.getRequestsQueue().poll();
                    if (pollRequest != null) {
                        EventBus.getInstance().publish(new GameContentTimeoutEvent(pollRequest.contentId));
                    }
                }
                break;
            /**
             * receiver接收的状态
             */
            case 11000:
                Object objReceive = msg.obj;
                if (objReceive instanceof ActionBean) {
                    ActionBean bean = (ActionBean) objReceive;
                    final BiLinkMessageRequest msgRequest = bean.request;
                    // A repeated innerId returns before any ack is sent or event published. Each
                    // request therefore reaches listeners at most once while its id is still kept
                    // in MessageManager.
                    if (messageManager.containsId(msgRequest.innerId)) {
                        BiLinkLog.error("[BiLink][MessageHandler]", "Ignore this message!" + msgRequest);
                        return;
                    }
                    messageManager.addId(msgRequest.innerId);
                    //receive，不重复
                    dispatch(new MsgData(1001, msgRequest.contentId, EmptyJson.emptyJson));
                    EventBus.getInstance().publish(new GameContentMessageEvent(msgRequest));
                }
                break;
            default:
                break;
        }
    }

    public void setListener(CommandServer listener) {
        this.listener = listener;
    }

    /**
     * Prefers the server-side listener when one is set, otherwise uses the client sender's async
     * send. With neither set, the data is dropped without notice.
     */
    private void dispatch(MsgData data) {
        if (listener != null) {
            listener.sendMessage(data);
        } else if (sender != null) {
            sender.sendMessageAsync(data);
        }
    }

    public void setMessageManager(MessageManager messageManager) {
        this.messageManager = messageManager;
    }

}
