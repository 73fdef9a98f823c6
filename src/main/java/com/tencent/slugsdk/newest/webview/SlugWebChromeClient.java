/*
 * Turns JavaScript prompt() calls from the hosted page into native commands and answers them
 * through the prompt result. onJsPrompt parses the message as JSON, looks up its "method" field in
 * METHODS with getMethodIndex, and runs the matching prompt handler; the handler's string is
 * returned to the page via result.confirm. Messages that are not JSON, lack "method" or name an
 * unknown method get an ordinary input dialog instead. Alerts and confirms become non-cancelable
 * native dialogs. The file chooser stores the WebView's callback until the host activity forwards
 * onActivityResult, and video, orientation and upload results go through VideoManager and the
 * public callback field.
 */
package com.tencent.slugsdk.newest.webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.minprogram.SlugMiniProgramActivity;
import com.tencent.slugsdk.shortvideo.ShortVideoConfig;
import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.slugsdk.upload.UploadManager;
import com.tencent.slugsdk.util.CalendarManager;
import com.tencent.slugsdk.util.RecordManager;
import com.tencent.slugsdk.util.SlugDevice;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugPermissionUtil;
import com.tencent.slugsdk.util.SlugShare;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most handlers answer with the string "1" for yes or success and "0" otherwise, though several
 * always return "0" and promptAddShortcut uses "1" for rejected input; the page must read each
 * method's own convention.
 */
public class SlugWebChromeClient extends WebChromeClient {
    private static final String TAG = "SlugWebChromeClient";
    /**
     * Set by the host to receive photo upload results; may stay null, in which case
     * promptUploadPhotos' results are dropped.
     */
    public WebChromeClientCallback callback;
    /**
     * Title shared by the alert, confirm and fallback prompt dialogs.
     */
    private static final String TITLE = "提示";// default
    // title

    private static final String[] METHODS = new String[]{"default", "isAndroid", "getAccountType",
            "addShortcut", "getDeviceInfo", "getNetworkType", "closeWebview",
            "isPlatformInstalled", "sendToQQ", "sendToWeixinWithUrl","hideUi","showUi","encrypt",
            "decrypt", "sendToGame", "supportVideoPlayer", "fullScreenPlay", "customPlay","resizeCustomPlayer","hideVideoPlayer","hasNotchScreen",
            "hadInstalled","openMiniProgram","openShortVideo","unitySendMessage","getNotchHeight","navigateToMiniProgram",
            "addEventReminder","openPermissionSettings","uploadPhotos","getOfflineError","getTrackData","getVoiceText","stopVoiceToText","getVoicePermission"};

    /**
     * Activity used to start intents, finish the web page, read the package manager and request
     * runtime permissions; several handlers end this activity.
     */
    private Activity ctx;
    /**
     * Host layout that supplies notch detection and the view that short videos are added to.
     */
    private SlugLayout layout;
    private static final String INTENT_TYPE = "*/*";
    private static final String INTENT_CHOOSEFILES = "Choose files";
    private static final String INTENT_INSTALLSHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String KEY_DUPLICATE = "duplicate";
    private VideoManager videoManager;
    /**
     * Separate Context from ctx, used for the short video config and view and for opening
     * permission settings.
     */
    private Context context;

    /**
     * Request code for the single-Uri openFileChooser path; onActivityResult uses it to pick which
     * stored callback to answer.
     */
    private static final int FILE_CHOOSER_ANDROID4 = 110;

    /**
     * Request code for the onShowFileChooser path, which answers with a Uri array.
     */
    private static final int FILE_CHOOSER_ANDROID5 = 111;

    /**
     * Pending callback from openFileChooser; holds a value only between the chooser launch and the
     * matching onActivityResult.
     */
    private ValueCallback<Uri> uploadFile;
    /**
     * Pending callback from onShowFileChooser; cleared after one delivery so it is answered at
     * most once.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * magin is passed straight to VideoManager.getVideManager. If that call throws, the error is
     * only logged and videoManager stays null, which is why every video handler checks it before
     * use.
     */
    public SlugWebChromeClient(Activity ctx, SlugLayout layout, int magin, Context context ) {
        try{
            this.ctx = ctx;
            this.layout = layout;
            this.context = context;
            videoManager = VideoManager.getVideManager(ctx,layout,magin);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    public VideoManager getVideoManager() {
        return videoManager;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        try{
            if (ConsoleMessage.MessageLevel.ERROR == consoleMessage.messageLevel()) {
                SlugLog.e(TAG,"--Exception--:" + consoleMessage.message() + " -- from line "+ consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return super.onConsoleMessage(consoleMessage);
    }


    /**
     * Returning true tells the WebView this client handles the alert itself. The dialog cannot be
     * dismissed by touching outside it, so the page stays blocked until OK calls result.confirm.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(TITLE)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }

        return true;
    }

    /**
     * OK maps to result.confirm and the neutral button to result.cancel, so JavaScript's confirm()
     * returns true or false accordingly.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(TITLE)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    })
                    .setNeutralButton(android.R.string.cancel,new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }

        return true;
    }

    /**
     * Linear search for the first entry equal to method. An unknown or null name leaves the result
     * at 0 ("default"), which has no case in onJsPrompt and so falls through to the plain dialog.
     * Example: "hasNotchScreen" sits at position 20 and yields case 20. The array order is the
     * dispatch table, so inserting or reordering a name shifts every later case number.
     */
    private int getMethodIndex(String method) {
        int result = 0;
        try{
            for (int i = 0; i < METHODS.length; i++) {
                if (METHODS[i].equals(method)) {
                    result = i;
                    break;
                }
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return result;
    }

    /**
     * Bridge entry point. A message such as {"method":"getNetworkType"} is answered natively and
     * the handler's string becomes the return value of prompt() in the page. Any other message
     * ends up in a real input dialog.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, final JsPromptResult result) {
        // 如果message不是json字符串，则按照普通Js弹框提示信息处理
        JSONObject msgObj = null;
        try{
            // Any loading view is dismissed on every prompt, before the message is parsed and
            // whether or not it is a bridge call.
            LoadingView.cancel();
            // A non-JSON message throws here; the exception is logged and control moves on to the
            // ordinary prompt dialog below.
            msgObj = new JSONObject(message);
            // getString throws if "method" is missing, which also leads to the dialog. Each case
            // confirms and returns true, so the dialog code runs only when nothing matched or a
            // handler let an exception escape.
            switch (getMethodIndex(msgObj.getString("method"))) {
                case 1: // H5交互，判断是否为Android平台
                    result.confirm(promptIsAndroid(msgObj));
                    return true;
                case 2: //获取当前登录的平台, 需要预先在SlugConfig中配置
                    result.confirm(promptGetLoginAccountPlatformType(msgObj));
                    return true;

                case 3: //向桌面appy安装一个快捷方式
                    result.confirm(promptAddShortcut(msgObj));
                    return true;

                case 4: //获取设备信息
                    result.confirm(promptGetDeviceInfo(msgObj));
                    return true;

                case 5: //网络状态
                    result.confirm(promptGetNetworkType(msgObj));
                    return true;

                case 6: //close webview activity
                    result.confirm(promptCloseWebview(msgObj));
                    return true;

                case 7: //是否安装了微信或QQ
                    result.confirm(promptIsInstalledApp(msgObj));
                    return true;

                case 8: //sendToQQ
                    result.confirm(promptSendToQQ(msgObj));
                    return true;

                case 9: //sendToWeixin
                    result.confirm(promptSendToWeixin(msgObj));
                    return true;

                case 10: //隐藏返回按钮
                    result.confirm(promptHideBackButton(msgObj));
                    return true;
                case 11: //显示返回按钮
                    result.confirm(promptShowBackButton(msgObj));
                    return true;
                case 12: //加密
                    result.confirm(promptEncrypt(msgObj));
                    return true;
                case 13: //解密
                    result.confirm(promptDecrypt(msgObj));
                    return true;
                // Index 14 is "sendToGame" in METHODS, which maps to the activity jump handler.
                case 14://界面跳转
                    result.confirm(promptOpenActivity(msgObj));
                    return true;
                case 15://是否支持视频播放
                    result.confirm(promptIsSupportVideoPlayer(msgObj));
                    return true;
                case 16://全屏播放视频
                    result.confirm(promptFullScreenPlayVideo(msgObj));
                    return true;
                case 17://界面中播放一段视频
                    result.confirm(promptPlayVideo(msgObj));
                    return true;
                case 18://调整视频区域位置
                    result.confirm(promptResizeVideo(msgObj));
                    return true;
                case 19://隐藏视频播放器
                    result.confirm(promptHideVideo(msgObj));
                    return true;
                case 20:
                    result.confirm(promptIsNotchScreen(msgObj));
                    return true;
                case 21:
                    result.confirm(promptHadInstalled(msgObj));
                    return true;
                case 22:
                    result.confirm(promptOpenMiniProgram(msgObj));
                    return true;
                case 23:
                    result.confirm(promptOpenShortVideo(msgObj));
                    return true;
                case 24:
                    result.confirm(promptUnitySendMessage(msgObj));
                    return true;
                //获取刘海高度
                case 25:
                    result.confirm(promptGetNotchHeight(msgObj));
                    return true;
                //跳转小程序
                case 26:
                    result.confirm(promptNavigateToMiniProgram(msgObj));
                    return true;
                //添加事件提醒
                case 27:
                    result.confirm(promptAddEventReminder(msgObj));
                    return true;
                //跳转权限设置
                case 28:
                    result.confirm(promptOpenPermissionSettings(msgObj));
                    return true;
                //上传图片
                case 29:
                    result.confirm(promptUploadPhotos(msgObj));
                    return true;
                //获取离线错误
                case 30:
                    result.confirm(promptGetOfflineError());
                    return true;
                //获取埋点数据
                case 31:
                    result.confirm(promptGetTrackData());
                    return true;
                //语音转文字
                case 32:
                    // These three voice methods are invoked without the "prompt" prefix but follow
                    // the same string-return contract.
                    result.confirm(getVoiceText(msgObj));
                    return true;
                //停止语音转文字
                case 33:
                    result.confirm(stopVoiceToText());
                    return true;
                //获取录音权限
                case 34:
                    result.confirm(getVoicePermission(msgObj));
                    return true;
            }
        }catch (Exception e){
            // An exception escaping a handler is logged here and the raw JSON message is then
            // shown in the fallback dialog.
            SlugLog.e(TAG,e);
        }

        try{
            // Fallback prompt dialog: the field is prefilled with the page's default value, OK
            // returns whatever was typed and Cancel calls result.cancel.
            final EditText editText = new EditText(view.getContext());
            editText.setSingleLine();
            editText.setText(defaultValue);

            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setTitle(TITLE)
                    .setMessage(message)
                    .setView(editText)
                    .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm(editText.getText().toString());
                        }
                    })
                    .setNeutralButton(android.R.string.cancel,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.cancel();
                                }
                            }).setCancelable(false).create().show();
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }



        // Always claims the prompt as handled, so the WebView never shows its own prompt UI.
        return true;
    }

    /**
     * Always "1"; the message is ignored, since this code only runs on Android.
     */
    private String promptIsAndroid(JSONObject msgObj) {
        return String.valueOf(1);
    }
    /**
     * Returns the login platform type configured in SlugConfig as a decimal string, or null if
     * reading it fails.
     */
    private String promptGetLoginAccountPlatformType(JSONObject msgObj) {
        try{
            int platForm = SlugConfig.getInstance().getLoginPlatformType();
            SlugLog.i(TAG, "getInstance:" + SlugConfig.getInstance());
            SlugLog.i(TAG, "platForm:" + platForm);
            return String.valueOf(platForm);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return null;
    }


	/**
	 * "name", "imgUrl" and "url" are all required. A missing key throws and returns "1", and so
	 * does an empty value, so "1" means rejected here. "0" only means the background download was
	 * started, not that the shortcut exists.
	 */
	private String promptAddShortcut(JSONObject msgObj) {
        try{
            String name = msgObj.getString("name");
            String imgUrl = msgObj.getString("imgUrl");
            String link = msgObj.getString("url");

            if (name == null || "".equals(name)) {
                return String.valueOf(1);
            }
            if (imgUrl == null || "".equals(imgUrl)) {
                return String.valueOf(1);
            }
            if (link == null || "".equals(link)) {
                return String.valueOf(1);
            }
            // The icon is downloaded on a new thread because Android forbids network access on the
            // main thread; the broadcast is also sent from that thread once the bitmap is decoded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    InputStream inputStream = null;
                    try {
                        URL url = new URL(imgUrl);
                        conn = (HttpURLConnection) url.openConnection();
                        //连接超时10秒
                        conn.setConnectTimeout(10*1000);
                        //读取超时40秒
                        conn.setReadTimeout(40*1000);
                        //获得输入流
                        inputStream = conn.getInputStream();
                        //获取资源图片
                        Bitmap pic = BitmapFactory.decodeStream(inputStream);
                        // The stream and connection are released before the broadcast; the failure
                        // path below releases them instead when any step throws.
                        inputStream.close();
                        conn.disconnect();
                        // The shortcut's launch intent carries only the link as its data Uri, with
                        // no explicit action or component.
                        Intent shortcutIntent = new Intent();
                        shortcutIntent.setData(Uri.parse(link));
                        // Broadcast to the launcher's install-shortcut action, with duplicates
                        // disallowed, the supplied name and the downloaded bitmap as the icon.
                        Intent addShortcutIntent = new Intent(INTENT_INSTALLSHORTCUT);
                        // 是否允许重复创建
                        addShortcutIntent.putExtra(KEY_DUPLICATE, false);
                        // 设置名字
                        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                        // 快捷方式的图标
                        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, pic);
                        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                        ctx.sendBroadcast(addShortcutIntent);
                    }catch (Exception e){
                        // On failure nothing is reported to the page, which already received "0";
                        // only the log records it.
                        SlugLog.e(TAG,e);
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (Exception ignored) {
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }).start();
        }catch (Exception e){
            SlugLog.e(TAG,e);
            return String.valueOf(1);
        }
        return String.valueOf(0);
    }


    /**
     * Passes through the device info string from SlugDevice; null if it throws.
     */
    private String promptGetDeviceInfo(JSONObject msgObj) {
        try{
            return SlugDevice.getDeviceInfo(ctx);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return null;
    }


    /**
     * Passes through SlugNetWork's network type string; null if it throws.
     */
    private String promptGetNetworkType(JSONObject msgObj) {
        try{
            return SlugNetWork.getNetworkType(ctx);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return null;
    }

    /**
     * finish() only schedules the activity to close, so "1" is still confirmed to the page before
     * it goes away.
     */
    private String promptCloseWebview(JSONObject msgObj) {
        try{
            SlugLog.i(TAG, "start promptCloseWebview");
            ctx.finish();
            return String.valueOf(1);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return String.valueOf(0);
    }

    /**
     * platformType 1 checks SlugConfig.isWxInstalled and 2 checks isQqInstalled; any other value
     * or a missing key gives "0".
     */
    private String promptIsInstalledApp(JSONObject msgObj) {
        String result = "0";
        try{
            int type = msgObj.getInt("platformType");
            if(type == 1){
                if(SlugConfig.getInstance().isWxInstalled()) {
                    result = "1";
                }
            }else if(type == 2){
                if(SlugConfig.getInstance().isQqInstalled()) {
                    result = "1";
                }
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return result;
    }

    /**
     * Always "0", whether sharing started or threw; the message object is passed to SlugShare
     * unchanged.
     */
    private String promptSendToQQ(JSONObject msgObj) {
        try{
            SlugLog.i(TAG, "start promptSendToQQ");
            SlugShare.sendToQQ(msgObj);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return String.valueOf(0);
    }

    /**
     * Same as the QQ path, but also gives SlugShare the activity; always "0".
     */
    private String promptSendToWeixin(JSONObject msgObj) {
        try{
            SlugLog.i(TAG, "start promptSendToWeixin");
            SlugShare.sendToWeixin(msgObj, ctx);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return String.valueOf(0);
    }
    /**
     * Hides the back button; always "0".
     */
    private String promptHideBackButton(JSONObject msgObj) {
        try{
            BackButton.hide();
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return String.valueOf(0);
    }
    /**
     * Shows the back button again; always "0".
     */
    private String promptShowBackButton(JSONObject msgObj) {
        try{
            BackButton.show();
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return String.valueOf(0);
    }

    /**
     * Returns SlugUtil.Encrypt of "data" with "key", or "0" if a key is missing or encryption
     * throws.
     */
    private String promptEncrypt(JSONObject msgObj){
        try{
            return SlugUtil.Encrypt(msgObj.getString("data"),msgObj.getString("key"));
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return String.valueOf(0);
    }

    /**
     * Counterpart of promptEncrypt, using SlugUtil.Decrypt with the same "data" and "key" fields
     * and "0" on failure.
     */
    private String promptDecrypt(JSONObject msgObj){

        try{
            return SlugUtil.Decrypt(msgObj.getString("data"),msgObj.getString("key"));
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return String.valueOf(0);
    }
    /**
     * Needs a jump class name in SlugConfig and a non-blank "data" string. The class is loaded by
     * name, started with "data" as the "routeInfo" extra, and this activity then finishes. Every
     * path, success included, returns "0".
     */
    private String promptOpenActivity(JSONObject msgObj){
        try{
            SlugLog.d("initJumpClassget", ""+SlugConfig.getInstance());
            String className = SlugConfig.getInstance().getJumpClassName();
            if(className == null ||  "".equals(className))
            {
                return String.valueOf(0);
            }
            String routeInfo = msgObj.getString("data");
            if(routeInfo == null || routeInfo.trim().length() == 0)
            {
                return String.valueOf(0);
            }
            Class nextActivity =Class.forName(className);
            Intent intent=new Intent(ctx,nextActivity);
            intent.putExtra("routeInfo",routeInfo);
            ctx.startActivity(intent);
            ctx.finish();

        }catch (Exception e){
            SlugLog.e(TAG,e);
            return String.valueOf(0);

        }
        return String.valueOf(0);

    }

    /**
     * "1" only when a VideoManager exists and reports support; a null manager or an exception
     * gives "0".
     */
    private String promptIsSupportVideoPlayer(JSONObject msgObj){
        String result = "";
        try{
            if(videoManager == null)
            {
                result = String.valueOf(0);
            }else{
                if(videoManager.isSupport())
                {
                    result = String.valueOf(1);
                }else{
                    result = String.valueOf(0);
                }
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
            result = String.valueOf(0);
        }
        return result;
    }
    /**
     * Requires a non-empty "vid"; "title" is optional and defaults to "". Position 0,0 with width
     * and height -1 and the fullscreen flag true ask VideoManager for full-screen playback; "1"
     * when play reports success.
     */
    private String promptFullScreenPlayVideo(JSONObject msgObj){
        String result = String.valueOf(0);
        try{

            if(msgObj == null){
                return String.valueOf(0);
            }
            if(videoManager == null)
            {
                return String.valueOf(0);
            }
            String vid = msgObj.getString("vid");
            if(vid == null || "".equals(vid)){
                return String.valueOf(0);
            }
            String title = msgObj.optString("title", "");
            if(title == null){
                title = "";
            }

            if(videoManager.play(vid, title, 0, 0, -1, -1, true))
            {
                return String.valueOf(1);
            }else{
                return String.valueOf(0);
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
            result = String.valueOf(0);
        }
        return result;
    }

    /**
     * Unlike full-screen play, "title" is read with getString, so omitting it throws and returns
     * "0". "left", "top", "width" and "height" must be integers giving the embedded player's
     * rectangle.
     */
    private String promptPlayVideo(JSONObject msgObj){
        String result = String.valueOf(0);
        try{

            if(msgObj == null){
                return String.valueOf(0);
            }
            if(videoManager == null)
            {
                return String.valueOf(0);
            }
            String vid = msgObj.getString("vid");
            if(vid == null || "".equals(vid)){
                return String.valueOf(0);
            }
            String title = msgObj.getString("title");
            if(title == null){
                title = "";
            }
            int x = msgObj.getInt("left");
            int y = msgObj.getInt("top");
            int w = msgObj.getInt("width");
            int h = msgObj.getInt("height");

            if(videoManager.play(vid, title, x, y, w, h, false))
            {
                return String.valueOf(1);
            }else{
                return String.valueOf(0);
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
            result = String.valueOf(0);
        }
        return result;
    }
    /**
     * Moves the embedded player to the new left, top, width and height; "1" only if VideoManager
     * accepts the resize, "0" for missing fields or no manager.
     */
    private String promptResizeVideo(JSONObject msgObj){
        String result = String.valueOf(0);
        try{

            if(msgObj == null){
                return String.valueOf(0);
            }
            if(videoManager == null)
            {
                return String.valueOf(0);
            }
            int x = msgObj.getInt("left");
            int y = msgObj.getInt("top");
            int w = msgObj.getInt("width");
            int h = msgObj.getInt("height");

            if(videoManager.resize(x,y,w,h))
            {
                return String.valueOf(1);
            }else{
                return String.valueOf(0);
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
            result = String.valueOf(0);
        }
        return result;
    }
    /**
     * Closes the player if one exists; always "0", even when there was nothing to hide.
     */
    private String promptHideVideo(JSONObject msgObj){
        try{

            if(videoManager != null)
            {
                videoManager.finish();
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return String.valueOf(0);
    }
    /**
     * Asks the host layout whether the screen has a notch; "1" or "0", with "0" also on error.
     */
    private String promptIsNotchScreen(JSONObject msgObj){
        try {
            boolean isNotchScreen = layout.isNotchScreen();
            if (isNotchScreen) {
                return String.valueOf(1);
            } else {
                return String.valueOf(0);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);

    }
    /**
     * "1" if some installed activity can open the given URL scheme, else "0"; a missing
     * "urlScheme" key also gives "0".
     */
    private String promptHadInstalled(JSONObject msgObj){
        try {
            String urlScheme = msgObj.getString("urlScheme");
            boolean installed = checkUrlScheme(urlScheme);
            return installed ? String.valueOf(1):String.valueOf(0);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
      return String.valueOf(0);
    }
    /**
     * Requires the WeChat-installed flag, a configured WeChat app id and non-empty "id" and
     * "path"; otherwise the values are logged and "0" is returned. The return is "0" even after
     * the request has been sent.
     */
    private String promptOpenMiniProgram(JSONObject msgObj){
        try{
            String id = msgObj.getString("id");
            String path = msgObj.getString("path");

            boolean installWX = SlugConfig.getInstance().isWxInstalled();
            String appID = SlugConfig.getInstance().getWxAppId();

            if(!installWX || !SlugUtil.strNotEmpty(appID) || !SlugUtil.strNotEmpty(id)
                    || !SlugUtil.strNotEmpty(path)){
                SlugLog.e(TAG, "openMiniProgram failed 参数:" + installWX + "|" + appID + "|" + id + "|" + path);
                return String.valueOf(0);
            }

            IWXAPI wxApi = WXAPIFactory.createWXAPI(ctx, appID);
            WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
            launchMiniProgramReq.userName = id; // 填小程序原始id
            launchMiniProgramReq.path = path;                  //拉起小程序页面的可带参路径
            try {
                // miniprogramType is set by reflection as 0. If the Req class declares no such
                // field, the error is logged and the request is still sent with the defaults.
                Field miniprogramType = launchMiniProgramReq.getClass().getDeclaredField("miniprogramType");
                miniprogramType.set(launchMiniProgramReq,0);
            }catch (Exception e){
                SlugLog.e(TAG, "miniprogramType error"+e.getMessage());
            }
            wxApi.sendReq(launchMiniProgramReq);
            return  String.valueOf(0);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * Only one short video view at a time: if the static ShortVideoView instance already exists,
     * "1" is returned and nothing new is added. "loginStatus" is required and must be non-empty;
     * "id" and "tag" are optional and become the share id and tag.
     */
    private String promptOpenShortVideo(JSONObject msgObj){
        try{
            if(ShortVideoView.shortVideoView != null)
            {
                return String.valueOf(1);
            }
            SlugLog.i(TAG, msgObj.toString());
            String game = msgObj.optString("game");
            String loginStatus = msgObj.getString("loginStatus");
            String shareId = msgObj.optString("id");
            String shareTag = msgObj.optString("tag");

            if(loginStatus == null ||  loginStatus.equals("")){
                return  String.valueOf(0);
            }


            ShortVideoConfig config = new ShortVideoConfig(context);
            config.setLoginStatus(loginStatus);
            config.setShareId(shareId);
            config.setShareTag(shareTag);
            // The view is filled with opaque black and added over the layout's whole view via
            // MATCH_PARENT in both directions.
            ShortVideoView shortVideoView = ShortVideoView.getShortVideoView(context, layout.getView(),ctx);
            shortVideoView.setBackgroundColor(SlugUtil.HextoColor("#ff000000"));
            RelativeLayout.LayoutParams  params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            layout.getView().addView(shortVideoView, params);
            return  String.valueOf(1);

        }catch (Exception e){
            SlugLog.e(TAG,e);
        }

        return String.valueOf(0);
    }

    /**
     * "gameObjectName", "methodName" and "message" must all be present, and the first two
     * non-empty. The web activity is finished before the message is handed to Unity, and "1" is
     * then returned.
     */
    private String promptUnitySendMessage(JSONObject msgObj){
        try {
            SlugLog.i(TAG, msgObj.toString());
            String gameObjectName = msgObj.getString("gameObjectName");
            String methodName = msgObj.getString("methodName");
            String message = msgObj.getString("message");
            if(SlugUtil.strIsEmpty(gameObjectName) ||  SlugUtil.strIsEmpty(methodName)){
                SlugLog.i(TAG, "promptUnitySendMessage gameObjectName:" + gameObjectName + ";methodName:" + methodName);
                return String.valueOf(0);
            }
            ctx.finish();
            UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
            return String.valueOf(1);
        }catch (Exception e){
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }
    /**
     * 获取刘海高度，非刘海屏返回0
     */
    private String promptGetNotchHeight(JSONObject msgObj){
        try{
            SlugLog.i(TAG, "start promptGetNotchHeight");
            if(SlugNotchScreen.isNotchScreen(ctx)) {
                return "" + SlugNotchScreen.getNotchHeight(ctx);
            }else{
                return String.valueOf(0);
            }

        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return String.valueOf(0);
    }

    private String promptNavigateToMiniProgram(JSONObject msgObj){
        try{
            SlugLog.i(TAG, "start promptNavigateToMiniProgram");
            String appId = msgObj.getString("appId");
            String path = msgObj.getString("path");
            String url = "https://" + appId;
            if(path!=null&&!path.startsWith("/")){
                path = "/" + path;
            }
            url += path;
            // The URL is built first but only used once appId passes this check: lowercase ASCII
            // letters and digits only, at least one character. Any other appId returns "0" without
            // starting anything.
            Pattern p = Pattern.compile("^[0-9a-z]+$");
            Matcher m = p.matcher(appId);
            if(!m.matches()){
                SlugLog.e(TAG, "appId 错误，appId：" + appId);
                return  String.valueOf(0);
            }

            SlugLog.i(TAG, "url:" + url);
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.setClass(ctx, SlugMiniProgramActivity.class);
            ctx.startActivity(intent);
            //页面跳转时执行平移动画,参数是进入和退出时的动画效果
            Resources res = ctx.getResources();
            String pkgName = ctx.getPackageName();
            int openAnimId = res.getIdentifier("slugsdk_translate_up", "anim", pkgName);
            int closeAnimId = res.getIdentifier("slugsdk_translate_none", "anim", pkgName);
            ctx.overridePendingTransition(openAnimId, closeAnimId);
            return  String.valueOf(1);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return String.valueOf(0);
    }
    /**
     * 添加事件提醒
     */
    private String promptAddEventReminder(JSONObject msgObj){
        try {
            SlugLog.i(TAG, msgObj.toString());
            //标题
            String title = msgObj.getString("title");
            //详情
            String content = msgObj.getString("detail");
            //开始
            String startDate = msgObj.getString("startDate");
            //结束
            String endDate = msgObj.getString("endDate");
            //移动端回调
            String callbackId = msgObj.getString("callbackId");
            //提前提醒
            JSONArray array = msgObj.getJSONArray("reminderBefore");
            int reminderBefore[] = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                reminderBefore[i] = Integer.parseInt(array.get(i).toString());
            }
            // Dates are converted to milliseconds by SlugUtil.getTimeMills. A result of 0 is
            // treated as unparsable, and a start after the end is rejected too; both report "-1"
            // to the page callback.
            long startTime = SlugUtil.getTimeMills(startDate);
            long endTime = SlugUtil.getTimeMills(endDate);
            if(startTime > endTime || startTime == 0 || endTime == 0){
                SlugWebActivityMethod.onJsCallBack(callbackId, "-1");
                return String.valueOf(0);
            }
            // The event is stored in the CalendarManager singleton before the permission check, so
            // it is already there if calendar access has to be requested first.
            CalendarManager.getInstance().init(title, content, startTime, endTime, reminderBefore);
            boolean success = false;
            // Below Android 6.0 calendar permissions are granted at install time, so the check is
            // skipped. Without permission, only the callback id is stored and "0" is returned. The
            // page then gets no callback from this call.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                boolean hadPermission = SlugPermissionUtil.checkPermission(ctx, 
                        SlugPermissionUtil.PERMISSION_CALENDAR_CODE, new String[]{Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR});
                if(!hadPermission){
                    CalendarManager.getInstance().setCallbackId(callbackId);
                    return String.valueOf(0);
                }
            }
            success = CalendarManager.getInstance().addEvent(ctx);
            SlugLog.i(TAG, "start promptNavigateToMiniProgram");
            // The callback reports "1" or "-1" from addEvent, while the prompt return itself is
            // "1" or "0".
            if(!TextUtils.isEmpty(callbackId)){
                SlugWebActivityMethod.onJsCallBack(callbackId, success ? "1" : "-1");
            }
            return String.valueOf(success ? 1:0);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return String.valueOf(0);
    }
    /**
     * Opens the system permission settings through the separate context; always "1", with no check
     * that the screen opened.
     */
    private String promptOpenPermissionSettings(JSONObject msgObj){
        SlugPermissionUtil.openPermissionSettings(context);
        return String.valueOf(1);
    }

    /**
     * Every field is read with optString or optInt, so missing ones become "" or 0 rather than
     * failing. The upload runs in UploadManager and reports later through the callback field; the
     * prompt returns "0" at once.
     */
    private String promptUploadPhotos(JSONObject msgObj) {
        SlugLog.e(TAG,"promptUploadPhotos:" +msgObj);
        UploadManager.getInstance().openUploadPhoto(ctx,msgObj.optString("callbackId"), msgObj.optString("moduleId"),
                msgObj.optString("game"),msgObj.optString("bid"), msgObj.optString("loginStatus"),msgObj.optString("opkey"),
                msgObj.optInt("maxCountLimit"), new UploadManager.OnUploadPhotosCallback() {
            @Override
            public void onResult(String callbackId, String resultJson) {
                if(callback != null){
                    callback.onUploadPhotosResult(callbackId, resultJson);
                }
            }
        });
        return String.valueOf(0);
    }

    /**
     * 游戏中遇上的离线错误
     */
    private String promptGetOfflineError(){
        JSONArray jsonArray = new JSONArray();
        try {
            if (SlugConfig.getInstance().errorMsg.size() > 0) {
                for (JSONObject json : SlugConfig.getInstance().errorMsg) {
                    jsonArray.put(json);
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG,e);
        }
        return jsonArray.toString();
    }
    /**
     * Each trackMap entry becomes a key with a numeric value in one JSON object; an empty map
     * gives "{}".
     */
    private String promptGetTrackData(){
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Long> entry : SlugConfig.getInstance().trackMap.entrySet()) {
                String key = entry.getKey();
                Long value = entry.getValue();
                json.put(key,value);
            }
        }catch (JSONException e){
            SlugLog.e(TAG,e);
        }
        return json.toString();
    }

    /**
     * Every field is optional. loginStatus is rewritten to begin with "&": "?a=1" becomes "&a=1",
     * "a=1" becomes "&a=1", "&a=1" stays, and "" becomes "&". The prompt always returns "0" and
     * recording runs inside RecordManager.
     */
    private String getVoiceText(JSONObject msgObj) {
        try {
            SlugLog.d(TAG, "getVoiceText : " + msgObj);
            String openId = msgObj.optString("openid");
            String game = msgObj.optString("game");
            String bid = msgObj.optString("bid");
            String module = msgObj.optString("module");
            int duration = msgObj.optInt("duration");
            String loginStatus = msgObj.optString("loginStatus");
            String callbackId = msgObj.optString("callbackId");
            if (loginStatus.startsWith("?")) {
                loginStatus = "&" + loginStatus.substring(1);
            } else if (!loginStatus.startsWith("&")) {
                loginStatus = "&" + loginStatus;
            }
            RecordManager.getInstance().startRecord(ctx, openId, game, bid, module, duration, loginStatus, callbackId);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return String.valueOf(0);
    }

    /**
     * Stops the recording started by getVoiceText; always "0".
     */
    private String stopVoiceToText() {
        SlugLog.d(TAG, "stopVoiceToText");
        RecordManager.getInstance().stopRecord();
        return String.valueOf(0);
    }

    /**
     * The callback id is stored first so it is available whichever branch runs. If RECORD_AUDIO is
     * missing, a request is made with code 2018 and the answer comes back to the activity's
     * onRequestPermissionsResult, not here. If granted already, the page is called back at once
     * with {"code":0}.
     */
    private String getVoicePermission(JSONObject msgObj) {
        SlugLog.d(TAG, "getVoicePermission : " + msgObj);
        RecordManager.getInstance().setCallbackId(msgObj.optString("callbackId"));
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ctx, new String[]{Manifest.permission.RECORD_AUDIO}, 2018);
        }else{
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 0);
                SlugWebActivityMethod.onJsCallBack(RecordManager.getInstance().getCallbackId(), jsonObject.toString());
            } catch (JSONException e) {
                SlugLog.e(TAG, "getVoicePermission error : " + e);
            }

        }

        return String.valueOf(0);
    }

    /**
     * 检测urlScheme是否被安装
     */
    private boolean checkUrlScheme(String urlScheme) {
        boolean result = false;

        try{
            if (urlScheme != null && !urlScheme.equals("")) {
                Uri uri = Uri.parse(urlScheme);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                PackageManager packageManager = ctx.getPackageManager();
                List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 0);
                result = !resolves.isEmpty();
            }
        }catch (Exception e) {
            SlugLog.e(TAG, "checkUrlScheme:" + e.getMessage());
        }
        return result;
    }
    
	/**
	 * Opens the system picker for any openable content of any MIME type, wrapped in a chooser. The
	 * result reaches the activity's onActivityResult with the given request code; the activity
	 * must pass it to this class's onActivityResult.
	 */
	private void startActivityForResult(int code){
        try{
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(INTENT_TYPE);
            this.ctx.startActivityForResult(Intent.createChooser(i, INTENT_CHOOSEFILES), code);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
	}
	
	/**
	 * Chooses a callback by request code, sends the picked Uri when resultCode is -1
	 * (Activity.RESULT_OK) and null otherwise, then clears it. Only intent.getData() is read, so
	 * at most one file is returned. Delivering null on cancel still completes the WebView's
	 * request.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try{
            switch (requestCode) {
                case FILE_CHOOSER_ANDROID4:
                    if (this.uploadFile == null) {
                        return;
                    }
                    Uri result = null;
                    if (intent != null && resultCode == -1) {
                        result = intent.getData();
                    }
                    this.uploadFile.onReceiveValue(result);
                    this.uploadFile = null;
                    break;
                case FILE_CHOOSER_ANDROID5:
                    if (this.filePathCallback == null) {
                        return;
                    }
                    Uri[] results = null;
                    if (intent != null && resultCode == -1) {
                        Uri mUri = intent.getData();
                        if(mUri != null){
                            results = new Uri[]{mUri};
                        }
                    }
                    this.filePathCallback.onReceiveValue(results);
                    this.filePathCallback = null;
                    break;
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
	}
	
	/**
	 * Older single-file chooser hook: acceptType and capture are ignored and the picker always
	 * allows any type. A new call replaces any callback still pending.
	 */
	@Override
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        try{
            this.uploadFile = uploadFile;
            startActivityForResult(FILE_CHOOSER_ANDROID4);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
	}
	
	/**
	 * Returning true tells the WebView this client will answer filePathCallback, which happens in
	 * onActivityResult. fileChooserParams are ignored, so accept types and multiple selection have
	 * no effect.
	 */
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
        try{
            this.filePathCallback = filePathCallback;
            startActivityForResult(FILE_CHOOSER_ANDROID5);
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
        return true;
	}

    /**
     * Forwards the orientation value to VideoManager when one exists; the host activity must call
     * this for the player to adapt.
     */
    public void onOrientationChanged(int newConfig){
        try{
            if(videoManager != null){
                videoManager.orienChanged(newConfig);
            }
        }catch (Exception e){
            SlugLog.e(TAG,e);
        }
    }

    /**
     * Implemented by the host and assigned to the public callback field to receive each photo
     * upload's callback id and result JSON.
     */
    public interface WebChromeClientCallback{

        void onUploadPhotosResult(String callbackId, String result);
    }
}
