package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo;
import com.belmeno.mgpa.bilink.BiLinkTransferJob;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Helpers for transfer jobs on the sending side.
 */
public class TransferJobUtil {

    public static long totalSize(List<BiLinkTransferFileInfo> fileList) {
        long total = 0;
        if (fileList != null) {
            for (BiLinkTransferFileInfo fileInfo : fileList) {
                total += fileInfo.size;
            }
        }
        return total;
    }

    /**
     * The job as the peer's BiLinkTransferJsonUtil.parseJob reads it (message type 5).
     */
    public static String toJson(BiLinkTransferJob job) {
        try {
            JSONObject json = new JSONObject(BiLinkTransferJsonUtil.jobToJson(job.jobId,
                    BiLinkTransferJsonUtil.fileInfoListToJson(job.transferFileList)));
            json.putOpt("transferId", job.transferId);
            return json.toString();
        } catch (Exception e) {
            return BiLinkTransferJsonUtil.jobToJson(job.jobId,
                    BiLinkTransferJsonUtil.fileInfoListToJson(job.transferFileList));
        }
    }

    /**
     * A copy of the job that the transfer owns: each file is copied and carries the job's id.
     */
    public static BiLinkTransferJob prepareJob(BiLinkTransferJob job) {
        ArrayList<BiLinkTransferFileInfo> files = new ArrayList<>();
        for (BiLinkTransferFileInfo fileInfo : job.transferFileList) {
            BiLinkTransferFileInfo copy = new BiLinkTransferFileInfo(fileInfo);
            copy.jobId = job.jobId;
            files.add(copy);
        }
        return new BiLinkTransferJob(job.jobId, job.transferId, files);
    }
}
