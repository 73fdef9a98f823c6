/*
 * Forwards per-task file-transfer events from the ITransShareListener stub to an
 * ITransferListener, with no logging and no changes. These events are start, status, byte
 * progress, each single received file path, and the final result, all keyed by task id.
 */
package com.belmeno.mgpa.bilink.connect.honor.stub;

import com.belmeno.mgpa.bilink.connect.honor.ITransShareListener;
import com.belmeno.mgpa.bilink.connect.honor.ITransferListener;
import com.belmeno.mgpa.bilink.connect.honor.TransferResult;

public class TransferCallback extends ITransShareListener.Stub{
    private ITransferListener mListener;

    public TransferCallback(ITransferListener l) {
        mListener = l;
    }

    @Override
    public void onProgress(int taskId, long bytes, long total) {
        // bytes and total are passed as received, and no percentage is computed here; a null
        // listener drops this and every other event.
        if (mListener != null) {
            mListener.onProgress(taskId, bytes, total);
        }

    }

    @Override
    public void onResult(int taskId, TransferResult result) {
        if (mListener != null) {
            mListener.onResult(taskId, result);
        }
    }

    @Override
    public void onSingleFileReceived(int taskId, String filePath) {
        if (mListener != null) {
            mListener.onSingleFileReceived(taskId, filePath);
        }

    }

    @Override
    public void onStart(int taskId) {
        if (mListener != null) {
            mListener.onStart(taskId);
        }

    }

    @Override
    public void onStatus(int taskId, int status) {
        if (mListener != null) {
            mListener.onStatus(taskId, status);
        }

    }
}
