/*
 * Connects a web page to the native and Unity side. The page navigates to a URL that starts with
 * m_jsonPrefix, canResolved recognizes it, and parseMessage uses reflection to call the method of
 * this class whose name follows the prefix, passing it the rest of the query string. Handlers read
 * their "args=" and "callback=" pieces through GetJSParam and forward requests to Unity through
 * JaveToCSharp. Some handlers store a callback name that a later *_CallBack call uses to push a
 * result back through SendToJS. Init must run first, because parseMessage does nothing while the
 * static web view or activity is null. A phone-number path sends a GET over a cellular network,
 * follows 302 redirects, and reports the result to the page's OnCallFromGame function.
 */
package com.zalvetra.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ZalvetraJsBridge {
    /**
     * Page function names saved by CheckWifi, IsBgSoundPlay and GetUserInfo. A request without a
     * callback keeps the earlier name, and a stored name stays after use, so each later *_CallBack
     * call reuses it.
     */
    String m_jsCheckWifiCallBackString = "";
    String m_jsIsBgSoundPlay = "";
    String m_GetUserInfoString = "";

    /**
     * Static, so every instance shares the web view and activity last passed to any Init call.
     */
    private static WebView  mWebView;
    private static Activity mActivity;
    public static final String m_jsonPrefix = "uniwebview://webview?funcname=";
    public static final String LINE_SEPARATOR_UNIX = "\n";
    WebViewEx mWebViewEx;

    /**
     * Has to run before parseMessage or any handler, which depend on these three references.
     */
    public void Init(
            WebView webView, Activity	activity, WebViewEx webViewEx	)
    {
        mWebView = webView;
        mActivity = activity;
        mWebViewEx = webViewEx;
    }

    /**
     * Accepts only plain or dotted JavaScript identifiers such as "app.onWifi", so SendToJS never
     * places arbitrary text before the call parentheses.
     */
    private static final Pattern JS_FUNCTION_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    static final String CALLBACK_STRING = "callback=";
    static final String ARG_STRING = "args=";
    /**
     * Returns the first '&'-separated piece that starts with the given key, with the key removed
     * and the rest URL-decoded, or "" if no piece matches. For example,
     * "SetCaption&args=Hello%20World&callback=cb1" with ARG_STRING gives "Hello World". Note that
     * URLDecoder also turns '+' into a space.
     */
    String GetJSParam(String js,String Function)
    {
        String[] vals = js.split("&");
        for (int i = 0; i < vals.length; i++) {
            if (vals[i].startsWith(Function)) {

                String sub = vals[i];
                sub = sub.replace(Function, "");
                String result = "";
                try {
                    result = URLDecoder.decode(sub, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return result;
            }
        }
        return "";
    }


    /**
     * Builds a javascript: URL that calls the named page function with one string argument, quoted
     * by JSONObject.quote. For example, JS "onWifi" with results "1" loads javascript:onWifi("1").
     * A null result is sent as "", and a rejected name is only logged.
     */
    void SendToJS(String JS,String results)
    {
        if (JS == null || !JS_FUNCTION_NAME.matcher(JS).matches()) {
            WebViewEx.MyLog("SendToJS invalid function name");
            return;
        }
        String msg = String.format("javascript:%s(%s)", JS, JSONObject.quote(results == null ? "" : results));

        if (mWebView != null) {
            mWebView.loadUrl(msg);
        }

        WebViewEx.MyLog("SendToJS  "+msg);
    }

    /**
     * Forwards a call to the Unity side while the web view is shown inside Unity.
     */
    public void JaveToCSharp(String function,String args)
    {
        WebViewEx.MyLog("JaveToCSharp "+function +"_"+args);
        try {
            if (mWebViewEx.m_bInWebView && mWebViewEx.m_bInUnity) {
                UnityPlayer.UnitySendMessage("BootObj/WebViewSys", "JaveToCSharp", function + "_" + args);
            }
        }catch (Exception ex)
        {
            WebViewEx.MyLog(ex.toString());
        }
    }

    //JSBridge
    public boolean canResolved(String JsonMessage) {
        WebViewEx.MyLog("the message from url loading:" + JsonMessage);
        if (TextUtils.isEmpty(JsonMessage)) {
            WebViewEx.MyLog("JsonMessage is empty");
            return false;
        }
        if (JsonMessage.startsWith(m_jsonPrefix)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Expects the message in the form "Call4GToRequest&<encoded url>&<carrier>". vals[1] is
     * URL-decoded and vals[2] is passed on as it stands. If a piece is missing, the index error is
     * caught and the page gets "Request Exception" with code -1 and an empty carrier.
     */
    private void Call4GToRequest(String newurl) throws UnsupportedEncodingException {
        WebViewEx.MyLog("Call4GToRequest :"+newurl);
        String[] vals = newurl.split("&");
        WebViewEx.MyLog("Call4GToRequest  vals length:"+vals.length);
        try {
            String formatpath = vals[1];
            formatpath = URLDecoder.decode(formatpath, "UTF-8");
                WebViewEx.MyLog("Call4GToRequest   newurl:"+newurl);
                final String carrierStr =vals[2];
                sendGetPhoneNumberRequest(formatpath,carrierStr);
        } catch (Exception e) {
            e.printStackTrace();
            getPhoneNumberRequestResultCallbackToH5("Request Exception", -1, "");
        }
    }

    private void sendGetPhoneNumberRequest(String urlStr, String carrierStr) {
        WebViewEx.MyLog("Send get phone number request urlStr:" + urlStr);
        final String url = urlStr;
        final String carrier = carrierStr;
        // ConnectivityManager.requestNetwork needs API 21, so older systems get an immediate -1
        // result.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WebViewEx.MyLog("System version smaller than 5.0!");
            getPhoneNumberRequestResultCallbackToH5("System version smaller than 5.0!", -1, carrier);
            return ;
        }
        try {
            // Asks for an internet-capable cellular network, so the GET goes over mobile data even
            // while Wi-Fi is the default route.
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            final ConnectivityManager mConnectivityManager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            mConnectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    WebViewEx.MyLog("Get begin:");
                    String result = Http.doGet(url, network);
                    WebViewEx.MyLog("Get result:" + result);
                    try {
                        // Unregistering stops later availability changes from sending the request
                        // again. If the callback is already unregistered, IllegalArgumentException
                        // is thrown, and it is only logged.
                        mConnectivityManager.unregisterNetworkCallback(this);
                    } catch (IllegalArgumentException e) {
                        WebViewEx.MyLog(e.toString());
                    }
                    // Outcomes: an empty response gives -1, a non-redirect response is handed to
                    // the page with code 0, and a 302 starts a new cellular request to the
                    // Location target with the same carrier.
                    if(TextUtils.isEmpty(result)) {
                        getPhoneNumberRequestResultCallbackToH5("Response empty!", -1, carrier);
                        return ;
                    } else if(!needToRedirect(result)) {
                        getPhoneNumberRequestResultCallbackToH5(result, 0, carrier);
                        return ;
                    }  else {
                        WebViewEx.MyLog("Need to redirect");
                        String redirectUrl = getRedirectUrl(result);
                        //Resend request
                        WebViewEx.MyLog("Resend request to redirect url:" + redirectUrl);
                        sendGetPhoneNumberRequest(redirectUrl, carrier);
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    getPhoneNumberRequestResultCallbackToH5("network onLost", -1, carrier);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    getPhoneNumberRequestResultCallbackToH5("network onUnavailable", -1, carrier);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getPhoneNumberRequestResultCallbackToH5("Request Exception", -1, carrier);
        }
    }

    /**
     * Checks only the first CRLF-separated line. "HTTP/1.1 302 Found" gives true, and a body that
     * does not begin with an HTTP status line gives false.
     */
    public boolean needToRedirect(String result) {
        String[] resultLineStrArray = result.split("\r\n");
        int resultLineNum = resultLineStrArray.length;
        if(resultLineNum > 0) {
            String startLine = resultLineStrArray[0];
            if(startLine.startsWith("HTTP") || startLine.startsWith("http")) {
                if(startLine.contains("302")) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getRedirectUrl(String result) {
        String url = "";
        String[] resultLineStrArray = result.split("\r\n");
        int resultLineNum = resultLineStrArray.length;
        for(int i = 0; i < resultLineNum; i++) {
            if(resultLineStrArray[i].contains("Location:")) {
                url = resultLineStrArray[i].replaceAll("\r", "");
                url = url.replaceAll("\n", "");
                url = url.replaceAll(" ", "");
                url = url.substring(url.indexOf("Location:") + 9);
                break;
            }
        }
        WebViewEx.MyLog("Got redirect url:" + url);
        return url;
    }

    /**
     * Network callbacks may arrive off the main thread, and WebView.loadUrl has to run on it, so
     * the reply is posted to the main looper.
     */
    public void getPhoneNumberRequestResultCallbackToH5(final String result, final int errorcode, final String carrierstr) {
        Handler uiThreadHandler = new Handler(Looper.getMainLooper());
        uiThreadHandler.post(new Runnable() {

            public void run() {

                WebViewEx.MyLog("getPhoneNumberRequestResultCallbackToH5 :"+result);
                String strjson = "";
                JSONObject object = new JSONObject();
                try {
                    // The page receives Base64 of the UTF-8 JSON
                    // {"data":…,"error_code":…,"carrier":…}. The error code is 0 for a response
                    // and -1 for each failure path. If building or encoding fails, strjson can
                    // still hold an earlier value when it is sent.
                    object.put("data", result);
                    object.put("error_code", errorcode);
                    object.put("carrier", carrierstr);
                    strjson = object.toString();
                    WebViewEx.MyLog("getPhoneNumberRequestResultCallbackToH5 json str :"+strjson);
                    strjson = Base64.getEncoder().encodeToString(strjson.getBytes("utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SendToJS("OnCallFromGame", strjson);
            }
        });

    }

    public void parseMessage(String JsonMessage)
    {
        if (mWebView== null)
        {
            WebViewEx.MyLog("JsBridge error, mWebView is null");
            return ;
        }

        if (mActivity == null)
        {
            WebViewEx.MyLog("JsBridge error, mActivity is null");
            return ;
        }


        String JsBack = JsonMessage;
        WebViewEx.MyLog("ZalvetraShareUrl "+JsBack);

        JsBack=JsBack.replace(m_jsonPrefix, "");
        String [] vals;
        vals=JsBack.split("&");
        if(vals.length>=1)

        {
            try {
                // An unknown name lands in NoSuchMethodException and is only logged. An exception
                // thrown inside a handler arrives wrapped in InvocationTargetException.
                Method method = getClass().getDeclaredMethod(vals[0],String.class);
                try {
                    method.invoke(ZalvetraJsBridge.this,JsBack);

                } catch (IllegalAccessException e) {
                    WebViewEx.MyLog(e.getMessage());
                } catch (IllegalArgumentException e) {
                    WebViewEx.MyLog(e.getMessage());
                } catch (InvocationTargetException e) {
                    WebViewEx.MyLog(e.getMessage());
                }
            } catch (NoSuchMethodException e) {
                WebViewEx.MyLog(e.getMessage());
            }
        }
    }

    /**
     * Logs the decoded caption. If the page passed a callback, that callback is called with an
     * empty string as an acknowledgement.
     */
    void SetCaption(String js)
    {
        WebViewEx.MyLog("setcaption "+js);
        String msg = GetJSParam(js,ARG_STRING);
        if(!TextUtils.isEmpty(msg))
        {
            WebViewEx.MyLog("setcaption "+msg);
        }
        String cbid = GetJSParam(js,CALLBACK_STRING);
        if(!TextUtils.isEmpty(cbid))
        {
            SendToJS(cbid, "");
        }
    }

    void WebLoaded(String js)
    {
        WebViewEx.MyLog("WebLoaded "+js);
    }

    void CloseWebViewUI(String js)
    {
        WebViewEx.MyLog("CloseWebViewUI "+js);
        if (mWebViewEx != null)
        {
            // Delegates closing to WebViewEx. The bridge itself keeps its references.
            mWebViewEx.FakeCloseWebUI();
        }
    }

    void CheckBattery(String js)
    {
        WebViewEx.MyLog("CheckBattery "+js);
        JaveToCSharp("GetBatteryLevel", "");
    }

    void CheckWifi(String js)
    {
        WebViewEx.MyLog("CheckWifi "+js);
        // The answer comes back asynchronously: Unity is asked first, and it later calls
        // CheckWifi_CallBack, which uses the callback name stored here.
        JaveToCSharp("CheckWifi", "");
        String cbid = GetJSParam(js,CALLBACK_STRING);
        if(!TextUtils.isEmpty(cbid))
        {
            m_jsCheckWifiCallBackString = cbid;
        }
    }

    /**
     * Sends the integer as its decimal string, for example 1 as "1". Nothing is sent while no
     * callback name has been stored.
     */
    void CheckWifi_CallBack(int result)
    {
        if(!TextUtils.isEmpty(m_jsCheckWifiCallBackString))
        {
            String resString = Integer.toString(result);
            SendToJS(m_jsCheckWifiCallBackString, resString);
        }
    }

    void PlayBgSound(String js)
    {
        // Start and stop share the Unity function name "PlayBgSound" and differ only in the
        // argument, "1" here and "0" in StopBgSound.
        JaveToCSharp("PlayBgSound", "1");
    }

    void StopBgSound(String js)
    {
        JaveToCSharp("PlayBgSound", "0");
    }

    void IsBgSoundPlay(String js)
    {
        WebViewEx.MyLog("IsBgSoundPlay "+js);
        // Works the same way as CheckWifi. The result comes back through IsBgSoundPlay_CallBack.
        JaveToCSharp("IsBgSoundPlay", "");
        String cbid = GetJSParam(js,CALLBACK_STRING);
        if(!TextUtils.isEmpty(cbid))
        {
            m_jsIsBgSoundPlay = cbid;
        }
    }

    void IsBgSoundPlay_CallBack(int result)
    {
        if(!TextUtils.isEmpty(m_jsIsBgSoundPlay))
        {
            String resString = Integer.toString(result);
            SendToJS(m_jsIsBgSoundPlay, resString);
        }
    }

    void SetHome(String js)
    {
        WebViewEx.MyLog("SetHome "+js);
        if (mWebViewEx != null)
        {
            mWebViewEx.SetHome();
        }
    }

    void SetSubscibe(String js)
    {
        WebViewEx.MyLog("SetSubscibe "+js);
        if (mWebViewEx != null)
        {
            mWebViewEx.SetSubscibe();
        }
        // Sends the same "PlayAudio" request with "3" that SetDetail and PlayAudio type "3" send.
        JaveToCSharp("PlayAudio", "3");
    }

    void SetDetail(String js)
    {
        JaveToCSharp("PlayAudio", "3");
    }

    void SetRedPoint(String js)
    {
        // The decoded args are passed to Unity as they stand. If "args=" is missing, Unity
        // receives an empty argument, for example "SetRedPoint_".
        String msg = GetJSParam(js,ARG_STRING);
        JaveToCSharp("SetRedPoint", msg);
    }

    void SetCommonThing(String js)
    {
        String msg = GetJSParam(js,ARG_STRING);
        JaveToCSharp("SetCommonThing", msg);
    }

    void SetCommonThing64(String js)
    {
        String msg = GetJSParam(js,ARG_STRING);
        JaveToCSharp("SetCommonThing64", msg);
    }

    void ZalvetraShareQQUrl(String js)
    {
        WebViewEx.MyLog("ZalvetraShareUrl "+js);
        String msg = GetJSParam(js,ARG_STRING);
        JaveToCSharp("ZalvetraShareQQUrl", msg);
    }
    void ZalvetraShareWxUrl(String js)
    {
        WebViewEx.MyLog("ZalvetraShareWxUrl "+js);
        String msg = GetJSParam(js,ARG_STRING);
        JaveToCSharp("ZalvetraShareWxUrl", msg);
    }

    void AccepInvited(String js)
    {
        WebViewEx.MyLog("AccepInvited "+js);
        JaveToCSharp("AccepInvited", "");
    }

    void RejectInvite(String js)
    {
        WebViewEx.MyLog("RejectInvite "+js);
        JaveToCSharp("RejectInvite", "");
    }

    void GetUserInfo(String js)
    {
        WebViewEx.MyLog("GetUserInfo "+js);
        // The user info is passed back unchanged through GetUserInfo_CallBack to the callback
        // stored below.
        JaveToCSharp("GetUserInfo","");
        String cbid = GetJSParam(js,CALLBACK_STRING);
        if(!TextUtils.isEmpty(cbid))
        {
            m_GetUserInfoString = cbid;
        }
    }

    void GetUserInfo_CallBack(String userinfo)
    {
        if(!TextUtils.isEmpty(m_GetUserInfoString))
        {
            SendToJS(m_GetUserInfoString, userinfo);
        }
    }

    /**
     * The args must be a JSON object with a string "type". Type "1" also shows the loading UI and
     * type "2" hides it. Any other type, including the "" that optString returns when the key is
     * missing, does nothing.
     */
    void PlayAudio(String js)
    {
        String msg = GetJSParam(js,ARG_STRING);
        if(!TextUtils.isEmpty(msg))
        {
            WebViewEx.MyLog("PlayAudio "+msg);
            try {
                JSONObject JsonObject = new JSONObject(msg);
                String type = JsonObject.optString("type");
                try
                {
                    if (type.equals("1"))
                    {
                        JaveToCSharp("PlayAudio", type);
                        mWebViewEx.SetLoadingUI(true);
                    }
                    else if (type.equals("2"))
                    {
                        JaveToCSharp("PlayAudio", type);
                        mWebViewEx.SetLoadingUI(false);
                    }
                    else if (type.equals("3"))
                    {
                        JaveToCSharp("PlayAudio", type);
                    }
                }
                catch (NumberFormatException e)
                {
                    WebViewEx.MyLog(e.toString());
                }

            } catch (JSONException e) {
                WebViewEx.MyLog(e.toString());
            }

        }
    }

    /**
     * Returns null when Init has not supplied an activity. NameNotFoundException from the package
     * lookup is passed on to the caller.
     */
    public byte[] getAppIconData() throws PackageManager.NameNotFoundException{
        if (mActivity == null)
        {
            return null;
        }

        //得到应用程序的包名
        String packageName = mActivity.getPackageName();
        PackageManager pm = mActivity.getPackageManager();
        //得到应用程序的ApplicationInfo对象
        ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        Resources resources = pm.getResourcesForApplication(applicationInfo);

        // decodeResource returns null for non-bitmap icons such as vector or adaptive drawables,
        // and the fallback below draws those instead.
        Bitmap bitmap = BitmapFactory.decodeResource(resources, applicationInfo.icon);
        if (bitmap == null) {
            Drawable drawable = pm.getApplicationIcon(applicationInfo);
            // Math.max keeps the bitmap at least 1×1, because getIntrinsicWidth and
            // getIntrinsicHeight return -1 for drawables with no intrinsic size.
            bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The icon is encoded as JPEG at quality 90. JPEG has no alpha channel, so transparent
        // areas are not preserved.
        bitmap.compress(Bitmap.CompressFormat.JPEG,90,baos);
        return baos.toByteArray();
    }
}
