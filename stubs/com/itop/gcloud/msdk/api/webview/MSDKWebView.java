/*
 * Stand-in for the maker's MSDK (com.itop.gcloud.msdk): adds the signed-in account to a URL for the
 * game's web pages, as the query parameters openid and channel and, for the pages that check it,
 * msdkEncodeParam (the two, URL-safe Base64-encoded). With no account signed in the URL stays as it
 * is.
 */
package com.itop.gcloud.msdk.api.webview;

import android.net.Uri;
import android.util.Base64;

import com.itop.gcloud.msdk.api.login.MSDKLogin;
import com.itop.gcloud.msdk.api.login.MSDKLoginRet;

import java.nio.charset.StandardCharsets;

public class MSDKWebView {
    public static String getEncodeUrl(String url) {
        MSDKLoginRet ret = MSDKLogin.getLoginRet();
        if (url == null || ret.openID == null) {
            return url;
        }
        String channel = ret.channel == null ? "" : ret.channel;
        String login = "openid=" + Uri.encode(ret.openID) + "&channel=" + Uri.encode(channel);
        String encoded = Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Uri uri = Uri.parse(url);
        String fragment = uri.getEncodedFragment();
        String base = fragment == null ? url : url.substring(0, url.indexOf('#'));
        return base + (uri.getEncodedQuery() == null ? "?" : "&") + login + "&msdkEncodeParam=" + encoded
                + (fragment == null ? "" : "#" + fragment);
    }
}
