/*
 * Stand-in for the maker's COS object storage SDK (com.tencent.cos.xml): one upload, running on its own thread.
 * Its end reaches the result listener on that thread, or at once when the listener is set after
 * the end.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

public class COSXMLUploadTask {
    private final CosXmlRequest request;
    private CosXmlResultListener resultListener;
    private volatile CosXmlProgressListener progressListener;
    private boolean ended;
    private COSXMLUploadTaskResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    COSXMLUploadTask(CosXmlSimpleService service, String bucket, String cosPath, String srcPath) {
        request = new CosXmlRequest(bucket, cosPath);
        new Thread(() -> {
            COSXMLUploadTaskResult uploaded = null;
            CosXmlClientException client = null;
            CosXmlServiceException refused = null;
            try {
                uploaded = service.putObject(bucket, cosPath, srcPath, (complete, target) -> {
                    CosXmlProgressListener listener = progressListener;
                    if (listener != null) {
                        listener.onProgress(complete, target);
                    }
                });
            } catch (CosXmlClientException e) {
                client = e;
            } catch (CosXmlServiceException e) {
                refused = e;
            }
            CosXmlResultListener listener;
            synchronized (this) {
                ended = true;
                result = uploaded;
                clientException = client;
                serviceException = refused;
                listener = resultListener;
            }
            if (listener != null) {
                deliver(listener);
            }
        }, "COSXMLUploadTask").start();
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        boolean now;
        synchronized (this) {
            resultListener = listener;
            now = ended;
        }
        if (now && listener != null) {
            deliver(listener);
        }
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    private void deliver(CosXmlResultListener listener) {
        if (result != null) {
            listener.onSuccess(request, result);
        } else {
            listener.onFail(request, clientException, serviceException);
        }
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String eTag;
        public String accessUrl;
    }
}
