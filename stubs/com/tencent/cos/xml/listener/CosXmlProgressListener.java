/*
 * Stand-in for the maker's COS object storage SDK (com.tencent.cos.xml): the bytes sent so far of all.
 */
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
