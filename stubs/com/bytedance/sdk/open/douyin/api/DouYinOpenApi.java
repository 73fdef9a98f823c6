/*
 * Stand-in for the Douyin open SDK's API towards the Douyin app (com.bytedance.sdk.open.douyin.api.DouYinOpenApi).
 */
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.commonability.CommonAbility;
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

    /** Asks the Douyin app to sign the user in and grant the scope; the code comes with the answer. */
    boolean authorize(Authorization.Request request);

    /** Opens the Douyin app's page that the request's commonType names. */
    boolean openCommon(CommonAbility.Request request);

    /** Hands an answer from the Douyin app to the handler; false when the intent holds none. */
    boolean handleIntent(Intent intent, IApiEventHandler handler);
}
