/*
 * Builds the query string appended to a web video URL and joins it onto the base URL. The string
 * holds game-state fields from the global GameBean, then a pf and midas_token pair, and goes onto
 * either a signed URL or the bare base URL. getMSDKUrl drives the flow. getEncodeUrl supplies the
 * signed prefix, preferring signing parameters already held by the GameBean over asking
 * WGPlatform. getMidasParameter fills in pf and midas_token, again letting GameBean values win.
 */
package com.tencent.tmes.mix.webview;

import android.text.TextUtils;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.tme.log.TMELog;
import com.tencent.tmes.mix.base.Constants;
import com.tencent.tmes.mix.base.GameBean;
import com.tencent.tmes.mix.base.Globals;
import com.tencent.tmes.mix.utils.MidasUtil;

import java.util.Locale;

public class MsdkUtils {
    public static final String TAG = "MsdkUtils";

    //生成msdk的url参数
    public static String getMSDKUrl(String baseUrl) {
        // Any failure while building falls through to the catch below, so callers always get a
        // usable URL back rather than an exception.
        try {
            String msdk_url;
            String result_url;
            if (!baseUrl.contains("?")) {
                baseUrl += "?";
            }

            String url_params;
            GameBean gameBean = Globals.getGameBeanSafe();
            url_params = String.format(Locale.getDefault(),
                    "sourceid=%s&platid=%s&partition=%s&version=%s&area=%s&userid=%s&nickname=%s&%s",
                    // sourceId
                    Constants.sourceId,
                    // platId
                    "1",
                    gameBean.partition,
                    60008198,
                    gameBean.area,
                    gameBean.gameUid,
                    gameBean.getNickNameUrlEncode(),
                    // generateMidasParam
                    getMidasParameter());

            // The parameters carry the midas token, so they are not written to the log
            TMELog.d(TAG, "url_params generated");
            String encodeUrl = getEncodeUrl(baseUrl);
            // With no signed URL the params are appended straight onto the base; otherwise they
            // follow the signed URL after an "&" separator.
            if (TextUtils.isEmpty(encodeUrl)) {
                msdk_url = baseUrl + url_params;
                TMELog.d(TAG, "msdk_url generated");
                return msdk_url;
            } else {
                result_url = encodeUrl + "&" + url_params;
                TMELog.d(TAG, "result_url generated");
                return result_url;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TMELog.e(TAG, "generate MSDK url exception");
            // Returns the base URL, possibly with the "?" added above, so the page can still load
            // without the extra parameters.
            return baseUrl;
        }
    }

    /**
     * @param baseUrl 需要签名的url前缀
     * @return 获取强校验url参数
     */
    private static String getEncodeUrl(String baseUrl) {
        // Signing parameters held by the GameBean are concatenated directly after the base with no
        // separator; only when it has none does WGPlatform sign the URL.
        GameBean gameBean = Globals.getGameBeanSafe();
        if (gameBean.hasMsdkEncodeParams()) {
            return String.format("%s%s", baseUrl, gameBean.msdkEncodeParams);
        }
        return WGPlatform.WGGetEncodeUrl(baseUrl);
    }

    /**
     *
     * @return 获取midas信息，先从midas的sdk中获取pf、midas参数，gamebean里面有pf、midas参数时优先使用gamebean的
     */
    private static String getMidasParameter() {
        // These literals are sent as-is when Midas returns nothing or throws and the GameBean
        // holds no values either.
        String pf = "pf";
        String midasToken = "midas_token";
        try {
            MidasUtil.MidasInfo midasInfo = MidasUtil.getMidasInfo();
            if (midasInfo != null) {
                pf = midasInfo.getPf();
                midasToken = midasInfo.getMidas_token();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Done in finally so GameBean values override whatever Midas returned, even after an
            // exception.
            GameBean gameBean = Globals.getGameBeanSafe();
            if (gameBean.hasPf()) {
                pf = gameBean.pf;
            }
            if (gameBean.hasMidasToken()) {
                midasToken = gameBean.midasToken;
            }
        }

        return String.format("pf=%s&midas_token=%s", pf, midasToken);
    }
}
