package com.tencent.mm.finderbindsdknativelib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The game's face of the WeChat Channels (Finder) bind SDK. Sign-in and binding go through WeChat
 * (OpenSdkManager); the rest goes to the bind library (NativeLibAdapter). The pending WeChat flows
 * keep their answer callbacks here, for WeChat's answers to find.
 */
public class GameBindInterface {
    public static NativeLibAdapter.FinderSDKResp onlyAuthResp;
    public static NativeLibAdapter.FinderSDKResp onlyBindResp;
    public static NativeLibAdapter.FinderSDKResp authAndBindResp;

    private static final String AUTH_SCOPE = "snsapi_userinfo";
    private static boolean dispatcherReady = false;
    private static NativeLibAdapter adapter;

    public static void init(Context context) {
        if (!dispatcherReady) {
            NativeLibAdapter.Companion.setUpDispatcher();
            dispatcherReady = true;
        }
    }

    public static void doSdkInit(Context context, String wxAppId, String upDomain, String finderAppId, String dataDir,
                                 String logDir, int domainType, String customExtra, boolean debug,
                                 NativeLibAdapter.FinderSDKEvents events, NativeLibAdapter.FinderSDKResp resp) {
        OpenSdkManager.INSTANCE.setAppId(wxAppId);
        OpenSdkManager.INSTANCE.regToWx(context);
        int clientVersion = 0;
        try {
            clientVersion = (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // stays 0
        }
        JSONObject clientInfo = new JSONObject();
        try {
            clientInfo.put("upDomain", upDomain);
            clientInfo.put("domainType", domainType);
            clientInfo.put("customExtra", customExtra);
            clientInfo.put("package", context.getPackageName());
            clientInfo.put("osVersion", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        adapter = new NativeLibAdapter();
        adapter.setUpWithAppIdWithResp(wxAppId, finderAppId, OpenSdkManager.INSTANCE.getOpenId(), dataDir, logDir,
                clientVersion, clientInfo.toString(), debug, events, resp);
    }

    /** Ends the library and its threads; init starts them again. */
    public static void release() {
        if (adapter != null) {
            adapter.destory();
            adapter = null;
        }
        if (dispatcherReady) {
            NativeLibAdapter.Companion.cleanDispatcher();
            dispatcherReady = false;
        }
    }

    /** Without doSdkInit there is no library to ask: the answer says so at once. */
    private static NativeLibAdapter ready(NativeLibAdapter.FinderSDKResp resp) {
        if (adapter == null && resp != null) {
            resp.handleResp(NativeLibAdapter.FinderErrCode.FinderErrorInvalidContext.getValue(), "sdk not initialized",
                    "", "", 0, "");
        }
        return adapter;
    }

    public static void setAuthCode(String authCode, NativeLibAdapter.FinderSDKResp resp) {
        if (ready(resp) != null) {
            adapter.setAuthCode(authCode, resp);
        }
    }

    /** Signs in through WeChat; its answer comes back through the WeChat entry. */
    public static void doAuthOnly(NativeLibAdapter.FinderSDKResp resp) {
        onlyAuthResp = resp;
        OpenSdkManager.INSTANCE.sendTdiReq();
    }

    public static void autoAuth(NativeLibAdapter.FinderSDKResp resp) {
        if (ready(resp) != null) {
            adapter.autoAuthWithResp(resp);
        }
    }

    /** Binds through WeChat; the second step of a sign-in-and-bind keeps its own callback. */
    public static void doBindOnly(NativeLibAdapter.FinderSDKResp resp) {
        if (resp != authAndBindResp) {
            onlyBindResp = resp;
        }
        OpenSdkManager.INSTANCE.sendBindReq();
    }

    public static void doAuthAndBind(NativeLibAdapter.FinderSDKResp resp) {
        authAndBindResp = resp;
        OpenSdkManager.INSTANCE.sendTdiReq();
    }

    public static void finderUnBind(NativeLibAdapter.FinderSDKResp resp) {
        if (ready(resp) != null) {
            adapter.finderUnbind(resp);
        }
    }

    public static void checkBindStateCallbackWithResp(NativeLibAdapter.FinderSDKResp resp) {
        if (ready(resp) != null) {
            adapter.checkBindStateCallbackWithResp(resp);
        }
    }

    public static void fetchFeedWithResp(String feedId, NativeLibAdapter.FinderSDKResp resp) {
        if (ready(resp) != null) {
            adapter.fetchFeedWithResp(feedId, resp);
        }
    }

    public static void fetchUserPageWithResp(String openId, String lastBuffer, NativeLibAdapter.FinderSDKResp resp) {
        if (ready(resp) != null) {
            adapter.fetchUserPageWithResp(openId, lastBuffer, resp);
        }
    }

    public static void fetchContactPreviewWithResp(ArrayList<String> openIds, int newsDayCount, int feedCount,
                                                   NativeLibAdapter.FinderSDKResp resp) {
        if (ready(resp) != null) {
            adapter.fetchContactPreviewWithResp(openIds.toArray(new String[0]), newsDayCount, feedCount, resp);
        }
    }

    public static void report(String jsonData) {
        if (adapter != null) {
            adapter.report(jsonData);
        }
    }

    /**
     * Hands WeChat's sign-in buffer to the library. A signed-in answer names the WeChat open id,
     * which the binding then asks WeChat for.
     */
    public static void doAuthUpdateIlinkBuffer(byte[] ilinkBuffer, NativeLibAdapter.FinderSDKResp resp) {
        if (ready(resp) == null) {
            return;
        }
        adapter.authFromVCWithResp(ilinkBuffer, new NativeLibAdapter.FinderSDKResp() {
            @Override
            public void handleResp(int code, String message, String data, String origin, int errCode, String errMsg) {
                if (code == NativeLibAdapter.FinderErrCode.FinderCodeSuccess.getValue()) {
                    try {
                        OpenSdkManager.INSTANCE.setOpenId(new JSONObject(data).optString("openid"));
                    } catch (JSONException e) {
                        // no open id in the answer: the binding goes without one
                    }
                }
                resp.handleResp(code, message, data, origin, errCode, errMsg);
            }

            @Override
            public boolean isSuccess(int code) {
                return code < NativeLibAdapter.FinderErrCode.FinderCodeSuccessLimit.getValue();
            }
        });
    }

    /** The WeChat sign-in scope the bind library asks for. */
    public static String FinderSDKAuthScope() {
        return AUTH_SCOPE;
    }
}
