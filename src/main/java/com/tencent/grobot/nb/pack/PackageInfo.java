/*
 * Holds one package's file name, URL, hashes and version. Equality depends only on urlMD5, which
 * the loaders derive from the download URL.
 */
package com.tencent.grobot.nb.pack;

import android.text.TextUtils;

/**
 * bean
 */
public class PackageInfo {
    /**
     * 文件名
     */
    public String fileName;
    /**
     * 下载资源路径
     */
    public String downloadUrl;
    /**
     * 下载文件md5
     */
    public String fileMD5;
    /**
     * 包版本号
     */
    public String versionNo;
    /**
     * 解压文件md5
     */
    public String unzipMD5;
    /**
     * 下载地址md5
     */
    public String urlMD5;

    @Override
    public boolean equals(Object object) {
        // An empty or null urlMD5 makes the object unequal to everything, itself included.
        if (object != null && !TextUtils.isEmpty(this.urlMD5)) {
            return this.urlMD5.equals(((PackageInfo) object).urlMD5);
        }
        return false;
    }
}
