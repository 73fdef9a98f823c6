/*
 * Bridges pages in the mini-program web view and native code. A page calls prompt() with a JSON
 * message whose "method" field names an action. onJsPrompt finds that name's index in METHODS,
 * switches to the matching prompt* handler and sends the handler's string back through
 * result.confirm, so the page's prompt() call returns it. Handlers work through the hosting
 * SlugMiniProgramActivity (ctx) for navigation, fragments, dialogs and reports, store callback ids
 * on the SlugWebView for later use, and drive playback through VideoManager. Messages that are not
 * JSON, lack "method" or name an unknown method are shown as an ordinary prompt dialog instead.
 * The class also shows alert/confirm dialogs, logs console errors, runs the file chooser through
 * onActivityResult and forwards orientation changes to the player.
 */
package com.tencent.slugsdk.minprogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.newest.webview.LoadingView;
import com.tencent.slugsdk.shortvideo.ShortVideoConfig;
import com.tencent.slugsdk.shortvideo.ShortVideoView;
import com.tencent.slugsdk.util.SlugDevice;
import com.tencent.slugsdk.util.SlugException;
import com.tencent.slugsdk.util.SlugLog;
import com.tencent.slugsdk.util.SlugNetWork;
import com.tencent.slugsdk.util.SlugNotchScreen;
import com.tencent.slugsdk.util.SlugShare;
import com.tencent.slugsdk.util.SlugUtil;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlugWebChromeClient extends WebChromeClient {

    private static final String TAG = "SlugWebChromeClient";

    /**
     * Title shared by every dialog this class opens, including the page-limit and load-failure
     * alerts.
     */
    private static final String TITLE = "提示";
    private static final String INTENT_TYPE = "*/*";
    private static final String INTENT_CHOOSEFILES = "Choose files";
    /**
     * Request code for the chooser opened from openFileChooser. onActivityResult uses it to decide
     * which stored callback gets the result.
     */
    private static final int FILE_CHOOSER_ANDROID4 = 110;
    /**
     * Request code for the chooser opened from onShowFileChooser, answered through
     * filePathCallback as a Uri array.
     */
    private static final int FILE_CHOOSER_ANDROID5 = 111;

    //上一次自定义上报的用户事件
    private String prevUserEvent = "";

    //文件选择回调
    private ValueCallback<Uri> uploadFile;
    /**
     * Only one chooser callback of each kind is held. A new chooser request replaces the stored
     * callback before the earlier one is answered.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Extra key read by the launcher's install-shortcut broadcast. It is set to false so that a
     * second shortcut with the same name is not created.
     */
    private static final String KEY_DUPLICATE = "duplicate";
    private static final String INTENT_INSTALLSHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Hosting activity. Nearly every handler uses it for finish(), startActivity, fragments,
     * dialogs, resources or the mini-program app id.
     */
    private SlugMiniProgramActivity ctx;

    private VideoManager videoManager;
    private SlugWebView webView;
    private SlugWebViewFragment curFragment;
    /**
     * Compared against the lower-cased URL in promptNavigateToH5, so "HTTPS:" is accepted too.
     */
    private final String PREHTTPS = "https:";

    /**
     * The constructor gets the VideoManager through getVideManager with the activity. If anything
     * throws, the error is logged and the later fields stay null, which is why the video handlers
     * check videoManager for null before using it.
     */
    public SlugWebChromeClient(SlugMiniProgramActivity context, SlugWebView slugWebView, SlugWebViewFragment fragment) {
        try {
            this.ctx = context;
            videoManager = VideoManager.getVideManager(context);
            webView = slugWebView;
            curFragment = fragment;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    /**
     * Exposes the same VideoManager that the video prompt handlers drive, so outside code can
     * control the player this client started.
     */
    public VideoManager getVideoManager() {
        return videoManager;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        try {
            // Only ERROR-level messages are logged, with text, line and source. All levels still
            // go to the superclass, whose return value is passed through unchanged.
            if (ConsoleMessage.MessageLevel.ERROR == consoleMessage.messageLevel())
                SlugLog.e(TAG,
                        "--Exception--" + ":" + consoleMessage.message() + " -- from line "
                                + consoleMessage.lineNumber() + " of "
                                + consoleMessage.sourceId());
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
        try {
            // The builder is created from the WebView's context, not from ctx, so the dialog
            // attaches to whatever context that view was built with.
            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
            builder.setTitle(TITLE)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the JsResult lets the page's blocked alert() call
                                    // return. Until a button is pressed, script in the page waits.
                                    result.confirm();
                                }
                            }).setCancelable(false).create().show();
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Returning true tells the WebView that this client handles the alert, so no default
        // dialog is shown as well.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, final JsResult result) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
            builder.setTitle(TITLE)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // confirm() makes the page's confirm() call return true.
                                    result.confirm();
                                }
                            })
                    .setNeutralButton(android.R.string.cancel,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // cancel() makes the page's confirm() call return false. The
                                    // cancel choice sits on the neutral slot, not the negative
                                    // one.
                                    result.cancel();
                                }
                            }).setCancelable(false).create().show();
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Returns true for the same reason as in onJsAlert: the custom dialog replaces the default
        // one.
        return true;
    }

    //方法名在数组中的下标即 onJsPrompt 中的分发序号
    private static final String[] METHODS = {
            "default",
            "isAndroid",
            "getAccountType",
            "addShortcut", "getDeviceInfo",
            "getNetworkType", "closeWebview", "isPlatformInstalled",
            "sendToQQ", "sendToWeixinWithUrl", "hideUi", "showUi", "encrypt",
            "decrypt", "sendToGame", "supportVideoPlayer",
            "fullScreenPlay", "customPlay", "resizeCustomPlayer",
            "hideVideoPlayer", "hasNotchScreen", "hadInstalled",
            "openMiniProgram", "fetch", "navigateToMiniProgram", "navigateBack",
            "getNotchHeight", "navigateTo", "getGlobalData", "setGlobalData",
            "setStorage", "getStorage", "removeStorage",
            "clearStorage", "getLoginCode", "checkSession",
            "getUserInfo", "redirectTo", "navigateToH5", "onAppLaunch",
            "onAppShow", "onAppHide", "customReport", "getStorageInfo",
            "onPageShow", "onPageHide", "openShortVideo", "unitySendMessage", "reLaunch"};

    /**
     * Linear search over METHODS that returns the first matching index. A name not in the list
     * returns 0, the same index as "default", and index 0 has no case in onJsPrompt, so such calls
     * end in the plain prompt dialog. For example "fetch" returns 23, and case 23 calls
     * promptFetch. The case numbers depend on this array order, so inserting a name anywhere but
     * the end shifts every later case.
     */
    private int getMethodIndex(String methodName) {
        try {
            for (int i = 0; i < METHODS.length; i++) {
                if (METHODS[i].equals(methodName)) {
                    return i;
                }
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return 0;
    }

    /**
     * message 为 JSON，method 字段指定调用的方法，其余字段为该方法的参数。
     * 未识别的方法按普通 prompt 弹框处理。
     */
    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, final JsPromptResult result) {
        try {
            // Cancelled at the start of every prompt, including ordinary prompts that later fall
            // through to the dialog.
            LoadingView.cancel();
            // A message that is not JSON, such as a page's ordinary prompt("question"), throws
            // here. The catch below logs it and control reaches the dialog code.
            JSONObject paramsJson = new JSONObject(message);
            SlugLog.i(TAG, "onJsPrompt json:" + paramsJson.toString());
            // getString throws when "method" is absent, which also routes the call to the dialog.
            // Handlers read their parameters from this same top-level object, not from a nested
            // one.
            String method = paramsJson.getString("method");
            int methodIndex = 0;
            methodIndex = getMethodIndex(method);

            // Each case confirms the handler's string, which becomes the value the page's prompt()
            // returns, and returns true so that the dialog code after the switch is skipped.
            switch (methodIndex) {
                case 1:
                    result.confirm(promptIsAndroid(paramsJson));
                    return true;
                case 2:
                    result.confirm(promptGetLoginAccountPlatformType(paramsJson));
                    return true;
                case 3:
                    result.confirm(promptAddShortcut(paramsJson));
                    return true;
                case 4:
                    result.confirm(promptGetDeviceInfo(paramsJson));
                    return true;
                case 5:
                    result.confirm(promptGetNetworkType(paramsJson));
                    return true;
                case 6:
                    result.confirm(promptCloseWebview(paramsJson));
                    return true;
                case 7:
                    result.confirm(promptIsInstalledApp(paramsJson));
                    return true;
                case 8:
                    result.confirm(promptSendToQQ(paramsJson));
                    return true;
                case 9:
                    result.confirm(promptSendToWeixin(paramsJson));
                    return true;
                case 10:
                    result.confirm(promptHideBackButton(paramsJson));
                    return true;
                case 11:
                    result.confirm(promptShowBackButton(paramsJson));
                    return true;
                case 12:
                    result.confirm(promptEncrypt(paramsJson));
                    return true;
                case 13:
                    result.confirm(promptDecrypt(paramsJson));
                    return true;
                case 14:
                    result.confirm(promptOpenActivity(paramsJson));
                    return true;
                case 15:
                    result.confirm(promptIsSupportVideoPlayer(paramsJson));
                    return true;
                case 16:
                    result.confirm(promptFullScreenPlayVideo(paramsJson));
                    return true;
                case 17:
                    result.confirm(promptPlayVideo(paramsJson));
                    return true;
                case 18:
                    result.confirm(promptResizeVideo(paramsJson));
                    return true;
                case 19:
                    result.confirm(promptHideVideo(paramsJson));
                    return true;
                case 20:
                    result.confirm(promptIsNotchScreen(paramsJson));
                    return true;
                case 21:
                    result.confirm(promptHadInstalled(paramsJson));
                    return true;
                case 22:
                    result.confirm(promptOpenMiniProgram(paramsJson));
                    return true;
                case 23:
                    result.confirm(promptFetch(paramsJson));
                    return true;
                case 24:
                    result.confirm(promptNavigateToMiniProgram(paramsJson));
                    return true;
                case 25:
                    result.confirm(promptNavigateBack(paramsJson));
                    return true;
                case 26:
                    result.confirm(promptGetNotchHeight(paramsJson));
                    return true;
                case 27:
                    result.confirm(promptNavigateTo(paramsJson));
                    return true;
                case 28:
                    result.confirm(promptGetGlobalData(paramsJson));
                    return true;
                case 29:
                    result.confirm(promptSetGlobalData(paramsJson));
                    return true;
                case 30:
                    result.confirm(promptSetStorage(paramsJson));
                    return true;
                case 31:
                    result.confirm(promptGetStorage(paramsJson));
                    return true;
                case 32:
                    result.confirm(promptRemoveStorage(paramsJson));
                    return true;
                case 33:
                    result.confirm(promptClearStorage(paramsJson));
                    return true;
                case 34:
                    result.confirm(promptGetLoginCode(paramsJson));
                    return true;
                case 35:
                    result.confirm(promptCheckSession(paramsJson));
                    return true;
                case 36:
                    result.confirm(promptGetUserInfo(paramsJson));
                    return true;
                case 37:
                    result.confirm(promptRedirectTo(paramsJson));
                    return true;
                case 38:
                    result.confirm(promptNavigateToH5(paramsJson));
                    return true;
                case 39:
                    result.confirm(promptOnAppLaunch(paramsJson));
                    return true;
                case 40:
                    result.confirm(promptOnAppShow(paramsJson));
                    return true;
                case 41:
                    result.confirm(promptOnAppHide(paramsJson));
                    return true;
                case 42:
                    result.confirm(promptCustomReport(paramsJson));
                    return true;
                case 43:
                    result.confirm(promptGetStorageInfo(paramsJson));
                    return true;
                case 44:
                    result.confirm(promptOnPageShow(paramsJson));
                    return true;
                case 45:
                    result.confirm(promptOnPageHide(paramsJson));
                    return true;
                case 46:
                    result.confirm(promptOpenShortVideo(paramsJson));
                    return true;
                case 47:
                    result.confirm(promptUnitySendMessage(paramsJson));
                    return true;
                case 48:
                    result.confirm(promptReLaunch(paramsJson));
                    return true;
                // Index 0, meaning "default" or an unknown method, leaves the switch without
                // confirming and falls through to the dialog.
                default:
                    break;
            }

        } catch (Exception e) {
            // Catches parse errors and any exception escaping a handler or confirm. The prompt is
            // not answered here, so the dialog below answers it instead.
            SlugLog.e(TAG, e);
        }

        try {
            // The fallback dialog mimics a normal prompt: a single-line field prefilled with
            // defaultValue.
            final EditText edittext = new EditText(webView.getContext());
            edittext.setSingleLine();
            edittext.setText(defaultValue);
            AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
            builder.setTitle(TITLE)
                    .setMessage(message)
                    .setView(edittext)
                    .setPositiveButton(android.R.string.ok,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK returns the edited text as the prompt() result. Cancel,
                                    // on the neutral slot, makes prompt() return null in the page.
                                    result.confirm(edittext.getText().toString());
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
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Returns true whether or not the dialog could be shown, so the WebView never shows its
        // own prompt UI for this client.
        return true;
    }

    /**
     * Constant "1" that the page can use to detect the Android bridge. The parameters are ignored.
     */
    private String promptIsAndroid(JSONObject paramsJson) {
        try {
            return String.valueOf(1);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }


    private String promptGetLoginAccountPlatformType(JSONObject paramsJson) {
        try {
            // The login platform type comes from the SlugConfig singleton and is returned as its
            // decimal string.
            int platForm = SlugConfig.getInstance().getLoginPlatformType();
            SlugLog.i(TAG, "getInstance:" + SlugConfig.getInstance());
            SlugLog.i(TAG, "platForm:" + platForm);
            return String.valueOf(platForm);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    /**
     * Returns "1" when name, imgUrl or url is empty, or missing (getString throws and the outer
     * catch returns "1"). Returns "0" once the background download has started. The later outcome
     * of the download and broadcast is only logged and never reaches the page.
     */
    private String promptAddShortcut(JSONObject paramsJson) {
        try {
            final String name = paramsJson.getString("name");
            final String imgUrl = paramsJson.getString("imgUrl");
            final String link = paramsJson.getString("url");
            if (name == null || "".equals(name)) {
                return String.valueOf(1);
            }
            if (imgUrl == null || "".equals(imgUrl)) {
                return String.valueOf(1);
            }
            if (link == null || "".equals(link)) {
                return String.valueOf(1);
            }

            // Network access is not allowed on the UI thread that runs onJsPrompt, so the icon
            // download and broadcast run on a new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        //下载图标
                        URL url = new URL(imgUrl);
                        //打开连接
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        Bitmap icon;
                        try {
                            //设置请求时间
                            conn.setConnectTimeout(10000);
                            //设置读取时间
                            conn.setReadTimeout(40000);
                            //获取返回的数据
                            InputStream inputStream = conn.getInputStream();
                            try {
                                // decodeStream returns null for bytes it cannot decode. The
                                // broadcast still goes out, carrying a null icon extra.
                                icon = BitmapFactory.decodeStream(inputStream);
                            } finally {
                                // The inner finally closes the stream before the outer finally
                                // disconnects, so both are released even when decoding throws.
                                inputStream.close();
                            }
                        } finally {
                            conn.disconnect();
                        }

                        Intent shortcut = new Intent();
                        // The shortcut's target intent carries only the link as its data Uri.
                        // Tapping the shortcut opens whatever handles that URI.
                        Uri uri = Uri.parse(link);
                        shortcut.setData(uri);
                        Intent shortIntent = new Intent(INTENT_INSTALLSHORTCUT);
                        //不允许重复创建
                        shortIntent.putExtra(KEY_DUPLICATE, false);
                        //设置显示名
                        shortIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                        //设置图标
                        shortIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                icon);
                        //设置页面
                        shortIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
                        //发广播告诉桌面去处理
                        ctx.sendBroadcast(shortIntent);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            }).start();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return String.valueOf(1);
        }
        return String.valueOf(0);
    }

    private String promptGetDeviceInfo(JSONObject paramsJson) {
        try {
            // Returns SlugDevice's device-info string as is, or null if it throws.
            return SlugDevice.getDeviceInfo(ctx);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    private String promptGetNetworkType(JSONObject paramsJson) {
        try {
            // Returns SlugNetWork's network type string, or null if it throws.
            return SlugNetWork.getNetworkType(ctx);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return null;
    }

    private String promptCloseWebview(JSONObject paramsJson) {
        try {
            SlugLog.i(TAG, "start promptCloseWebview");
            // Finishes the whole hosting activity, with all its page fragments, not just the
            // current page. Returns "1" unless finish() throws.
            ctx.finish();
            return String.valueOf(1);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
            return String.valueOf(0);
        }
    }

    private String promptIsInstalledApp(JSONObject paramsJson) {
        try {
            // platformType 1 reports the flag SlugConfig holds for WeChat and 2 the flag for QQ.
            // Any other number, or a missing key, gives "0". The flags are read from config, not
            // queried from the package manager here.
            int platformType = paramsJson.getInt("platformType");
            if (platformType == 1) {
                if (SlugConfig.getInstance().isWxInstalled())
                    return "1";
                else
                    return "0";
            } else if (platformType == 2) {
                if (SlugConfig.getInstance().isQqInstalled())
                    return "1";
                else
                    return "0";
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return "0";
    }

    private String promptSendToQQ(JSONObject paramsJson) {
        try {
            SlugLog.i(TAG, "start promptSendToQQ");
            // The whole message object goes to SlugShare, which reads its own fields. The page
            // always gets "0", whether or not sharing worked.
            SlugShare.sendToQQ(paramsJson, ctx);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    private String promptSendToWeixin(JSONObject paramsJson) {
        try {
            SlugLog.i(TAG, "start promptSendToWeixin");
            // Same pattern as promptSendToQQ: the full message goes to SlugShare and "0" is always
            // returned.
            SlugShare.sendToWeixin(paramsJson, ctx);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }


    /**
     * Accepts the hideUi call and does nothing. The page always gets "0".
     */
    private String promptHideBackButton(JSONObject paramsJson) {
        return String.valueOf(0);
    }

    /**
     * Accepts the showUi call and does nothing. The page always gets "0".
     */
    private String promptShowBackButton(JSONObject paramsJson) {
        return String.valueOf(0);
    }

    private String promptEncrypt(JSONObject paramsJson) {
        try {
            // Returns SlugUtil.Encrypt's result on the "data" and "key" fields. A missing field or
            // a failure inside Encrypt yields "0".
            return SlugUtil.Encrypt(paramsJson.getString("data"),
                    paramsJson.getString("key"));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    private String promptDecrypt(JSONObject paramsJson) {
        try {
            // Mirror of promptEncrypt using SlugUtil.Decrypt. A missing field or a failure yields
            // "0".
            return SlugUtil.Decrypt(paramsJson.getString("data"),
                    paramsJson.getString("key"));
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * Dispatched by the "sendToGame" method. It starts the activity class whose name is configured
     * in SlugConfig, passes the page's "data" string as the "routeInfo" extra, then finishes this
     * activity. Nothing happens if the class name or data is empty. The page gets "0" in every
     * case, including success.
     */
    private String promptOpenActivity(JSONObject paramsJson) {
        try {
            SlugLog.d("initJumpClassget", SlugConfig.getInstance() + "");
            String jumpClassName = SlugConfig.getInstance().getJumpClassName();
            if (jumpClassName == null || "".equals(jumpClassName))
                return String.valueOf(0);

            String data = paramsJson.getString("data");
            if (data == null || data.trim().length() == 0)
                return String.valueOf(0);

            // Class.forName throws ClassNotFoundException for an unknown configured name. The
            // catch logs it, and nothing is started or finished.
            Intent intent = new Intent(ctx, Class.forName(jumpClassName));
            intent.putExtra("routeInfo", data);
            ctx.startActivity(intent);
            ctx.finish();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    private String promptIsSupportVideoPlayer(JSONObject paramsJson) {
        try {
            // Constant "1": playback support is reported without any check.
            return String.valueOf(1);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    private String promptFullScreenPlayVideo(JSONObject paramsJson) {
        try {
            // Guards against a VideoManager left null by a failed constructor.
            if (paramsJson == null || videoManager == null) {
                return String.valueOf(0);
            }
            String vid = paramsJson.getString("vid");
            if (vid != null && !"".equals(vid)) {
                // Title is optional here (optString defaults to ""), unlike promptPlayVideo where
                // getString requires it.
                String title = paramsJson.optString("title", "");
                if (title == null) {
                    title = "";
                }
                // Full-screen playback passes position 0,0, size -1,-1 and true as the last flag.
                // The page gets "1" only when play() returns true.
                boolean flag = videoManager.play(vid, title, 0, 0, -1, -1, true);
                return flag ? String.valueOf(1) : String.valueOf(0);
            } else {
                return String.valueOf(0);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    private String promptPlayVideo(JSONObject paramsJson) {
        try {
            if (paramsJson == null || videoManager == null) {
                return String.valueOf(0);
            }
            String vid = paramsJson.getString("vid");
            if (vid != null && !"".equals(vid)) {
                // Unlike promptFullScreenPlayVideo, getString makes "title" mandatory. A missing
                // title throws and the page gets "0".
                String title = paramsJson.getString("title");
                if (title == null) {
                    title = "";
                }

                // All four geometry fields are required. getInt also accepts numeric strings such
                // as "120", but a missing or non-numeric value throws, and the catch returns "0".
                int left = paramsJson.getInt("left");
                int top = paramsJson.getInt("top");
                int width = paramsJson.getInt("width");
                int height = paramsJson.getInt("height");
                // Same play() call as full screen, but with the page-supplied rectangle and false
                // as the last flag.
                boolean flag = videoManager.play(vid, title, left, top, width, height, false);
                return flag ? String.valueOf(1) : String.valueOf(0);
            } else {
                return String.valueOf(0);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    private String promptResizeVideo(JSONObject paramsJson) {
        try {
            if (paramsJson == null || videoManager == null)
                return String.valueOf(0);
            int left = paramsJson.getInt("left");
            int top = paramsJson.getInt("top");
            int width = paramsJson.getInt("width");
            int height = paramsJson.getInt("height");
            // Moves or resizes the current player to the given rectangle. Returns "1" only when
            // resize() reports success. Missing fields give "0" through the catch.
            boolean flag = videoManager.resize(left, top, width, height);
            return flag ? String.valueOf(1) : String.valueOf(0);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    private String promptHideVideo(JSONObject paramsJson) {
        try {
            if (videoManager != null) {
                // Finishes the player when one exists. The page gets "0" whatever happens.
                videoManager.finish();
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    private String promptIsNotchScreen(JSONObject paramsJson) {
        try {
            // Maps SlugNotchScreen's boolean to "1" or "0". An exception also gives "0".
            return SlugNotchScreen.isNotchScreen(ctx) ? String.valueOf(1) : String.valueOf(0);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    private String promptHadInstalled(JSONObject paramsJson) {
        try {
            // Dispatched by "hadInstalled". Reports "1" when some installed activity can open the
            // given urlScheme URI.
            return checkUrlScheme(paramsJson.getString("urlScheme")) ? String.valueOf(1) : String.valueOf(0);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * Opens a WeChat mini program through IWXAPI. It needs the WeChat-installed flag, a configured
     * WeChat app id, and non-empty "id" and "path" fields. If any is missing, only the failing
     * values are logged. The page always gets "0" because the launch result is not awaited.
     */
    private String promptOpenMiniProgram(JSONObject paramsJson) {
        try {
            final String id = paramsJson.getString("id");
            final String path = paramsJson.getString("path");
            boolean wxInstalled = SlugConfig.getInstance().isWxInstalled();
            final String wxAppId = SlugConfig.getInstance().getWxAppId();
            if (wxInstalled && SlugUtil.strNotEmpty(wxAppId) && SlugUtil.strNotEmpty(id) && SlugUtil.strNotEmpty(path)) {
                IWXAPI api = WXAPIFactory.createWXAPI(ctx, wxAppId);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = id; // 填小程序原始ID
                req.path = path;
                try {
                    //通过反射设置小程序类型
                    Field miniprogramTypeField = req.getClass().getDeclaredField("miniprogramType");
                    miniprogramTypeField.set(req, 0);
                } catch (Exception e) {
                    SlugLog.e(TAG, "miniprogramType error" + e.getMessage());
                }
                api.sendReq(req);
            } else {
                SlugLog.e(TAG, "openMiniProgram failed 参数:" + wxInstalled + "|" + wxAppId + "|" + id + "|" + path);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    private String promptFetch(JSONObject paramsJson) {
        // Constant "1": the fetch method makes no request.
        return String.valueOf(1);
    }

    private String promptNavigateToMiniProgram(JSONObject paramsJson) {
        try {
            SlugLog.i(TAG, "start promptNavigateToMiniProgram");
            //1.解析参数
            String appId = paramsJson.getString("appId");
            final String path = paramsJson.getString("path");
            String url = "https://" + appId + (path == null || path.startsWith("/") ? "" : "/") + path;

            //2.appId 校验
            String regex = "^[0-9a-z]+$";
            // The check runs after the URL is built but before anything is launched. Only
            // lower-case letters and digits pass, so "ABC", "a-b" or an empty appId returns "0".
            if (!Pattern.matches(regex, appId)) {
                SlugLog.e(TAG, "appId 错误，appId：" + appId);
                return String.valueOf(0);
            }

            SlugLog.i(TAG, "url:" + url);
            //3.跳转小程序
            Intent intent = new Intent();
            //新建SlugMiniProgramActivity开启小程序
            intent.putExtra("url", url);
            // A new SlugMiniProgramActivity is stacked on top of this one, which stays alive. The
            // target program reads the built URL from the "url" extra.
            intent.setClass(ctx, SlugMiniProgramActivity.class);
            ctx.startActivity(intent);

            //获取跳转动画
            Resources resources = ctx.getResources();
            String packageName = ctx.getPackageName();
            // Animations are looked up by name at runtime. getIdentifier returns 0 for a missing
            // resource, and overridePendingTransition treats 0 as no animation, so a missing
            // resource only drops the animation.
            int in_1 = resources.getIdentifier("slugsdk_translate_up", "anim", packageName);
            int out_1 = resources.getIdentifier("slugsdk_translate_none", "anim", packageName);
            ctx.overridePendingTransition(in_1, out_1);
            return String.valueOf(1);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }

        return String.valueOf(0);
    }

    private String promptNavigateBack(JSONObject paramsJson) {
        try {
            SlugLog.i(TAG, "start promptNavigateBack");
            //1.解析参数
            int delta = 1;
            try {
                String strDelta = "1";
                if (paramsJson.has("delta")) {
                    // getString also turns a numeric 2 into "2". If "delta" cannot be parsed, for
                    // example "2.5" or "abc", parseInt throws and delta stays 1.
                    strDelta = paramsJson.getString("delta");
                    delta = Integer.parseInt(strDelta);
                }
            } catch (Exception e) {
                SlugLog.e(TAG, e);
                //如果传入参数非法，默认为 back 一个页面
            }

            //2.页面返回关闭
            ctx.pageGoBack(delta);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    private String promptGetNotchHeight(JSONObject paramsJson) {
        try {
            SlugLog.i(TAG, "start promptGetNotchHeight");
            //1.解析参数
            //无

            //2.返回刘海屏区域的高度，是否是刘海屏通过 hasNotchScreen 查询
            if (SlugNotchScreen.isNotchScreen(ctx)) {
                // Returns SlugNotchScreen's height as a decimal string only on notch screens.
                // Other screens, and errors, give "0".
                return "" + SlugNotchScreen.getNotchHeight(ctx);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * Opens a page of the current mini program as a new SlugWebViewFragment stacked on top. The
     * page's URL is mapped to an HTML file under
     * MinProgramConfig.localminiprogramDir/<miniProgramAppid>/. Returns "1" when the fragment is
     * committed. Returns "0" after an alert when no local directory is set, the file is missing or
     * ten pages are already open.
     */
    private String promptNavigateTo(JSONObject paramsJson) {
        try {
            SlugLog.i(TAG, "start promptNavigateTo");
            //1.解析参数
            String url = paramsJson.getString("url");
            SlugLog.i(TAG, "promptNavigateTo url:" + url);
            if (SlugUtil.strIsEmpty(url)) {
                return String.valueOf(0);
            }
            if (SlugUtil.strNotEmpty(MinProgramConfig.localminiprogramDir)) {
                Uri uri = Uri.parse(url);
                String encodedQuery = uri.getEncodedQuery();
                String path = uri.getPath();
                // For example, directory D, app id A and url "/pages/home?x=1" give
                // D/A//pages/home. The path keeps its leading slash, and a doubled separator still
                // names the same file.
                String localUrl = MinProgramConfig.localminiprogramDir + File.separator + ctx.miniProgramAppid + File.separator + path;
                // The ".html" suffix is added only when ".html" appears nowhere in the string, so
                // "/pages/home" becomes "/pages/home.html" and "/x.html" is left unchanged.
                if (localUrl.indexOf(".html") <= -1) {
                    localUrl += ".html";
                }
                File file = new File(localUrl);
                // The existence check runs on the bare file path. The encoded query is appended
                // only afterwards, so "?x=1" is kept for the page without breaking the check.
                if (file.exists()) {
                    if (SlugUtil.strNotEmpty(encodedQuery)) {
                        localUrl += "?" + encodedQuery;
                    }
                    //跳转之前，判断页面是否超过10个，超过的话，提示用户
                    //2.新建SlugWebViewFragment加载页面
                    FragmentManager fragmentManager = ctx.getSupportFragmentManager();
                    // Caps the stack at ten valid fragments. The tenth page can still open, and an
                    // eleventh is refused with an alert.
                    if (ctx.getValidFragments().size() >= 10) {
                        SlugLog.e(TAG, "页面数量已达上限，打开失败");
                        ctx.dialog.alert(TITLE, "页面数量已达上限，打开失败", new MinProgramDialog.dialogAlertCallback() {
                            @Override
                            public void callback() {
                            }
                        });
                        return String.valueOf(0);
                    }
                    try {
                        SlugLog.i(TAG, "start set top fragment logic report or video and so on!");
                        SlugWebViewFragment topFragment = ctx.getTopFragment();
                        // Before the new page covers it, the top fragment runs
                        // computedTopFragmentLogic(true) (the log refers to reports and video). A
                        // failure here, including a null top fragment, is logged and does not stop
                        // navigation.
                        topFragment.computedTopFragmentLogic(true);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                    SlugWebViewFragment fragment = new SlugWebViewFragment();
                    fragment.init(ctx, localUrl);

                    //3.获取跳转动画
                    Resources resources = ctx.getResources();
                    String packageName = ctx.getPackageName();
                    int in_2 = resources.getIdentifier("slugsdk_translate_in", "anim", packageName);
                    int out_2 = resources.getIdentifier("slugsdk_translate_out", "anim", packageName);

                    //4.添加新页面
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setCustomAnimations(in_2, out_2);
                    // Every page fragment is added to the same container under the same tag
                    // "fragmentTag". The activity's own fragment list, not the tag, tells pages
                    // apart.
                    ft.add(SlugMiniProgramActivity.CONTAINER_ID, fragment, "fragmentTag");
                    // commit() is asynchronous, so "1" means the transaction was queued, not that
                    // the page has loaded.
                    ft.commit();
                    return String.valueOf(1);
                } else {
                    //页面加载失败,弹出模态框
                    SlugLog.e(TAG, "页面加载失败");
                    ctx.dialog.alert(TITLE, "页面加载失败", new MinProgramDialog.dialogAlertCallback() {
                        @Override
                        public void callback() {
                        }
                    });
                    return String.valueOf(0);
                }
            } else {
                SlugLog.e(TAG, "页面加载失败");
                ctx.dialog.alert(TITLE, "页面加载失败", new MinProgramDialog.dialogAlertCallback() {
                    @Override
                    public void callback() {
                    }
                });
                return String.valueOf(0);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    private String promptGetGlobalData(JSONObject paramsJson) {
        // getGlobalData is not implemented and returns null.
        return null;
    }

    private String promptSetGlobalData(JSONObject jsonObject) {
        // setGlobalData stores nothing. The page always gets "0".
        return String.valueOf(0);
    }

    private String promptSetStorage(JSONObject paramsJson) {
        // setStorage stores nothing. The page always gets "0".
        return String.valueOf(0);
    }

    private String promptGetStorage(JSONObject paramsJson) {
        // getStorage is not implemented and returns null.
        return null;
    }

    private String promptRemoveStorage(JSONObject paramsJson) {
        // removeStorage is a no-op returning "0".
        return String.valueOf(0);
    }

    private String promptClearStorage(JSONObject paramsJson) {
        // clearStorage is a no-op returning "0".
        return String.valueOf(0);
    }

    private String promptGetStorageInfo(JSONObject paramsJson) {
        // Always returns an empty JSON object, "{}".
        return new JSONObject().toString();
    }

    /**
     * 记录页面显示时回调的 callbackId
     */
    private String promptOnPageShow(JSONObject paramsJson) {
        try {
            //1.参数解析
            // "params":{"callbackId":"adbf49d5-97d8-48dc-8ea0-7526a7120643"}}
            SlugLog.i(TAG, "start promptOnPageShow");
            // "callbackId" is read from the top-level message object. A missing key throws, and
            // the page gets "0".
            String callbackId = paramsJson.getString("callbackId");
            //保存callbackId供后续使用
            webView.onPageShowCallbackId = callbackId;
            return String.valueOf(1);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * 记录页面隐藏时回调的 callbackId
     */
    private String promptOnPageHide(JSONObject paramsJson) {
        try {
            //1.参数解析
            //{"method":"onPageHide","type":"prompt","params":{"callbackId":"60178ec7-43e2-4395-8518-4fafec8951a1"}
            SlugLog.i(TAG, "start promptOnPageHide");
            String callbackId = paramsJson.getString("callbackId");
            //保存callbackId供后续使用
            webView.onPageHideCallbackId = callbackId;
            return String.valueOf(1);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * 打开短视频页面
     * loginStatus 登陆状态(必填)
     * tag    分享链接标志
     * id     分享id
     * game   游戏标识
     */
    private String promptOpenShortVideo(JSONObject paramsJson) {
        try {
            SlugLog.i(TAG, paramsJson.toString());
            // loginStatus is the only required field: a missing key throws, an empty value returns
            // "0". "id" and "tag" fall back to "" through optString.
            paramsJson.optString("game");
            String loginStatus = paramsJson.getString("loginStatus");
            String shareId = paramsJson.optString("id");
            String shareTag = paramsJson.optString("tag");
            if (loginStatus == null || loginStatus.equals("")) {
                return String.valueOf(0);
            }

            ShortVideoConfig shortVideoConfig = new ShortVideoConfig(ctx);
            shortVideoConfig.setLoginStatus(loginStatus);
            shortVideoConfig.setShareId(shareId);
            shortVideoConfig.setShareTag(shareTag);
            // The view is obtained through ShortVideoView.getShortVideoView with the activity and
            // its wrap layout.
            ShortVideoView shortVideoView = ShortVideoView.getShortVideoView(ctx, ctx.miniProgramWrapLayout, ctx);
            shortVideoView.setBackgroundColor(SlugUtil.HextoColor("#ff000000"));

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //在当前小程序页面上添加短视频视图
            ctx.miniProgramWrapLayout.addView(shortVideoView, layoutParams);
            return String.valueOf(1);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * 关闭小程序并向 Unity 发送消息
     */
    private String promptUnitySendMessage(JSONObject paramsJson) {
        try {
            //1.参数解析
            //{"method":"unitySendMessage","type":"prompt","params":{"gameObjectName":"HunterSystem","methodName":"ShowToast","message":"1"}}
            SlugLog.i(TAG, paramsJson.toString());
            // "message" must be present (getString) but may be empty. Only the object name and
            // method name are checked for emptiness.
            String gameObjectName = paramsJson.getString("gameObjectName");
            String methodName = paramsJson.getString("methodName");
            String message = paramsJson.getString("message");
            if (SlugUtil.strIsEmpty(gameObjectName) || SlugUtil.strIsEmpty(methodName)) {
                SlugLog.i(TAG, "promptUnitySendMessage gameObjectName:" + gameObjectName + ";methodName:" + methodName);
                return String.valueOf(0);
            }

            //2.与游戏底层联通
            ctx.finish();
            UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
            return String.valueOf(1);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * 以指定页面重新加载小程序
     */
    private String promptReLaunch(JSONObject paramsJson) {
        try {
            //1.参数解析
            //{"method":"reLaunch","type":"prompt","params":{"url":"/page/xxxxxxx"}}
            SlugLog.i(TAG, "start promptReLaunch");
            String url = paramsJson.getString("url");
            if (SlugUtil.strIsEmpty(url)) {
                return String.valueOf(0);
            }
            //2.小程序重新加载
            ctx.reloadMinProgram(url);
            return String.valueOf(1);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * 请求登录 code，结果通过 callbackId 回调给页面
     */
    private String promptGetLoginCode(JSONObject paramsJson) {
        // Returns "1" immediately. The login code arrives later: a background request runs, and
        // its body is handed to the page's callback registered under callbackId. A missing
        // callbackId throws before the thread starts, but "1" is still returned.
        try {
            //1.解析参数
            //"params":{"callbackId":"16998c57-937c-4782-9aaa-d4598f233298"}
            SlugLog.i(TAG, "start promptGetLoginCode");
            final String callbackId = paramsJson.getString("callbackId");
            SlugLog.i(TAG, "promptGetLoginCode, callbackId:" + callbackId);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = "https://app.gameservice.example/mini_program/api/v1/code";
                        // SlugUtil.request is called from a new thread, so the prompt call does
                        // not block while the request runs.
                        SlugUtil.request(url, "GET", null, new SlugUtil.RequestCallback() {
                            @Override
                            public void successCallback(InputStream is) throws IOException, SlugException {
                                SlugLog.i(TAG, "start promptGetLoginCode successCallback");
                                InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
                                BufferedReader reader = null;
                                try {
                                    reader = new BufferedReader(isr);
                                    StringBuilder sb = new StringBuilder();
                                    String line = null;
                                    // readLine drops line breaks, so a multi-line response body is
                                    // joined into one line. That is harmless for JSON.
                                    while ((line = reader.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    final String result = sb.toString();

                                    // evaluateJavascript must run on the UI thread, so the script
                                    // is posted there from the request thread.
                                    ctx.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The body is spliced in as a raw JavaScript
                                            // expression. A JSON body such as {"code":"x"} arrives
                                            // as an object, and the callback is deleted after one
                                            // call. If no callback exists under that id, the
                                            // script does nothing.
                                            webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['" + callbackId + "']){customBrowserInterface.callbackIds['" + callbackId + "'](" + result + "); delete customBrowserInterface.callbackIds['" + callbackId + "'];}",
                                                    new ValueCallback<String>() {
                                                        @Override
                                                        public void onReceiveValue(String value) {
                                                            SlugLog.i(TAG, "onReceiveValue:" + value);
                                                        }
                                                    });
                                        }
                                    });
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                } finally {
                                    try {
                                        // Both the reader and the stream reader are closed in
                                        // turn, each in its own try, so a failure closing one does
                                        // not skip the other.
                                        if (isr != null) {
                                            isr.close();
                                            isr = null;
                                        }
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, e);
                                    }
                                    try {
                                        if (reader != null) {
                                            reader.close();
                                            reader = null;
                                        }
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, e);
                                    }
                                }
                            }

                            @Override
                            public void failedCallback(String message) {
                                SlugLog.e(TAG, "promptGetLoginCode failedCallback message:" + message);
                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure the same callback receives an empty string
                                        // instead of an object. The page must treat "" as the
                                        // error case.
                                        webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['" + callbackId + "']){customBrowserInterface.callbackIds['" + callbackId + "'](\"\"); delete customBrowserInterface.callbackIds['" + callbackId + "'];}",
                                                new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String value) {
                                                        SlugLog.i(TAG, "onReceiveValue:" + value);
                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public String getParameter() throws IOException, SlugException {
                                try {
                                    SlugLog.i(TAG, "start getParameter");
                                    StringBuilder sb = new StringBuilder();
                                    // Request parameters start as "mp_appid=<app id>&".
                                    // MinProgramUtil.getRequestParams then completes the string
                                    // with the same app id. Returning null on error hands request
                                    // an empty parameter set.
                                    sb.append("mp_appid=");
                                    sb.append(ctx.miniProgramAppid).append("&");
                                    return MinProgramUtil.getRequestParams(ctx, ctx.miniProgramAppid, sb);
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }
                                return null;
                            }
                        });
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            }).start();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(1);
    }

    private String promptCheckSession(JSONObject paramsJson) {
        try {
            // Constant "1": the session is reported as valid without any check.
            return String.valueOf(1);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(1);
    }


    /**
     * 请求用户信息，结果通过 callbackId 回调给页面
     */
    private String promptGetUserInfo(JSONObject paramsJson) {
        // Same asynchronous pattern as promptGetLoginCode, but against the user_info endpoint. The
        // page gets "1" at once, and the response body later goes to its callbackId function, or
        // "" on failure.
        try {
            //1.解析参数
            //"params":{"callbackId":"16998c57-937c-4782-9aaa-d4598f233298"}
            SlugLog.i(TAG, "start promptGetUserInfo");
            final String callbackId = paramsJson.getString("callbackId");
            SlugLog.i(TAG, "promptGetUserInfo, callbackId:" + callbackId);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = "https://app.gameservice.example/mini_program/api/v1/user_info";
                        SlugUtil.request(url, "GET", null, new SlugUtil.RequestCallback() {
                            @Override
                            public void successCallback(InputStream is) throws IOException, SlugException {
                                SlugLog.i(TAG, "start promptGetUserInfo successCallback");
                                InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);
                                BufferedReader reader = null;
                                try {
                                    reader = new BufferedReader(isr);
                                    StringBuilder sb = new StringBuilder();
                                    String line = null;
                                    while ((line = reader.readLine()) != null) {
                                        sb.append(line);
                                    }
                                    final String result = sb.toString();

                                    ctx.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // As in promptGetLoginCode, the raw body is evaluated
                                            // as the callback argument, and the callback entry is
                                            // removed after it runs.
                                            webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['" + callbackId + "']){customBrowserInterface.callbackIds['" + callbackId + "'](" + result + "); delete customBrowserInterface.callbackIds['" + callbackId + "'];}",
                                                    new ValueCallback<String>() {
                                                        @Override
                                                        public void onReceiveValue(String value) {
                                                            SlugLog.i(TAG, "onReceiveValue:" + value);
                                                        }
                                                    });
                                        }
                                    });
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                } finally {
                                    try {
                                        if (isr != null) {
                                            isr.close();
                                            isr = null;
                                        }
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, e);
                                    }
                                    try {
                                        if (reader != null) {
                                            reader.close();
                                            reader = null;
                                        }
                                    } catch (Exception e) {
                                        SlugLog.e(TAG, e);
                                    }
                                }
                            }

                            @Override
                            public void failedCallback(String message) {
                                SlugLog.e(TAG, "promptGetUserInfo failedCallback message:" + message);
                                ctx.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The failure path passes an empty string, so the page
                                        // cannot tell a failed request from an empty body.
                                        webView.evaluateJavascript("javascript:;if(customBrowserInterface && customBrowserInterface.callbackIds && customBrowserInterface.callbackIds['" + callbackId + "']){customBrowserInterface.callbackIds['" + callbackId + "'](\"\"); delete customBrowserInterface.callbackIds['" + callbackId + "'];}",
                                                new ValueCallback<String>() {
                                                    @Override
                                                    public void onReceiveValue(String value) {
                                                        SlugLog.i(TAG, "onReceiveValue:" + value);
                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public String getParameter() throws IOException, SlugException {
                                try {
                                    SlugLog.i(TAG, "start getParameter");
                                    StringBuilder sb = new StringBuilder();
                                    sb.append("mp_appid=");
                                    sb.append(ctx.miniProgramAppid).append("&");
                                    // Uses the same parameter prefix and builder as
                                    // promptGetLoginCode, so both endpoints receive identical
                                    // query parameters.
                                    return MinProgramUtil.getRequestParams(ctx, ctx.miniProgramAppid, sb);
                                } catch (Exception e) {
                                    SlugLog.e(TAG, e);
                                }
                                return null;
                            }
                        });
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                }
            }).start();
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(1);
    }

    /**
     * 在当前顶层页面中重定向到小程序的另一个页面，并上报离开、访问事件
     */
    private String promptRedirectTo(JSONObject paramsJson) {
        // Replaces the page inside the current top fragment instead of stacking a new one. It
        // resolves the local file exactly as promptNavigateTo does, and reports leave_page for the
        // old path and visit_page for the new one. Returns "1" once the file exists and there is a
        // top fragment, even if reporting fails. It returns "0" with an alert otherwise.
        try {
            //1.解析参数
            //{"method":"redirectTo","type":"prompt","params":{"url":"/feishu.html?a=3b=4&c=5"}}
            SlugLog.i(TAG, "start promptRedirectTo");
            String url = paramsJson.getString("url");
            SlugLog.i(TAG, "promptRedirectTo url:" + url);
            if (SlugUtil.strIsEmpty(url)) {
                return String.valueOf(0);
            }
            if (SlugUtil.strNotEmpty(MinProgramConfig.localminiprogramDir)) {
                Uri uri = Uri.parse(url);
                String encodedQuery = uri.getEncodedQuery();
                String path = uri.getPath();
                String localUrl = MinProgramConfig.localminiprogramDir + File.separator + ctx.miniProgramAppid + File.separator + path;
                if (localUrl.indexOf(".html") <= -1) {
                    localUrl += ".html";
                }
                File file = new File(localUrl);
                if (file.exists()) {
                    if (SlugUtil.strNotEmpty(encodedQuery)) {
                        localUrl += "?" + encodedQuery;
                    }
                    SlugWebViewFragment topFragment = ctx.getTopFragment();
                    // There is no fragment to redirect inside, so this case is treated as a load
                    // failure with an alert.
                    if (topFragment == null) {
                        SlugLog.e(TAG, "页面加载失败");
                        ctx.dialog.alert(TITLE, "页面加载失败", new MinProgramDialog.dialogAlertCallback() {
                            @Override
                            public void callback() {
                            }
                        });
                        return String.valueOf(0);
                    }
                    //log 日志上报
                    try {
                        // Marks the fragment as having replaced its page, for the fragment's own
                        // later logic.
                        topFragment.isReplacePage = true;
                        long startTime = topFragment.pageShowStartTime;
                        long pageStayTime = 0;
                        // A start time of 0 means no start was recorded, so no time is counted.
                        // Otherwise the time is measured with uptimeMillis. For example, shown at
                        // 5000 and redirected at 8000 gives 3000 ms.
                        if (startTime == 0) {
                            pageStayTime = 0;
                        } else {
                            pageStayTime = SystemClock.uptimeMillis() - topFragment.pageShowStartTime;
                        }
                        //累加当前页面的停留时间
                        topFragment.replacePageStayTime += pageStayTime;
                        //log 日志上报
                        String fromPagePath = topFragment.getPagePath();
                        JSONObject leaveJson = new JSONObject();
                        leaveJson.put("appid", ctx.miniProgramAppid);
                        leaveJson.put("event", "leave_page");
                        // Report times are Unix seconds, while stay_duration is in milliseconds
                        // from uptimeMillis.
                        leaveJson.put("time", System.currentTimeMillis() / 1000);
                        leaveJson.put("page", fromPagePath);
                        leaveJson.put("stay_duration", topFragment.replacePageStayTime);

                        //当前TopFragment路径切换为重定向路径
                        topFragment.webViewLoadPage(localUrl);
                        //统计当前页面的停留时间
                        topFragment.pageStayTime += pageStayTime;
                        //该时间只用于统计 replace 跳转页面的停留时间
                        topFragment.replacePageStayTime = 0;
                        //重新记录页面显示的时间
                        topFragment.pageShowStartTime = SystemClock.uptimeMillis();
                        // Read again after webViewLoadPage, so that visit_page names the redirect
                        // target.
                        String currenPagePath = topFragment.getPagePath();
                        SlugLog.i(TAG, "start report leave page, visit page");
                        JSONArray jsonArray = new JSONArray();
                        JSONObject visitJson = new JSONObject();
                        visitJson.put("appid", ctx.miniProgramAppid);
                        visitJson.put("event", "visit_page");
                        visitJson.put("time", System.currentTimeMillis() / 1000);
                        visitJson.put("page", currenPagePath);
                        visitJson.put("prev_page", fromPagePath);
                        // Leave is added before visit so that the single report call carries both
                        // events in navigation order.
                        jsonArray.put(leaveJson);
                        jsonArray.put(visitJson);
                        MinProgramReport.report(jsonArray, ctx);
                    } catch (Exception e) {
                        SlugLog.e(TAG, e);
                    }
                    return String.valueOf(1);
                } else {
                    //页面加载失败,弹出模态框
                    SlugLog.e(TAG, "页面加载失败");
                    ctx.dialog.alert(TITLE, "页面加载失败", new MinProgramDialog.dialogAlertCallback() {
                        @Override
                        public void callback() {
                        }
                    });
                    return String.valueOf(0);
                }
            } else {
                SlugLog.e(TAG, "页面加载失败");
                ctx.dialog.alert(TITLE, "页面加载失败", new MinProgramDialog.dialogAlertCallback() {
                    @Override
                    public void callback() {
                    }
                });
                return String.valueOf(0);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * 在新页面中打开 https 网页，并附带登录信息参数
     * The login info goes only to the SDK's own hosts (*.example, as in SlugUtil.serverUrl); other
     * pages open without it.
     */
    private String promptNavigateToH5(JSONObject paramsJson) {
        // Opens an https page in a new SlugWebViewFragment stacked on top. It applies the same
        // ten-page limit and top-fragment hook as promptNavigateTo, and returns "1" once the
        // fragment is committed. A non-https or empty URL returns "0" without an alert, unlike the
        // page-limit case.
        try {
            //1.解析参数
            SlugLog.i(TAG, "start promptNavigateToH5");
            String url = paramsJson.getString("url");
            if (SlugUtil.strIsEmpty(url)) {
                SlugLog.e(TAG, "url is empty");
                return String.valueOf(0);
            }
            SlugLog.i(TAG, "url:" + url);
            if (!url.toLowerCase().startsWith(PREHTTPS)) {
                SlugLog.e(TAG, "url is error");
                return String.valueOf(0);
            }

            //2.新建SlugWebViewFragment加载页面，页面数量超过10个时提示用户
            FragmentManager fragmentManager = ctx.getSupportFragmentManager();
            if (ctx.getValidFragments().size() >= 10) {
                SlugLog.e(TAG, "页面数量已达上限，打开失败");
                ctx.dialog.alert(TITLE, "页面数量已达上限，打开失败", new MinProgramDialog.dialogAlertCallback() {
                    @Override
                    public void callback() {
                    }
                });
                return String.valueOf(0);
            }
            try {
                SlugLog.i(TAG, "start set top fragment logic report or video and so on!");
                SlugWebViewFragment topFragment = ctx.getTopFragment();
                topFragment.computedTopFragmentLogic(true);
            } catch (Exception e) {
                SlugLog.e(TAG, e);
            }
            Uri uri = Uri.parse(url);
            String spaceStr = "?";
            // Chooses "&" when the URL already has a query and "?" otherwise, so the login
            // parameters always form a valid query.
            if (uri.getEncodedQuery() != null) {
                spaceStr = "&";
            }
            //在 fragment 之前插入登录信息参数
            // (a '\\' in the authority would let the web view read another host than getHost)
            boolean ownHost = uri.getHost() != null && uri.getHost().toLowerCase().endsWith(".example") && uri.getEncodedAuthority().indexOf('\\') < 0;
            url = uri.getScheme() + ":" + uri.getEncodedSchemeSpecificPart() + (ownHost ? spaceStr + MinProgramConfig.msdkLoginInfo : "");
            String fragment = uri.getEncodedFragment();
            if (SlugUtil.strNotEmpty(fragment)) {
                url += "#" + fragment;
            }
            SlugLog.i(TAG, "URL:" + url);
            //通过Fragment加载WebView
            SlugWebViewFragment fragment1 = new SlugWebViewFragment();
            // Flags the fragment as a remote page, not a local mini-program file, for the
            // fragment's own handling.
            fragment1.isCDNPage = true;
            fragment1.init(ctx, url);

            //获取跳转动画
            Resources resources = ctx.getResources();
            String packageName = ctx.getPackageName();
            int in3 = resources.getIdentifier("slugsdk_translate_in", "anim", packageName);
            int out3 = resources.getIdentifier("slugsdk_translate_out", "anim", packageName);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(in3, out3);
            fragmentTransaction.add(SlugMiniProgramActivity.CONTAINER_ID, fragment1, "fragmentTag");
            fragmentTransaction.commit();
            return String.valueOf(1);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * 记录应用启动时回调的 callbackId
     */
    private String promptOnAppLaunch(JSONObject paramsJson) {
        try {

            //1.解析参数
            //{"method":"onAppRoute","type":"prompt","params":{"callbackId":"aad08d9e-244d-4c03-9c61-81b9b4578891", "path":""}}
            SlugLog.i(TAG, "start promptOnAppLaunch");
            String callbackId = paramsJson.getString("callbackId");
            // Only the latest onAppLaunch registration is kept. An earlier id is overwritten.
            webView.onAppLaunchCallbackId = callbackId;
            return String.valueOf(1);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * 记录应用切到前台时回调的 callbackId
     */
    private String promptOnAppShow(JSONObject paramsJson) {
        try {
            //1.解析参数
            //{"method":"onAppRoute","type":"prompt","params":{"callbackId":"aad08d9e-244d-4c03-9c61-81b9b4578891", "path":""}}
            SlugLog.i(TAG, "start promptOnAppShow");
            String callbackId = paramsJson.getString("callbackId");
            // Stores the id on the web view, replacing any earlier app-show callback id.
            webView.onAppShowCallbackId = callbackId;
            return String.valueOf(1);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * 记录应用切到后台时回调的 callbackId
     */
    private String promptOnAppHide(JSONObject paramsJson) {
        try {
            //1.解析参数
            //{"method":"onAppRoute","type":"prompt","params":{"callbackId":"aad08d9e-244d-4c03-9c61-81b9b4578891", "path":""}}
            SlugLog.i(TAG, "start promptOnAppHide");
            String callbackId = paramsJson.getString("callbackId");
            // Stores the id on the web view, replacing any earlier app-hide callback id.
            webView.onAppHideCallbackId = callbackId;
            return String.valueOf(1);

        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(0);
    }

    /**
     * 上报页面自定义事件
     */
    private String promptCustomReport(JSONObject paramsJson) {
        // Sends one "custom" report for a page event. A missing or empty "event" returns "0".
        // After that, "1" is returned even when a step throws.
        try {
            //1.解析参数
            //"params":{"event":"click","reserve1":"background"}
            SlugLog.i(TAG, "start promptCustomReport");
            String event = "";
            if (paramsJson.has("event")) {
                event = paramsJson.getString("event");
            }

            String reserve1 = "";
            if (paramsJson.has("reserve1")) {
                reserve1 = paramsJson.getString("reserve1");
            }
            if (SlugUtil.strIsEmpty(event)) {
                SlugLog.e(TAG, "promptCustomReport failed event is null");
                return String.valueOf(0);
            }

            //2.上报参数
            String deviceBrand = SlugDevice.getDeviceBrand();
            String deviceModel = SlugDevice.getDeviceModel();
            String systemVersion = SlugDevice.getSystemVersion();
            //wifi 下 ip 为空
            String ip = "";
            // The network type string is compared case-insensitively with "wifi".
            String networkType = SlugNetWork.getNetworkType(ctx);
            boolean networkIsWifi = networkType.toLowerCase().equals("wifi");
            if (!networkIsWifi) {
                ip = SlugUtil.getHostIp();
            }

            SlugWebViewFragment topFragment = ctx.getTopFragment();
            JSONArray jsonArray = new JSONArray();
            JSONObject miniProgramReportJson = new JSONObject();
            miniProgramReportJson.put("appid", ctx.miniProgramAppid);
            miniProgramReportJson.put("event", "custom");
            miniProgramReportJson.put("time", System.currentTimeMillis() / 1000);
            miniProgramReportJson.put("user_event", event);
            // The page path comes from the top fragment, or "" when there is none.
            miniProgramReportJson.put("page", topFragment == null ? "" : topFragment.getPagePath());
            miniProgramReportJson.put("device", "Android|" + deviceBrand + "|" + deviceModel + "|" + systemVersion);
            miniProgramReportJson.put("ip", ip);
            // prevUserEvent chains reports. After events "open" then "click", the second report
            // carries prev_user_event "open". The first report after construction carries "".
            miniProgramReportJson.put("prev_user_event", prevUserEvent);
            miniProgramReportJson.put("reserve1", reserve1);
            jsonArray.put(miniProgramReportJson);

            MinProgramReport.report(jsonArray, ctx);
            // Updated only after report() returns. If any earlier step throws, the previous event
            // is kept for the next report.
            prevUserEvent = event;
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        return String.valueOf(1);
    }

    /**
     * 检查是否有应用可以处理该 urlScheme
     */
    private boolean checkUrlScheme(String urlScheme) {
        // Answers whether any installed activity handles ACTION_VIEW for the URI. An empty string,
        // a parse failure or a lookup failure gives false. queryIntentActivities results are
        // subject to the platform's package-visibility rules.
        try {
            if (urlScheme == null || urlScheme.equals("")) {
                return false;
            }
            Uri uri = Uri.parse(urlScheme);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            PackageManager packageManager = ctx.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            return !activities.isEmpty();
        }
        catch(Exception e) {
            SlugLog.e(TAG, "checkUrlScheme:" + e.getMessage());
        }
        return false;
    }


    private void startActivityForResult(int resultCode) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(INTENT_TYPE);
            ctx.startActivityForResult(Intent.createChooser(intent, INTENT_CHOOSEFILES),
                    resultCode);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    //处理文件选择结果
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each stored callback is answered once and then cleared. Cancel, or no data, answers with
        // null so the web view can open a chooser again. Only intent.getData() is read, so a
        // single file is returned even if several were picked.
        try {
            switch(requestCode) {
                case FILE_CHOOSER_ANDROID4:
                    if(uploadFile == null) {
                        return;
                    }
                    // A cancelled or failed picker, or a null intent, answers the legacy callback
                    // with null.
                    Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                    break;
                case FILE_CHOOSER_ANDROID5:
                    if(null == filePathCallback) {
                        return;
                    }
                    Uri uri = null;
                    if (intent != null && resultCode == Activity.RESULT_OK) {
                        uri = intent.getData();
                    }
                    if(uri==null)
                        filePathCallback.onReceiveValue(null);
                    else {
                        // The newer callback expects an array, so the single Uri is wrapped in a
                        // one-element array.
                        Uri[] files = new Uri[1];
                        files[0] = uri;
                        filePathCallback.onReceiveValue(files);
                    }
                    filePathCallback = null;
                    break;
                // Other request codes belong to the activity and are ignored here.
                default:
                    break;
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        try {
            // Legacy file-chooser hook. It stores the single-Uri callback that onActivityResult
            // answers under FILE_CHOOSER_ANDROID4.
            uploadFile = uploadMsg;
            startActivityForResult(FILE_CHOOSER_ANDROID4);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
        try {
            // Stores the callback before launching the chooser, so that it is in place when
            // onActivityResult runs.
            filePathCallback = callback;
            startActivityForResult(FILE_CHOOSER_ANDROID5);
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
        // Returns true to tell the web view that this client will invoke the callback itself.
        return true;
    }

    /**
     * Forwards device orientation to the player through orienChanged when a VideoManager exists.
     * It is a public method, not a WebChromeClient override, so outside code must call it.
     */
    public void onOrientationChanged(int orientation) {
        try {
            if (videoManager != null) {
                videoManager.orienChanged(orientation);
            }
        } catch (Exception e) {
            SlugLog.e(TAG, e);
        }
    }

}
