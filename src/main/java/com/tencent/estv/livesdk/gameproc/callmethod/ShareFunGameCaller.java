/*
 * Shares a link, picture or mini program to QQ or WeChat from a JSON request sent by the plugin.
 * call parses the request into instance fields, then picks a path by shareMethod: picture and
 * mini-program shares go to MSDKUtil, while the default link share goes to sendToQQ or
 * sendToWeixin by type. Those two helpers read the fields call sets, so they depend on call
 * running first on the same instance. call reports 0 once dispatch finishes, and failures inside
 * the helpers are swallowed.
 */
package com.tencent.estv.livesdk.gameproc.callmethod;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.estv.livesdk.IPluginController;
import com.tencent.estv.livesdk.service.ESTPluginStarter;
import com.tencent.estv.livesdk.utils.MSDKUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFunGameCaller extends BaseGameCaller {

    /**
     * Request state written by call and read by the send helpers; a later call on the same
     * instance overwrites it. The WeChat runnable reads scene and appid when it runs on the UI
     * thread, not when it is posted.
     */
    private int scene;
    private String appid;
    private String title;
    private String summary;
    private String targetUrl;
    private String imageUrl;

    public ShareFunGameCaller(String function, IPluginController pluginCaller) {
        super(function, pluginCaller);
    }

    @Override
    public void call(String param, final byte[] data) {
        try {
            Context context = ESTPluginStarter.getInstance().getContext();
            // A non-Activity context reports -1 and returns.
            if (!(context instanceof Activity)) {
                callback(-1, "context is not an Activity");
                return;
            }
            final Activity activity = (Activity) context;
            JSONObject jsonObject = new JSONObject(param);

            // type, scene and appId are required: a missing key throws JSONException and reports
            // -1. The other fields default to empty strings.
            int type = jsonObject.getInt("type");
            scene = jsonObject.getInt("scene");
            appid = jsonObject.getString("appId");
            title = jsonObject.optString("title");
            summary = jsonObject.optString("desc");
            targetUrl = jsonObject.optString("url");
            imageUrl = jsonObject.optString("imgUrl");

            // shareMethod "1" shares a picture, "3" a mini program, and anything else, including
            // the default "2", a web link. For a link, type 1 is QQ and 2 is WeChat; any other
            // type sends nothing yet still reports 0.
            String sharePictureWay = jsonObject.optString("shareMethod", "2");
            String miniAppId = jsonObject.optString("miniAppAppId");
            String miniAppPath = jsonObject.optString("miniAppPath");

            if ("1".equals(sharePictureWay)) {
                MSDKUtil.sharePicture(context, imageUrl, type, scene);
            } else if ("3".equals(sharePictureWay)) {
                MSDKUtil.shareMiniApp(context, type, scene, title, summary, imageUrl, targetUrl, miniAppId, miniAppPath);
            } else {
                if (type == 1) {
                    sendToQQ(activity);
                } else if (type == 2) {
                    sendToWeixin(activity);
                }
            }
            // Sent after dispatch whatever the outcome, because the send helpers catch their own
            // exceptions.
            callback(0, "");
        } catch (JSONException e) {
            callback(-1, "exception:" + e.getMessage());
        }
    }

    private void sendToQQ(final Activity context) {
        try {
            // Only scene 1 or 2 is handled; any other value returns quietly.
            if (scene < 1 || scene > 2) {
                return;
            }
            Bundle bundle = new Bundle();
            // 分享到qzone
            if (scene == 1) {
                // Qzone takes the image as a list, empty when no imgUrl was given, while the QQ
                // branch passes the single string.
                ArrayList<String> imageUrl = new ArrayList<String>();
                if (!TextUtils.isEmpty(this.imageUrl)) {
                    imageUrl.add(this.imageUrl);
                }
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);
                bundle.putString("summary", summary);
                bundle.putString("targetUrl", targetUrl);
                bundle.putStringArrayList("imageUrl", imageUrl);
            }
            // 分享到qq
            else {
                bundle.putInt("req_type", 1);
                bundle.putString("title", title);
                bundle.putString("summary", summary);
                bundle.putString("targetUrl", targetUrl);
                bundle.putString("imageUrl", this.imageUrl);
            }


            // The QQ SDK is reached by reflection, so if its classes are absent the
            // ClassNotFoundException lands in the empty catch and nothing is shared.
            Class<?> tencentCls = Class.forName("com.tencent.tauth.Tencent");

            Method createInstance = tencentCls.getDeclaredMethod("createInstance", String.class, Context.class);
            final Object tencent = createInstance.invoke(null, appid, context);
            if (tencent == null) {
                return;
            }

            Class<?> listenerCls = Class.forName("com.tencent.tauth.IUiListener");
            // The proxy listener answers every callback with null, so share results from QQ are
            // ignored.
            Object listener = Proxy.newProxyInstance(listenerCls.getClassLoader(), new Class[]{listenerCls}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    return null;
                }
            });

            // 调起手Q客户端分享页面,第三个参数是回调对象
            if (scene == 1) {
                // Scene 1 calls shareToQzone and scene 2 calls shareToQQ, each with the same
                // Activity, bundle and listener.
                Method method = tencentCls.getDeclaredMethod("shareToQzone", Activity.class, Bundle.class, listenerCls);
                method.invoke(tencent, context, bundle, listener);
            } else {
                Method method = tencentCls.getDeclaredMethod("shareToQQ", Activity.class, Bundle.class, listenerCls);
                method.invoke(tencent, context, bundle, listener);
            }

        } catch (Exception e) {
        }
    }

    private void sendToWeixin(final Activity context) {
        try {
            if (scene < 1 || scene > 2) {
                return;
            }
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = targetUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.mediaObject = webpage;
            msg.title = title;
            msg.description = summary;
            msg.thumbData = null;

            // 图片地址可能是http网络图片
            if (imageUrl != null && imageUrl.toLowerCase().trim().startsWith("http")) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                    conn.setConnectTimeout(2000);
                    conn.setReadTimeout(2000);
                    InputStream inStream = conn.getInputStream();
                    // decodeStream can return null for data it cannot decode. The resulting
                    // exception, like any download error, is swallowed and leaves thumbData null.
                    Bitmap bitmap = BitmapFactory.decodeStream(inStream);
                    inStream.close();
                    conn.disconnect();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 is ignored; the bitmap is recycled
                    // once its bytes are copied.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] thumbData = baos.toByteArray();
                    baos.close();
                    bitmap.recycle();
                    msg.thumbData = thumbData;
                } catch (Exception e) {

                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            final WXMediaMessage wxMediaMessage = msg;
            // The request is built and sent on the UI thread after the thumbnail step finishes.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "msdkwebpage";
                    req.message = wxMediaMessage;
                    // 微信朋友圈
                    req.scene = 1 == scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

                    // A new IWXAPI is created and registered with appid on every send. Scene 1
                    // posts to the timeline and scene 2 to a chat session.
                    IWXAPI wxapi = WXAPIFactory.createWXAPI(context, appid, false);
                    wxapi.registerApp(appid);
                    wxapi.sendReq(req);
                }
            });

        } catch (Exception e) {
        }
    }


}
