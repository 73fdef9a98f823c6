/*
 * Stand-in body for WDNetworkTools.getUrl, a native of the game's library libWDSDKCore (not
 * rebuilt), as a Robolectric shadow: the request URL <server>/<fn>?pdrappid=&saasid=&sign=, where
 * server is the WDSDK.Server meta-data and sign signs the post body with the secret, as the bind
 * server (com.tencent.tmgp.bindserver.BindServer) checks it.
 */
package com.tencent.tmgp.wdsdk.core.network;

import android.net.Uri;

import com.tencent.tmgp.bindserver.BindServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WDNetworkTools.class)
public class ShadowWDNetworkTools {
    @Implementation
    protected static String getUrl(URLParams params) {
        return Uri.parse(params.url).buildUpon().appendPath(params.fn)
                .appendQueryParameter("pdrappid", params.pdrAppId)
                .appendQueryParameter("saasid", params.saasId)
                .appendQueryParameter("sign", BindServer.sign(params.secret, params.postBody))
                .build().toString();
    }
}
