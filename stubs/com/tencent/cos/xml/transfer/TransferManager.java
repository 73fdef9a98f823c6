/*
 * Stand-in for the maker's COS object storage SDK (com.tencent.cos.xml): uploads through a service, each on a
 * thread of its own.
 */
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;

public class TransferManager {
    private final CosXmlSimpleService cosXmlService;

    public TransferManager(CosXmlSimpleService cosXmlService, TransferConfig config) {
        this.cosXmlService = cosXmlService;
    }

    public CosXmlSimpleService getCosXmlService() {
        return cosXmlService;
    }

    /** Starts sending the file at srcPath to the bucket's object cosPath; uploadId resumes nothing here. */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask(cosXmlService, bucket, cosPath, srcPath);
    }
}
