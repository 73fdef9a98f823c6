/*
 * Opens an in-game community page from a URL and prepares the config service for offline packages.
 * openIngameCommunityByUrl cleans up the URL and uses reflection to ask whichever MSDK variant is
 * present to rewrite it with login parameters. It then starts either the mini-program activity or
 * the web activity, passing the URL data as Intent extras. initIngameCommunityConfig runs on a
 * thread-pool worker and either enables offline packages directly, or finds the player's open id
 * through MSDK reflection, queries an AB-test endpoint and passes the resulting flag to
 * SlugConfigService. The static openId and enableOffline fields hold state between these calls and
 * setTestOpenId.
 */
package com.tencent.slugsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.tencent.slugsdk.config.SlugConfigService;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.slugsdk.util.ThreadPoolManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * adapter for slug webview
 * 手Q游戏社区适配器
 */
public class SlugWebAdapter {
    private static final String TAG = "SlugWebAdapter";

    /**
     * Set only to true, and only by the AB-test success callback, so once set it stays true for
     * later calls in the same process.
     */
    private static boolean enableOffline;
    /**
     * Filled by the MSDK lookup in initIngameCommunityConfig or by setTestOpenId. If every lookup
     * fails it keeps its earlier value, which is null at first.
     */
    private static String openId;

    /**
     * 打开手Q游戏社区
     * @param currentActivity 当前Activity
     * @param url 打开的URL地址
     * @param className 自定义类名
     * @param webviewBackground 自定义背景颜色
     * @param gameCallObjName 自定义游戏回调对象
     * @param gameCallObjMethod 自定义游戏回调方法
     */
    public static void openIngameCommunityByUrl(Activity currentActivity, String url, String className, String webviewBackground, String gameCallObjName, String gameCallObjMethod) {
        // Every failure inside, including URL parsing and the activity launch, is caught and
        // logged, so the caller never receives an exception.
        try {
            SlugLog.i(TAG, "openIngameCommunityByUrl url:" + url);
            if (SlugUtil.strIsEmpty(url)) {
                SlugLog.e(TAG, "url is empty");
                return;
            }
            //修正url
            url = url.replace(":////", "://");
            Uri uri = Uri.parse(url);

            /*
            判断是否走小程序打开的逻辑
             */
            boolean isMiniProgram = uri.getAuthority().indexOf(".") == -1;

            //初始化参数
            String webviewQueryStr = "";
            String realUrl = null;
            // Stays null unless an MSDK variant succeeds; realUrl always gets a value before the
            // Intent is built.
            String msdkLoginInfo = null;

            //获取URL的参数
            if (SlugUtil.strNotEmpty(uri.getEncodedQuery())) {
                // Holds the original query, still percent-encoded, and is sent as
                // openPageInitParams. It stays an empty string when the URL has no query.
                webviewQueryStr = uri.getEncodedQuery();
            }

            //获取msdk处理后的URL参数
            //逐个尝试使用msdk不同版本的接口
            try {
                // The three MSDK variants are tried in order, and each later attempt runs only if
                // the previous one threw, for example because a class or method is missing or the
                // invocation fails. The first variant that succeeds supplies both realUrl and
                // msdkLoginInfo, which is the encoded query of the returned URL.
                SlugLog.i(TAG, "start msdk WGPlatform v3");
                Class<?> wgPlatformClass = Class.forName("com.tencent.msdk.api.WGPlatform");
                Method WGGetEncodeUrlMethod = wgPlatformClass.getDeclaredMethod("WGGetEncodeUrl", new Class[]{String.class});
                // The method is static, so it is invoked with a null receiver.
                realUrl = (String) WGGetEncodeUrlMethod.invoke(null, new Object[]{url});
                Uri realUri = Uri.parse(realUrl);
                msdkLoginInfo = realUri.getEncodedQuery();
            } catch (Exception e) {

                try {
                    SlugLog.i(TAG, "start msdk WGPlatform v5");
                    Class webViewClass = Class.forName("com.tencent.gcloud.msdk.api.webview.MSDKWebView");
                    Method MSDKGetEncodeUrlMethod = webViewClass.getDeclaredMethod("getEncodeUrl", new Class[]{String.class});
                    realUrl = (String) MSDKGetEncodeUrlMethod.invoke(null, new Object[]{url});
                    Uri realUri = Uri.parse(realUrl);
                    msdkLoginInfo = realUri.getEncodedQuery();
                } catch (Exception e2) {

                    try {
                        SlugLog.i(TAG, "start get msdk V5 PIX");
                        Class webView_PIX_Class = Class.forName("com.itop.gcloud.msdk.api.webview.MSDKWebView");
                        Method MSDKGetEncodeUrl_PIX_Method = webView_PIX_Class.getDeclaredMethod("getEncodeUrl", new Class[]{String.class});
                        realUrl = (String) MSDKGetEncodeUrl_PIX_Method.invoke(null, new Object[]{url});
                        Uri realUri = Uri.parse(realUrl);
                        msdkLoginInfo = realUri.getEncodedQuery();
                    } catch (Exception e3) {
                        SlugLog.e(TAG, "get pix v5 error : " + e3.getMessage());
                        // When no variant works, the page opens with the corrected original URL
                        // and msdkLoginInfo stays null.
                        realUrl = url;
                    }

                }

            }

            // These extra keys are what the launched activity receives; openIngame is always true
            // on this path.
            Intent intent = new Intent();
            intent.putExtra("className", className);
            intent.putExtra("url", realUrl);
            intent.putExtra("webviewBackground", webviewBackground);
            intent.putExtra("openPageInitParams", webviewQueryStr);
            intent.putExtra("msdkLoginInfo", msdkLoginInfo);
            intent.putExtra("openIngame", true);
            intent.putExtra("gameCallObjName", gameCallObjName);
            intent.putExtra("gameCallObjMethod", gameCallObjMethod);
            if (isMiniProgram) {
                intent.setClass(currentActivity, SlugMiniProgramActivity.class);
                SlugLog.i(TAG, "use miniProgram open page");
            } else {
                intent.setClass(currentActivity, SlugWebActivity.class);
                SlugLog.i(TAG, "use webview open page");
            }
            currentActivity.startActivity(intent);

            // The transition override is applied right after startActivity so that it affects this
            // launch. getIdentifier returns 0 for a missing resource, and 0 means no animation for
            // that side.
            if (isMiniProgram) {
                Resources resources = currentActivity.getResources();
                String packageName = currentActivity.getPackageName();
                int translateUpAnimId = resources.getIdentifier("slugsdk_translate_up", "anim", packageName);
                int translateNoneAnimId = resources.getIdentifier("slugsdk_translate_none", "anim", packageName);
                currentActivity.overridePendingTransition(translateUpAnimId, translateNoneAnimId);
            }

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 打开手Q游戏社区
     * @param currentActivity 当前Activity
     * @param url 打开的URL地址
     */
    public static void openIngameCommunityByUrl(Activity currentActivity, String url) {
        try {
            SlugLog.i(TAG, "openIngameCommunityByUrl simple");
            // The optional extras className, webviewBackground and both callback fields are sent
            // as null.
            openIngameCommunityByUrl(currentActivity, url, null, null, null, null);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * 预初始化图区配置中心
     * @param context 上下文参数
     * @param enableOfflinePackage 是否开启离线包,1=直接启用离线包,不请求abtest接口;3=不初始化;其他值=请求abtest决定是否启用离线包
     */
    public static void initIngameCommunityConfig(final Context context, final int enableOfflinePackage) {
        try {
            SlugLog.i(TAG, "initIngameCommunityConfig");

            // A value of 3 returns before any work is queued, so the config service is not
            // initialized at all.
            if (enableOfflinePackage == 3) {
                return;
            }

            // The reflection lookups and the network request run on a pool thread, not the
            // caller's thread; context and the flag are final so the Runnable can capture them.
            ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {

                    //如果是自定义启用离线包,则不需要请求abtest信息
                    if (enableOfflinePackage == 1) {
                        // A value of 1 initializes the service with offline enabled and skips both
                        // the open id lookup and the AB-test request.
                        SlugConfigService.initService(context, true);
                        return;
                    }

                    //逐个尝试使用msdk不同版本的接口
                    try {
                        // The v3 path fills a fresh LoginRet through WGGetLoginRecord and then
                        // reads its public open_id field. The two v5 paths below call the static
                        // getLoginRet instead and read the declared openID field.
                        SlugLog.i(TAG, "get msdk info v3");
                        Class<?> loginRetClass = Class.forName("com.tencent.msdk.api.LoginRet");
                        Object loginRet = loginRetClass.newInstance();
                        Class<?> wgPlatformClass = Class.forName("com.tencent.msdk.api.WGPlatform");

                        Method WGGetLoginRecord = wgPlatformClass.getDeclaredMethod("WGGetLoginRecord", new Class[] {loginRetClass});
                        WGGetLoginRecord.invoke(null, new Object[] {loginRet});
                        Field openIdField = loginRetClass.getField("open_id");
                        openId = (String) openIdField.get(loginRet);
                        SlugLog.i(TAG, "loginRet.open_id:" + openId);
                    } catch (Exception e) {

                        try {
                            SlugLog.i(TAG, "get msdk info v5");
                            Class<?> loginClass = Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLogin");
                            Method getLoginRet = loginClass.getDeclaredMethod("getLoginRet");
                            Object loginRet = getLoginRet.invoke(null);

                            Class<?> loginRetClass = Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLoginRet");
                            Field openIdField = loginRetClass.getDeclaredField("openID");
                            openId = (String) openIdField.get(loginRet);
                            SlugLog.i(TAG, "loginRet.openID:" + openId);
                        } catch (Exception e2) {

                            try {
                                SlugLog.i(TAG, "get msdk info v5 PIX");
                                Class<?> loginClass = Class.forName("com.itop.gcloud.msdk.api.login.MSDKLogin");
                                Method getLoginRet = loginClass.getDeclaredMethod("getLoginRet");
                                Object loginRet = getLoginRet.invoke(null);

                                Class<?> loginRetClass = Class.forName("com.itop.gcloud.msdk.api.login.MSDKLoginRet");
                                Field openIdField = loginRetClass.getDeclaredField("openID");
                                openId = (String) openIdField.get(loginRet);
                                SlugLog.i(TAG, "loginRet.openID:" + openId);
                            } catch(Exception e3) {
                                // If all three lookups fail, openId keeps its previous value and
                                // the AB-test request is still sent.
                                SlugLog.e(TAG, "get pix v5 error : " + e3.getMessage());
                            }

                        }

                    }

                    // The query carries the current openId and a fixed experiment id; the
                    // callbacks below decide enableOffline.
                    SlugUtil.requestGet("https://app.community.example/abtest/diversion?openid=" + openId + "&experiment_id=10300",
                            new SlugUtil.RequestCallback() {
                                @Override
                                public void successCallback(InputStream in) throws IOException, SlugException {
                                    SlugLog.d(TAG, "successCallback");

                                    InputStreamReader inputStreamReader = null;
                                    BufferedReader bufferedReader = null;
                                    // Reads the whole body as UTF-8 and joins the lines without
                                    // separators, which is harmless for a JSON body.
                                    try {
                                        inputStreamReader = new InputStreamReader(in, StandardCharsets.UTF_8);
                                        bufferedReader = new BufferedReader(inputStreamReader);
                                        String line;
                                        StringBuilder stringBuilder = new StringBuilder();
                                        while ((line = bufferedReader.readLine()) != null)
                                            stringBuilder.append(line);
                                        String textStr = stringBuilder.toString();
                                        SlugLog.d(TAG, "successCallback : " + textStr);
                                        JSONObject jsonObj = new JSONObject(textStr);
                                        // A missing code reads as -1, so only an explicit 0
                                        // continues; any early return leaves enableOffline
                                        // unchanged.
                                        if (jsonObj.optInt("code", -1) != 0) {
                                            return;
                                        }

                                        JSONObject dataObj = jsonObj.optJSONObject("data");
                                        if (dataObj == null) {
                                            return;
                                        }

                                        // Only this exact item id turns the flag on; any other or
                                        // missing id leaves it as it was.
                                        if ("10301".equals(dataObj.optString("experiment_item_id"))) {
                                            enableOffline = true;
                                        }
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, e);
                                    } finally {
                                        // Each close is wrapped in its own try, so a failure
                                        // closing one reader does not skip closing the other.
                                        if (inputStreamReader != null) {
                                            try {
                                                inputStreamReader.close();
                                            } catch (Exception e) {
                                                SlugLog.e(TAG, e);
                                            }
                                        }
                                        if (bufferedReader != null) {
                                            try {
                                                bufferedReader.close();
                                            } catch (Exception e) {
                                                SlugLog.e(TAG, e);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void failedCallback(String msg) {
                                    // A failed request is only logged; enableOffline keeps its
                                    // value and initService still runs below.
                                    SlugLog.d(TAG, "failedCallback");
                                }

                                @Override
                                public String getParameter() throws IOException, SlugException {
                                    return "";
                                }
                            });

                    // initService receives enableOffline as it stands once requestGet returns, so
                    // a value set by the success callback counts only if that callback has already
                    // run by then.
                    SlugLog.d(TAG, "successCallback enableOffline: " + enableOffline);
                    SlugConfigService.initService(context, enableOffline);

                }
            });

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Replaces openId directly. A later initIngameCommunityConfig overwrites it when an MSDK
     * lookup succeeds; otherwise this id is the one sent in the AB-test request.
     */
    public static void setTestOpenId(String id) {
        openId = id;
    }

}
