/*
 * Stand-in for the maker's MSDK (com.tencent.msdk.api.WGPlatform). Sign-in is not rebuilt: the
 * login record is the one account of this process (MSDKLogin's record: its channel "QQ" or "WeChat"
 * gives the platform, its token the access and pay tokens, its pf and pfKey the payment's); a URL
 * is signed with it as MSDKWebView does. Shares to QQ and WeChat are not rebuilt: each is logged
 * under the tag "WGPlatform" with its arguments.
 */
package com.tencent.msdk.api;

import android.util.Log;

import com.itop.gcloud.msdk.api.login.MSDKLogin;
import com.itop.gcloud.msdk.api.login.MSDKLoginRet;
import com.itop.gcloud.msdk.api.webview.MSDKWebView;
import com.tencent.msdk.WeGame;

import java.util.Arrays;

public class WGPlatform {
    private static final String TAG = "WGPlatform";

    /** Fills ret from the signed-in account; the platform is 0 with no account. */
    public static int WGGetLoginRecord(LoginRet ret) {
        MSDKLoginRet login = MSDKLogin.getLoginRet();
        ret.open_id = login.openID;
        ret.platform = "QQ".equals(login.channel) ? WeGame.QQPLATID : "WeChat".equals(login.channel) ? WeGame.WXPLATID : 0;
        ret.tokens.clear();
        if (login.token != null && ret.platform == WeGame.QQPLATID) {
            ret.tokens.put(1, login.token);
            ret.tokens.put(2, login.token);
        } else if (login.token != null && ret.platform == WeGame.WXPLATID) {
            ret.tokens.put(3, login.token);
        }
        return ret.platform;
    }

    public static String WGGetPf(String gameCustomInfo) {
        String pf = MSDKLogin.getLoginRet().pf;
        return pf == null ? "" : pf;
    }

    public static String WGGetPfKey() {
        String pfKey = MSDKLogin.getLoginRet().pfKey;
        return pfKey == null ? "" : pfKey;
    }

    /** The URL with the signed-in account; with no account, the URL as it is. */
    public static String WGGetEncodeUrl(String url) {
        return MSDKWebView.getEncodeUrl(url);
    }

    public static void WGSendToQQWithPhoto(eQQScene scene, String imgFilePath) {
        log("WGSendToQQWithPhoto", scene, imgFilePath);
    }

    public static void WGSendToQQ(eQQScene scene, String title, String desc, String url, String imgUrl, int imgUrlLen, String extInfo, String mediaTagName) {
        log("WGSendToQQ", scene, title, desc, url, imgUrl, imgUrlLen, extInfo, mediaTagName);
    }

    public static void WGSendToQQWithMiniApp(eQQScene scene, String title, String desc, String url, String imgUrl, int imgUrlLen, String miniAppId, String miniPath, int miniType) {
        log("WGSendToQQWithMiniApp", scene, title, desc, url, imgUrl, imgUrlLen, miniAppId, miniPath, miniType);
    }

    public static void WGSendToQQWithVideo(String summary, String videoPath) {
        log("WGSendToQQWithVideo", summary, videoPath);
    }

    public static void WGSendToWeixinWithVideo(eWechatScene scene, String title, String desc, String filePath, String mediaTagName, String mediaAction, String mediaExt) {
        log("WGSendToWeixinWithVideo", scene, title, desc, filePath, mediaTagName, mediaAction, mediaExt);
    }

    public static void WGSendToWeixinWithPhotoPath(eWechatScene scene, String mediaTagName, String imgPath, String mediaExt, String mediaAction) {
        log("WGSendToWeixinWithPhotoPath", scene, mediaTagName, imgPath, mediaExt, mediaAction);
    }

    /** Logs the thumbnail by its size. */
    public static void WGSendToWXWithMiniApp(eWechatScene scene, String title, String desc, byte[] thumbData, int thumbDataLen, String webpageUrl, String userName, String path, boolean withShareTicket, String mediaTagName, String messageExt) {
        log("WGSendToWXWithMiniApp", scene, title, desc, thumbData.length, thumbDataLen, webpageUrl, userName, path, withShareTicket, mediaTagName, messageExt);
    }

    private static void log(String call, Object... args) {
        Log.i(TAG, call + " " + Arrays.toString(args));
    }
}
