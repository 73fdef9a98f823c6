/*
 * Stand-in for the maker's COS object storage SDK (com.tencent.cos.xml): a request, to one object of a bucket.
 */
package com.tencent.cos.xml.model;

public class CosXmlRequest {
    public final String bucket;
    public final String cosPath;

    public CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }
}
