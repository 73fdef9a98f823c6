/*
 * Describes one transfer job as a job id, a transfer id and a list of file entries;
 * `startTransfer` rejects jobs with an empty job id or an empty list.
 */
package com.belmeno.mgpa.bilink;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * TransferJob是从游戏收到的文件传输任务的数据基础类型
 */
public class BiLinkTransferJob implements Serializable {
    /**
     * jobid
     */
    public String jobId;
    /**
     * 文件传输id
     */
    public String transferId;
    /**
     * 文件列表
     */
    public ArrayList<BiLinkTransferFileInfo> transferFileList;

    /**
     * A default job has an empty job id and an empty list, so it fails `startTransfer`'s job id
     * check.
     */
    public BiLinkTransferJob() {
        jobId = "";
        transferId = "";
        transferFileList = new ArrayList<BiLinkTransferFileInfo>();
    }

    /**
     * Stores the given list itself, so later changes by the caller show in the job; a null list is
     * accepted here.
     */
    public BiLinkTransferJob(String jobId, String transferId, ArrayList<BiLinkTransferFileInfo> transferFileList) {
        this.jobId = jobId;
        this.transferId = transferId;
        this.transferFileList = transferFileList;
    }

}
