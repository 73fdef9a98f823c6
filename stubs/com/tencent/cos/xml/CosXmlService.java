/*
 * Stand-in for the maker's COS object storage SDK (com.tencent.cos.xml): the full service; this stand-in's is the
 * simple service's.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

public class CosXmlService extends CosXmlSimpleService {
    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        super(context, config, credentialProvider);
    }
}
