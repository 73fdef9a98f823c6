package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkMessageRequest;
import com.belmeno.mgpa.bilink.BiLinkTransferJob;
import com.belmeno.mgpa.bilink.transfer.MsgData;

/**
 * One action for the command thread's handlers: the action code (msg.what) and what it carries.
 * clientIp also carries a jobId for the job actions 3003 and 3006.
 */
public class ActionBean {
    public int action;
    public MsgData msgData;
    public String clientIp;
    public BiLinkMessageRequest request;
    public int index;
    public BiLinkTransferJob job;

    public ActionBean(int action) {
        this.action = action;
    }

    public ActionBean(int action, MsgData msgData) {
        this.action = action;
        this.msgData = msgData;
    }

    public ActionBean(int action, String clientIp) {
        this.action = action;
        this.clientIp = clientIp;
    }

    public ActionBean(int action, BiLinkMessageRequest request) {
        this.action = action;
        this.request = request;
    }

    public ActionBean(int action, int index) {
        this.action = action;
        this.index = index;
    }

    public ActionBean(int action, BiLinkTransferJob job) {
        this.action = action;
        this.job = job;
    }

    @Override
    public String toString() {
        return "ActionBean{action=" + action + ", msgData=" + msgData + ", clientIp=" + clientIp
                + ", index=" + index + ", job=" + (job == null ? null : job.jobId) + "}";
    }
}
