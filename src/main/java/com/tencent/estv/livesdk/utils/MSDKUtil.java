/*
 * Reads MSDK login data and shares pictures and mini programs through whichever MSDK variant the
 * host app bundles. It uses reflection, so this class needs none of those SDKs at compile time.
 * getMsdkUrl, getMidasParam, sharePicture and shareMiniApp each try V3 (com.tencent.msdk), then V5
 * (com.tencent.gcloud.msdk), then PIX (com.itop.gcloud.msdk). Each moves on only when the previous
 * attempt throws, and the last failure is logged rather than rethrown. getMsdkParam and getMsdkUrl
 * fall back to the process-wide demo string stored by setDemoMsdkParam, so that setter must run
 * before them for the fallback to apply. The two share methods first fetch images through
 * downloadImage.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.estv.livesdk.gameproc.callmethod.MidasParam;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MSDKUtil {

    private static final String TAG = "livesdk_MSDKUtil";

    /**
     * Process-wide fallback parameter string, read by getMsdkUrl and getMsdkParam; it stays empty
     * until setDemoMsdkParam is called, and while empty no fallback is applied.
     */
    private static String DEMO_MSDK_PARAM = "";

    /**
     * 设置默认的MSDK参数，获取不到MSDK登录态时使用
     * @param demoMsdkParam 默认的MSDK参数串
     */
    public static void setDemoMsdkParam(String demoMsdkParam) {
        DEMO_MSDK_PARAM = demoMsdkParam;
    }

    /**
     * 通过反射依次尝试MSDK V3、V5、PIX获取MSDK参数
     */
    public static String getMsdkParam() {
        String msdkParam = getMsdkUrl("https://live.example/?").replace("https://live.example/?", "");
        // Reached when reflection failed on every variant and no demo string was set, or when the
        // SDK returned only the bare base; the demo value, possibly still empty, becomes the
        // result.
        if (StringUtils.isNullOrEmpty(msdkParam)) {
            L.d(TAG, "getMsdkParams " + "外部设置:" + msdkParam);
            msdkParam = DEMO_MSDK_PARAM;
        }
        return msdkParam;
    }

    /**
     * Returns the SDK-encoded form of url with a login_type marker. Returns the url joined with
     * the demo parameter when no SDK produced anything, or an empty string when neither source is
     * available.
     */
    public static String getMsdkUrl(String url) {
        String encodeUrl = "";

        // v3 方式
        try {
            // Any exception here, whether the class is absent, the method is missing or the call
            // itself throws, drops straight into the V5 attempt below.
            Class clazz = Class.forName("com.tencent.msdk.api.WGPlatform");
            Method method = clazz.getDeclaredMethod("WGGetEncodeUrl", String.class);
            Object object = method.invoke(null, url);
            encodeUrl = (String) object;
            // V3 is tagged "msdk", while both V5 and PIX are tagged "msdkv5", so callers cannot
            // tell V5 from PIX by this value.
            encodeUrl = addLoginTypeIfNeed(encodeUrl, "msdk");
            L.d(TAG, "getMsdkParams " + "V3版本:" + encodeUrl);

        } catch (Exception e) {
            // MSDK V5方式
            try {
                // V5 and PIX expose the same static getEncodeUrl(String) signature and differ only
                // in package.
                Class clazz = Class.forName("com.tencent.gcloud.msdk.api.webview.MSDKWebView");
                Method method = clazz.getDeclaredMethod("getEncodeUrl", String.class);
                Object object = method.invoke(null, url);
                encodeUrl = (String) object;
                encodeUrl = addLoginTypeIfNeed(encodeUrl, "msdkv5");
                L.d(TAG, "getMsdkParams " + "V5版本:" + encodeUrl);

            } catch (Exception e1) {
                // PIX 方式
                try {
                    Class clazz = Class.forName("com.itop.gcloud.msdk.api.webview.MSDKWebView");
                    Method method = clazz.getDeclaredMethod("getEncodeUrl", String.class);
                    Object object = method.invoke(null, url);
                    encodeUrl = (String) object;
                    encodeUrl = addLoginTypeIfNeed(encodeUrl, "msdkv5");
                    L.i(TAG, "getMsdkParams " + "PIX版本: " + encodeUrl);
                } catch (Exception e2) {
                    // Only the PIX failure message is logged; the V3 and V5 exceptions are
                    // swallowed silently as they fall through.
                    L.e(TAG, "getMsdkParam error: " + e2.getMessage());
                }
            }
        }

        // The demo string is applied only when every SDK attempt left encodeUrl null or empty; an
        // SDK result, even one without login data, always takes priority.
        if (StringUtils.isNullOrEmpty(encodeUrl) && StringUtils.isNotEmpty(DEMO_MSDK_PARAM)) { //设置了demoparam方法，但获取不到解析的MSDK串，使用demoParam
            if (url.endsWith("?")) {
                encodeUrl = url + DEMO_MSDK_PARAM;
            } else if (url.contains("?")) {
                encodeUrl = url + "&" + DEMO_MSDK_PARAM;
            } else {
                encodeUrl = url + "?" + DEMO_MSDK_PARAM;
            }

            L.i(TAG, "getMsdkParam " + "use demo msdkParam");
            L.i(TAG, "url:" + url);
            L.i(TAG, "DEMO_MSDK_PARAM:" + DEMO_MSDK_PARAM);
            L.i(TAG, "result encodeUrl:" + encodeUrl);
        }

        return encodeUrl;
    }

    /**
     * Null or empty input is passed back unchanged, so a failed SDK call stays empty and the demo
     * fallback in getMsdkUrl can still trigger. Any other input always gets login_type appended.
     */
    private static String addLoginTypeIfNeed(String encodeUrl, String loginTypeValue) {
        if (StringUtils.isNullOrEmpty(encodeUrl)) {
            return encodeUrl;
        } else {
            String tempEncodeUrl = encodeUrl;
            if (encodeUrl.endsWith("?")) {
                tempEncodeUrl +=  "login_type=" + loginTypeValue;
            } else if (encodeUrl.contains("?")) {
                tempEncodeUrl +=  "&login_type=" + loginTypeValue;
            } else {
                tempEncodeUrl += "?login_type=" + loginTypeValue;
            }
            L.i(TAG, "addLoginTypeIfNeed done loginTypeValue:" + loginTypeValue);
            return tempEncodeUrl;
        }
    }

    public static boolean checkMsdkParamContainsKeyParam(String encodeUrl, String key)
    {
        return true;
    }

    /**
     * Fills a MidasParam with openId, openKey, pf and pfKey from the current login record. The
     * result object is shared across all three attempts. Fields set before an attempt throws stay
     * set and may be overwritten by the next attempt. When every attempt fails, the object is
     * returned with whatever was assigned.
     */
    public static MidasParam getMidasParam() {
        MidasParam midasParam = new MidasParam();
        try {
            L.i(TAG, "getMidasParam info v3");

            // 利用反射获取MidasParam
            Class clazz = Class.forName("com.tencent.msdk.api.LoginRet");
            // V3 fills a caller-supplied LoginRet, so an empty instance is created first and
            // WGGetLoginRecord writes into it.
            Object loginRet = clazz.newInstance();
            Class wGPlatformClass = Class.forName("com.tencent.msdk.api.WGPlatform");
            Method method = wGPlatformClass.getDeclaredMethod("WGGetLoginRecord", clazz);
            method.invoke(null, loginRet);
            Field openIdField = clazz.getField("open_id");
            Field platformField = clazz.getField("platform");
            // The V3 LoginRet exposes public fields, hence getField. V5 and PIX below use
            // getDeclaredField on their own classes.
            midasParam.openId = (String) openIdField.get(loginRet);
            L.i(TAG, "getMidasParam info v3 openid " + midasParam.openId);

            Method getTokenByTypeMethod = clazz.getDeclaredMethod("getTokenByType", int.class);
            // The platform value selects which token type becomes openKey: platform 2 reads token
            // type 2 and platform 1 reads token type 3. Any other platform leaves openKey
            // unassigned.
            int platform = (Integer) platformField.get(loginRet);
            if (platform == 2) {
                midasParam.openKey = (String) getTokenByTypeMethod.invoke(loginRet, 2);
            } else if (platform == 1) {
                midasParam.openKey = (String) getTokenByTypeMethod.invoke(loginRet, 3);
            }
            // Secrets are never written to the log; only "***" or null shows whether openKey was
            // found. pfKey is masked the same way.
            L.i(TAG, "getMidasParam info v3 openKey " + (midasParam.openKey != null ? "***" : null));

            Method WGGetPfMethod = wGPlatformClass.getDeclaredMethod("WGGetPf", String.class);
            // WGGetPf is called with an empty string argument; the value it returns is stored as
            // pf unchanged.
            midasParam.pf = (String) WGGetPfMethod.invoke(null, "");
            L.i(TAG, "getMidasParam info v3 pf " + midasParam.pf);

            Method WGGetPfKeyMethod = wGPlatformClass.getDeclaredMethod("WGGetPfKey");
            midasParam.pfKey = (String) WGGetPfKeyMethod.invoke(null);
            L.i(TAG, "getMidasParam info v3 pfKey " + (midasParam.pfKey != null ? "***" : null));
            // isV3 is set only when every V3 step above completed, so V5 and PIX results never
            // carry it.
            midasParam.isV3 = true;


        } catch (Exception e) {
            // V5 returns a ready login-result object from the static MSDKLogin.getLoginRet(),
            // unlike V3, which needs an instance passed in.
            try {
                // 利用反射获取MidasParam
                Class msdkMSDKLoginClass = Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLogin");
                Method msdkMridLInLogMethod = msdkMSDKLoginClass.getDeclaredMethod("getLoginRet");
                Object msdkLoginRet = msdkMridLInLogMethod.invoke(null);
                Class msdkMSDKLoginRetClass = Class.forName("com.tencent.gcloud.msdk.api.login.MSDKLoginRet");

                Field openIDField = msdkMSDKLoginRetClass.getDeclaredField("openID");
                Field pfField = msdkMSDKLoginRetClass.getDeclaredField("pf");
                Field pfKeyField = msdkMSDKLoginRetClass.getDeclaredField("pfKey");

                // These reads can throw if the SDK's field types differ, which moves control on to
                // the PIX attempt and keeps any values already assigned.
                midasParam.openId = (String) openIDField.get(msdkLoginRet);
                L.i(TAG, "getMidasParam info v5 openId " + midasParam.openId);

                midasParam.pf = (String) pfField.get(msdkLoginRet);
                L.i(TAG, "getMidasParam info v5 pf " + midasParam.pf);

                midasParam.pfKey = (String) pfKeyField.get(msdkLoginRet);
                L.i(TAG, "getMidasParam info v5 pfKey " + (midasParam.pfKey != null ? "***" : null));

                Field channelField = msdkMSDKLoginRetClass.getDeclaredField("channel");
                // The channel string decides where openKey comes from. It is lowercased first, so
                // "WeChat" and "wechat" both match.
                String loginRetPlatFormStr = (String) channelField.get(msdkLoginRet);

                if (loginRetPlatFormStr != null) {
                    loginRetPlatFormStr = loginRetPlatFormStr.toLowerCase();
                    if (loginRetPlatFormStr.equals("wechat")) {
                        Field tokenField = msdkMSDKLoginRetClass.getDeclaredField("token");
                        midasParam.openKey =  (String)(tokenField.get(msdkLoginRet));
                    } else if (loginRetPlatFormStr.equals("qq")) {
                        Field channelInfoField = msdkMSDKLoginRetClass.getDeclaredField("channelInfo");
                        String channelInfo = (String)(channelInfoField.get(msdkLoginRet));
                        // For QQ, the pay token sits inside the channelInfo JSON text. If it does
                        // not parse, the exception abandons V5 and moves on to PIX. optString
                        // returns an empty string, not null, when "pay_token" is missing.
                        JSONObject jsonObject = new JSONObject(channelInfo);
                        midasParam.openKey = jsonObject.optString("pay_token");
                    } else {
                        // Channels other than wechat and qq keep openKey at whatever an earlier
                        // attempt set.
                        L.i(TAG, "getMidasParam info v5 openKey is null");
                    }
                    L.i(TAG, "getMidasParam info v5 openKey " + (midasParam.openKey != null ? "***" : null));
                } else {
                    L.i(TAG, "getMidasParam info v5 loginRetPlatFormStr is null");
                }

            } catch (Exception e1) {
                // PIX repeats the V5 steps with the com.itop package names and the same field
                // names and channel rules.
                try {
                    Class pixMSDKLoginClass = Class.forName("com.itop.gcloud.msdk.api.login.MSDKLogin");
                    Method msdkMridLInLogMethod = pixMSDKLoginClass.getDeclaredMethod("getLoginRet");
                    Object itopmsdkLoginRet = msdkMridLInLogMethod.invoke(null);

                    Class pixMSDKLoginRetClass = Class.forName("com.itop.gcloud.msdk.api.login.MSDKLoginRet");
                    Field itopOpenIDField = pixMSDKLoginRetClass.getDeclaredField("openID");
                    midasParam.openId = (String) itopOpenIDField.get(itopmsdkLoginRet);
                    L.i(TAG, "getMidasParam info pix openId: " + midasParam.openId);

                    Field itopPFField = pixMSDKLoginRetClass.getDeclaredField("pf");
                    midasParam.pf = (String) itopPFField.get(itopmsdkLoginRet);
                    L.i(TAG, "getMidasParam info pix pf: " + midasParam.pf);

                    Field itopPFKeyField = pixMSDKLoginRetClass.getDeclaredField("pfKey");
                    midasParam.pfKey = (String) itopPFKeyField.get(itopmsdkLoginRet);
                    L.i(TAG, "getMidasParam info pix pfKey: " + (midasParam.pfKey != null ? "***" : null));

                    Field channelField = pixMSDKLoginRetClass.getDeclaredField("channel");
                    String loginRetPlatFormStr = (String) channelField.get(itopmsdkLoginRet);

                    if (loginRetPlatFormStr != null) {
                        loginRetPlatFormStr = loginRetPlatFormStr.toLowerCase();
                        if (loginRetPlatFormStr.equals("wechat")) {
                            Field tokenField = pixMSDKLoginRetClass.getDeclaredField("token");
                            midasParam.openKey = (String) (tokenField.get(itopmsdkLoginRet));
                        } else if (loginRetPlatFormStr.equals("qq")) {
                            Field channelInfoField = pixMSDKLoginRetClass.getDeclaredField("channelInfo");
                            String channelInfo = (String) (channelInfoField.get(itopmsdkLoginRet));
                            JSONObject jsonObject = new JSONObject(channelInfo);
                            midasParam.openKey = jsonObject.optString("pay_token");
                        } else {
                            L.i(TAG, "getMidasParam info pix openKey is null");
                        }
                        L.i(TAG, "getMidasParam info pix openKey: " + (midasParam.openKey != null ? "***" : null));
                    } else {
                        L.i(TAG, "getMidasParam info pix loginRetPlatFormStr is null");
                    }

                } catch (Exception e2) {
                    // Only the final failure is logged; the returned MidasParam may then hold
                    // partial values or none.
                    L.e(TAG, "getMidasParam error: " + e2.getMessage());
                }
            }
        }

        // Always non-null; callers must check the individual fields instead of the reference.
        return midasParam;
    }

    /**
     * 依次尝试MSDK V3、V5、PIX分享图片
     *
     * @param filePath 分享图片的网络地址，会先下载到本地
     * @param type     分享平台：1-QQ，2-微信
     * @param scene    分享场景：1-空间/朋友圈，2-会话
     */
    public static void sharePicture(Context context, String filePath, int type, int scene) {
        L.d(TAG, "sharePicture " + "picture ： " + filePath + "   type:" + type + "    scene:" + scene);

        // The download runs once, before any SDK is tried. On failure imgPath is an empty string,
        // and that empty path is still passed to the SDK call.
        String imgPath = downloadImage(context, filePath);

        try {
            // MSDK V3方式
            L.d(TAG, "sharePicture " + "V3版本:" + imgPath);
            Class wgClass = Class.forName("com.tencent.msdk.api.WGPlatform");

            // In V3 only type 1 (QQ) and type 2 (WeChat) do anything. Any other type falls through
            // without throwing, so the V5 and PIX attempts are not tried either.
            if (type == 1) {
                //QQ
                Class qqSceneClass = Class.forName("com.tencent.msdk.api.eQQScene");
                Object qqSceneEnum = null;
                // Matches enum constants by substring of their names. The last matching constant
                // wins, and a scene other than 1 or 2 leaves the enum null, which is still passed
                // to the SDK.
                for (Object sceneEnum : qqSceneClass.getEnumConstants()) {
                    if ((scene == 1 && sceneEnum.toString().contains("QQScene_QZone")) ||
                            scene == 2 && sceneEnum.toString().contains("QQScene_Session")) {
                        qqSceneEnum = sceneEnum;
                    }
                }

                Method findMethodB = wgClass.getDeclaredMethod("WGSendToQQWithPhoto", qqSceneClass, String.class);
                findMethodB.invoke(null, qqSceneEnum, imgPath);

            } else if (type == 2) {
                //微信
                Class wxSceneClass = Class.forName("com.tencent.msdk.api.eWechatScene");
                Object wxSceneEnum = null;

                for (Object sceneEnum : wxSceneClass.getEnumConstants()) {
                    if ((scene == 1 && sceneEnum.toString().contains("WechatScene_Timeline")) ||
                            scene == 2 && sceneEnum.toString().contains("WechatScene_Session")) {
                        wxSceneEnum = sceneEnum;
                    }
                }

                Method findMethodA = wgClass.getDeclaredMethod("WGSendToWeixinWithPhotoPath", wxSceneClass, String.class, String.class, String.class, String.class);
                // The literal "WGSendToWeixinWithPhoto" and the two empty strings are passed as
                // the remaining string arguments exactly as written.
                findMethodA.invoke(null, wxSceneEnum, "WGSendToWeixinWithPhoto", imgPath, "", "");
            }

        } catch (Exception e) {
            // MSDK V5方式
            try {
                L.d(TAG, "sharePicture " + "V5版本:" + imgPath);
                // V5 describes the share as a MSDKFriendReqInfo object whose public fields are set
                // by reflection, rather than through a method with a fixed argument list.
                Class msdkClass = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo");
                Object msdkEvent = msdkClass.newInstance();

                Field reflectObject_req_img = msdkClass.getField("FRIEND_REQ_IMG");
                Field reflectObject_type = msdkClass.getField("type");
                // FRIEND_REQ_IMG is read as a static field; reflection ignores the object argument
                // for static fields, so passing the Class does not matter.
                reflectObject_type.set(msdkEvent, reflectObject_req_img.get(msdkClass));

                // imagePath 图片本地路径
                Field reflectObject_imagePath = msdkClass.getField("imagePath");
                reflectObject_imagePath.set(msdkEvent, imgPath);

                // Any type other than 1 is treated as WeChat, and any scene other than 1 calls
                // sendMessage instead of share. Unlike the V3 branch, this never leaves the call
                // without a target.
                String channel = type == 1 ? "QQ" : "WeChat";
                String sceneString = scene == 1 ? "share" : "sendMessage";

                Class msdkFriendClass = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriend");
                // The static MSDKFriend method is looked up by the name chosen above, so share and
                // sendMessage must both accept (MSDKFriendReqInfo, String).
                Method appEvent = msdkFriendClass.getDeclaredMethod(sceneString, msdkClass, String.class);
                appEvent.invoke(null, msdkEvent, channel);

                L.d("livesdk_getMsdkParams", "sharePicture " + "V5版本:" + imgPath);

            } catch (Exception e1) {
                // PIX mirrors the V5 share with the com.itop package names; a failure here is the
                // one that gets logged.
                try {
                    L.i(TAG, "sharePicture PIX版本: " + imgPath);
                    Class msdkClass = Class.forName("com.itop.gcloud.msdk.api.friend.MSDKFriendReqInfo");
                    Object msdkEvent = msdkClass.newInstance();

                    Field reflectObject_req_img = msdkClass.getField("FRIEND_REQ_IMG");
                    Field reflectObject_type = msdkClass.getField("type");
                    reflectObject_type.set(msdkEvent, reflectObject_req_img.get(msdkClass));

                    // imagePath 图片本地路径
                    Field reflectObject_imagePath = msdkClass.getField("imagePath");
                    reflectObject_imagePath.set(msdkEvent, imgPath);

                    String channel = type == 1 ? "QQ" : "WeChat";
                    String sceneString = scene == 1 ? "share" : "sendMessage";

                    Class msdkFriendClass = Class.forName("com.itop.gcloud.msdk.api.friend.MSDKFriend");
                    Method appEvent = msdkFriendClass.getDeclaredMethod(sceneString, msdkClass, String.class);
                    appEvent.invoke(null, msdkEvent, channel);
                    L.i(TAG, "sharePicture PIX版本: " + imgPath);

                } catch (Exception e2) {
                    L.e(TAG, "sharePicture error : " + e2.getMessage());
                }

            }
        }
    }

    // 图片缓存到SD卡上
    private static String downloadImage(Context context, String urlString) {

        // Downloads urlString, re-encodes it as PNG under the app's external files directory in
        // Box/ShareImage.png, and returns the absolute path. Any exception yields an empty string,
        // and a failed mkdir does too. The fixed file name means each call overwrites the previous
        // image.
        Bitmap bmp = null;
        try {
            // 通过URL对象，得到网络资源的字节输入流
            URL url = new URL(urlString);
            HttpURLConnection urlConn;
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setRequestProperty("Accept", "*/*");

            // 10 s to connect and 40 s to read, so a slow image server can block the calling
            // thread for up to about 50 s.
            int CONN_TIMEOUT = 10 * 1000;
            int READ_TIMEOUT = 40 * 1000;
            // 设置连接超时时间
            urlConn.setConnectTimeout(CONN_TIMEOUT);
            // 设置读取超时时间
            urlConn.setReadTimeout(READ_TIMEOUT);

            // 得到网络资源的字节输入流
            InputStream is = urlConn.getInputStream();
            // 通过字节输入流，创建Bitmap对象
            bmp = BitmapFactory.decodeStream(is);

            // 关闭资源
            is.close();
            urlConn.disconnect();

            // 保存图片到SD卡上
            File path = context.getExternalFilesDir(null);
            File paths = new File(path, "Box");
            // File.delete removes a directory only when it is empty, so an existing Box holding
            // ShareImage.png survives and the exists check below skips mkdir.
            paths.delete();
            if (!paths.exists()) {
                // mkdir creates only the last level, so it relies on getExternalFilesDir having
                // already created its parent.
                boolean b = paths.mkdir();
                if (!b) {
                    return "";
                }
            }
            File f = new File(paths, "ShareImage" + ".png");
            FileOutputStream out = new FileOutputStream(f);
            try {
                // PNG is lossless, so the quality value 100 does not affect the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                // Closing in finally releases the file handle even when compress or flush throws;
                // the outer catch then turns that failure into an empty result.
                out.close();
            }

            return f.getAbsolutePath();

        } catch (Exception e) {
            L.e(TAG, "download image error : " + e.getMessage());
            return "";
        }
    }


    /**
     * 依次尝试MSDK V3、V5、PIX分享小程序
     */
    public static void shareMiniApp(Context context, int friendPlat, int scene, String title, String desc, String thumbUrl, String linkUrl, String userName, String path) {
        // Same V3, V5, PIX fallback as sharePicture. In V3 a network failure while fetching the
        // WeChat thumbnail also throws, which moves control on to the V5 attempt even when the V3
        // SDK is present.
        L.d(TAG, "shareMiniApp " + "type:" + friendPlat + "    scene:" + scene);
        try {
            L.d(TAG, "shareMiniApp " + "V3版本");
            // 利用反射调用
            Class wgClass = Class.forName("com.tencent.msdk.api.WGPlatform");

            // friendPlat uses the same codes as sharePicture's type: 1 for QQ and 2 for WeChat.
            // Other values do nothing in V3 and do not reach the fallbacks.
            if (friendPlat == 1) {
                Class eQQSceneClass = Class.forName("com.tencent.msdk.api.eQQScene");
                Object qqSceneEnum = null;
                for (Object sceneEnum : eQQSceneClass.getEnumConstants()) {
                    if ((scene == 1 && sceneEnum.toString().contains("QQScene_QZone")) ||
                            scene == 2 && sceneEnum.toString().contains("QQScene_Session")) {
                        qqSceneEnum = sceneEnum;
                    }
                }

                // For QQ the thumbnail is saved to a local file and its path is passed. A download
                // failure gives an empty iconPath, not an exception.
                String iconPath = downloadImage(context, thumbUrl);

                Method appEvent = wgClass.getDeclaredMethod("WGSendToQQWithMiniApp",
                        new Class[]{eQQSceneClass, String.class, String.class, String.class, String.class, int.class, String.class, String.class, int.class});
                appEvent.invoke(null, qqSceneEnum, title, desc, linkUrl, iconPath, 0, userName, path, 0);

            } else if (friendPlat == 2) {
                // For WeChat the thumbnail goes to the SDK as in-memory PNG bytes rather than a
                // file, fetched with short 2 s connect and read timeouts.
                URL url = new URL(thumbUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                int CONN_TIMEOUT = 2 * 1000;
                int READ_TIMEOUT = 2 * 1000;
                urlConnection.setConnectTimeout(CONN_TIMEOUT);
                urlConnection.setReadTimeout(READ_TIMEOUT);
                InputStream inputStream = urlConnection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                inputStream.close();
                urlConnection.disconnect();

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] bytes = byteArrayOutputStream.toByteArray();
                // The byte length is passed separately because the SDK method takes both the array
                // and its length.
                int thumData_len = bytes.length;

                Class eWechatSceneClass = Class.forName("com.tencent.msdk.api.eWechatScene");
                Object wxSceneEnum = null;
                for (Object sceneEnum : eWechatSceneClass.getEnumConstants()) {
                    if ((scene == 1 && sceneEnum.toString().contains("WechatScene_Timeline")) ||
                            scene == 2 && sceneEnum.toString().contains("WechatScene_Session")) {
                        wxSceneEnum = sceneEnum;
                    }
                }

                // The parameter types must match the SDK's WGSendToWXWithMiniApp exactly, or
                // getDeclaredMethod throws and control moves on to V5.
                Method method = wgClass.getDeclaredMethod("WGSendToWXWithMiniApp", eWechatSceneClass, String.class,
                        String.class, byte[].class, int.class, String.class, String.class, String.class,
                        boolean.class, String.class, String.class);
                method.invoke(null, wxSceneEnum, title, desc, bytes, thumData_len, linkUrl, userName, path,
                        false, "", "");

                // This cleanup runs only after a successful invoke; if the call throws, the bitmap
                // is left to garbage collection.
                byteArrayOutputStream.close();
                bitmap.recycle();
            }

        } catch (Exception e) {
            // MSDK V5方式
            try {
                L.d(TAG, "shareMiniApp " + "V5版本");
                Class msdkEventClass = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriendReqInfo");
                Object msdkEvent = msdkEventClass.newInstance();
                Field reflectObject_req_mini = msdkEventClass.getField("FRIEND_REQ_MINI_APP");
                Field reflectObject_type = msdkEventClass.getField("type");
                // The request type is set to the SDK's FRIEND_REQ_MINI_APP constant, read
                // statically as in sharePicture.
                reflectObject_type.set(msdkEvent, reflectObject_req_mini.get(msdkEventClass));

                // 设置消息字段数据
                Field field_title = msdkEventClass.getField("title");
                field_title.set(msdkEvent, title);
                Field field_desc = msdkEventClass.getField("desc");
                field_desc.set(msdkEvent, desc);
                Field field_thumbPath = msdkEventClass.getField("thumbPath");
                // In V5 and PIX the thumbnail URL is handed over as is, with no local download as
                // in V3.
                field_thumbPath.set(msdkEvent, thumbUrl);
                Field field_link = msdkEventClass.getField("link");
                field_link.set(msdkEvent, linkUrl);

                // Mini program details travel as a JSON string in extraJson. QQ and WeChat use
                // different keys and different mini_program_type values, chosen by friendPlat.
                JSONObject ext = new JSONObject();
                if (friendPlat == 1) {
                    ext.put("mini_appid", userName);
                    ext.put("mini_path", path);
                    ext.put("mini_webpage_url", linkUrl);
                    ext.put("mini_program_type", 3);
                } else {
                    ext.put("weapp_id", userName);
                    ext.put("media_tag_name", "WGSendToWXWithMiniApp");
                    ext.put("mini_program_type", 0);
                }
                // 设置extraJson(小程序相关参数)
                Field field_extraJson = msdkEventClass.getField("extraJson");
                field_extraJson.set(msdkEvent, ext.toString());

                String channel = friendPlat == 1 ? "QQ" : "WeChat";
                // Same mapping as sharePicture: scene 1 calls share and any other scene calls
                // sendMessage.
                String funtionName = scene == 1 ? "share" : "sendMessage";

                Class msdkClass = Class.forName("com.tencent.gcloud.msdk.api.friend.MSDKFriend");
                Method appEvent = msdkClass.getDeclaredMethod(funtionName, msdkEventClass, String.class);
                appEvent.invoke(null, msdkEvent, channel);

            } catch (Exception e1) {
                // PIX repeats the V5 request-building steps with the com.itop package names.
                try {
                    L.i(TAG, "PIX版本");
                    Class msdkEventClass = Class.forName("com.itop.gcloud.msdk.api.friend.MSDKFriendReqInfo");
                    Object msdkEvent = msdkEventClass.newInstance();
                    Field reflectObject_req_mini = msdkEventClass.getField("FRIEND_REQ_MINI_APP");
                    Field reflectObject_type = msdkEventClass.getField("type");
                    reflectObject_type.set(msdkEvent, reflectObject_req_mini.get(msdkEventClass));

                    // 设置消息字段数据
                    Field field_title = msdkEventClass.getField("title");
                    field_title.set(msdkEvent, title);
                    Field field_desc = msdkEventClass.getField("desc");
                    field_desc.set(msdkEvent, desc);
                    Field field_thumbPath = msdkEventClass.getField("thumbPath");
                    field_thumbPath.set(msdkEvent, thumbUrl);
                    Field field_link = msdkEventClass.getField("link");
                    field_link.set(msdkEvent, linkUrl);

                    JSONObject ext = new JSONObject();
                    if (friendPlat == 1) {
                        ext.put("mini_appid", userName);
                        ext.put("mini_path", path);
                        ext.put("mini_webpage_url", linkUrl);
                        ext.put("mini_program_type", 3);
                    } else {
                        ext.put("weapp_id", userName);
                        ext.put("media_tag_name", "WGSendToWXWithMiniApp");
                        ext.put("mini_program_type", 0);
                    }
                    // 设置extraJson(小程序相关参数)
                    Field field_extraJson = msdkEventClass.getField("extraJson");
                    field_extraJson.set(msdkEvent, ext.toString());

                    String channel = friendPlat == 1 ? "QQ" : "WeChat";
                    String funtionName = scene == 1 ? "share" : "sendMessage";

                    Class msdkClass = Class.forName("com.itop.gcloud.msdk.api.friend.MSDKFriend");
                    Method appEvent = msdkClass.getDeclaredMethod(funtionName, msdkEventClass, String.class);
                    appEvent.invoke(null, msdkEvent, channel);

                } catch (Exception e2) {
                    // Only the PIX failure is logged; earlier exceptions are dropped once the next
                    // variant is tried.
                    L.e(TAG, "shareMiniApp error: " + e2.getMessage());
                }

            }
        }
    }
}
