/*
 * Stand-in for the Douyin open SDK's API towards the Douyin app (com.bytedance.sdk.open.douyin.api.DouYinOpenApi).
 */
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.ShareToContact;

public interface DouYinOpenApi {
    boolean isAppSupportShareToPublish();

    boolean isAppSupportMixShare();

    boolean isAppSupportShareToContacts();

    boolean isShareSupportFileProvider();

    /** Whether the installed Douyin app offers API level minVersion for the given kind of call. */
    boolean isSupportApi(int type, int minVersion);

    boolean share(Share.Request request);

    boolean shareToContacts(ShareToContact.Request request);

    /** Hands an answer from the Douyin app to the handler; false when the intent holds none. */
    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
