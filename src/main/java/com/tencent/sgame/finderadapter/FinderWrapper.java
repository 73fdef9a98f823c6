/*
 * Bridges a Unity game to the native Finder binding library and the open SDK. Each public entry
 * point forwards one request to GameBindInterface with a FinderSDKResp callback, and NotifyResp
 * packs the callback results into JSON tagged with a method id for the Unity object
 * BootObj/FinderSys. InitSdk has to run first, because it stores the app id and creates the data
 * and log folders the library is given. Auth, Bind, AuthAndBind and SetAuthCode clear the three
 * response slots on GameBindInterface. HandleResp, fed with open SDK responses, reads those slots
 * to route authorization and bind results back to whichever flow is waiting.
 */
package com.tencent.sgame.finderadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.finderbindsdknativelib.GameBindInterface;
import com.tencent.mm.finderbindsdknativelib.NativeLibAdapter.FinderSDKEvents;
import com.tencent.mm.finderbindsdknativelib.NativeLibAdapter.FinderSDKResp;
import com.tencent.mm.finderbindsdknativelib.OpenSdkManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXChannelBind;
import com.tencent.mm.opensdk.modelbiz.WXChannelOpenProfile;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendTdiAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every caller shares mWxappid and the response slots held on
 * GameBindInterface.
 */
public class FinderWrapper {
    static final  String TAG ="FinderWrapper";
    /**
     * State tag matched against SendTdiAuth and SendAuth responses in HandleResp; a response of
     * either kind that carries any other state falls through, and HandleResp returns false for it.
     */
    static final String FINDER_SDK_ILINK = "_finder_sdk_ilink_auth_";

    private static void Log(String logStr) {
        Log.d(TAG, logStr);
    }

    /**
     * Builds one JSON object with the keys methodId, code, message, data, origin, cgi_code and
     * cgi_msg, and delivers it to OnResp on BootObj/FinderSys, which tells results apart by
     * methodId. For example, FetchContactPreview with empty input sends methodId 10, code -1,
     * message "openid empty" and cgi_code -1. On Android, putting a null string removes that key
     * instead of storing it, and a JSONException is rethrown unchecked.
     */
    private static void NotifyResp(int methodId, int code, String msg, String data, String orign, int errCode, String errMsg) {
        JSONObject object = new JSONObject();
        try {
            object.put("methodId", methodId);
            object.put("code", code);
            object.put("message", msg);
            object.put("data", data);
            object.put("origin", orign);
            object.put("cgi_code", errCode);
            object.put("cgi_msg", errMsg);
            String resultJson = object.toString();
            Log("NotifyResp:" + resultJson);
            UnityPlayer.UnitySendMessage("BootObj/FinderSys", "OnResp", resultJson);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Nulls the three callback slots that HandleResp consults. While all three are null,
     * HandleResp still returns true for matching auth and bind responses but reports them to no
     * one.
     */
    private static void resetResp() {
        GameBindInterface.onlyAuthResp = null;
        GameBindInterface.onlyBindResp = null;
        GameBindInterface.authAndBindResp = null;

    }

    /**
     * App id that OpenWxChannelOpenProfile passes to WXAPIFactory; InitSdk overwrites it, so that
     * call uses the caller's id only after InitSdk has run.
     */
    private static String mWxappid = "YOUR_WX_APP_ID";

    /**
     * Result codes that HandleResp puts in the code field: 10016 when the user cancels
     * authorization, 10017 for any other non-OK authorization error, and 10018 when the open id
     * returned by a bind differs from the local one.
     */
    static final int FinderBindFailedOpenIdNotSame = 10018;
    static final int FinderErrorOpenSDKError = 10017;
    static final int FinderErrorAuthExpiredError = 10020;
    static final int FinderErrorOpenSDKUserCancel=10016;

    /**
     * Sent as methodId so the Unity side can tell which request a result answers; AuthExpired (13)
     * tags results pushed by the SDK's expiry listener rather than a reply to any call.
     */
    static final int FinderSDK_Method_Init =1;
    static final int FinderSDK_Method_Destory=2;
    static final int FinderSDK_Method_Auth=3;
    static final int FinderSDK_Method_AutoAuth=4;
    static final int FinderSDK_Method_Bind=5;
    static final int FinderSDK_Method_AuthAndBind=6;
    static final int FinderSDK_Method_CheckBindStaue=7;
    static final int FinderSDK_Method_FectchFeed=8;
    static final int FinderSDK_Method_FectchUserPage=9;
    static final int FinderSDK_Method_FetchContactPreview=10;
    static final int FinderSDK_Method_Report=11;
    static final int FinderSDK_Method_UnBind =12;
    static final int FinderSDK_Method_AuthExpired=13;
    static final int FinderSDK_Method_SetAuthCode=14;
    //外部调用的初始化接口
    public static void InitSdk( String _wxappid,String finderAppId,String finerUpDomain,int domainType,String customExtraData) {
        // Unity-facing overload that takes the application context of the current activity and
        // always passes debug as true. With no current activity it only logs and returns, so Unity
        // never receives an init result.
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            Log("UnityPlayer.currentActivity is null");
            return;
        }
        boolean debug = true;
        InitSdk(activity.getApplicationContext(),_wxappid, finderAppId, finerUpDomain,domainType, customExtraData,debug);
    }

    /**
     * Stores the app id first, initialises GameBindInterface with the context, then creates
     * FinderSdk/data and FinderSdk/Log under the app's external files directory and hands both
     * paths to doSdkInit. The first listener forwards expiry events as methodId 13 and the second
     * reports the init result as methodId 1. doSdkInit takes finerUpDomain before finderAppId, the
     * reverse of this method's parameter order.
     */
    public static void InitSdk(Context context,String _wxappid,String finderAppId,String finerUpDomain,int domainType,String customExtraData,boolean isDebug) {
        mWxappid = _wxappid;
        GameBindInterface.init(context);
        // 初始化sdk

        File externalFolder = context.getExternalFilesDir("FinderSdk");
        // Both subfolders hang off this path, e.g. <external files>/FinderSdk/data and <external
        // files>/FinderSdk/Log.
        String path = externalFolder.getAbsolutePath();
        String dataFolder = path + File.separator + "data";
        String logFolder = path + File.separator + "Log";

        File filesData = new File(dataFolder);
        File filesLog = new File(logFolder);
        // mkdirs also creates any missing parent folders; its boolean result is ignored.
        if (!filesData.exists()) {
            filesData.mkdirs();
        }
        if (!filesLog.exists()) {
            filesLog.mkdirs();
        }

        GameBindInterface.doSdkInit(context.getApplicationContext(), _wxappid, finerUpDomain, finderAppId,  dataFolder, logFolder, domainType,customExtraData,isDebug,new FinderSDKEvents(){
            @Override
            public void handleAuthExpired(int code, String msg , String data, String orign, int errCode, String errMsg) {
                Log("InitSdk handleAuthExpired code:" + code + " msg : " + msg+ "data:"+data +",origin,"+orign+",errCode:"+errCode+",errMsg:"+errMsg);
                NotifyResp(FinderSDK_Method_AuthExpired, code, msg,data,orign,errCode,errMsg);
            }
        }, new FinderSDKResp() {
            @Override
            public void handleResp(int code, String msg , String data, String orign, int errCode, String errMsg) {
                Log("InitSdk handleResp code:" + code + " msg : " + msg+ "data:"+data +",origin,"+orign+",errCode:"+errCode+",errMsg:"+errMsg);
                NotifyResp(FinderSDK_Method_Init, code, msg,data,orign,errCode,errMsg);
            }

            @Override
            public boolean isSuccess(int code) {
                // Every listener in this class answers false here for any code.
                return false;
            }
        });

    }

    /**
     * Releases the native library and clears the callback slots; nothing is sent to Unity.
     */
    public static void DestorySdk() {
        GameBindInterface.release();
        resetResp();
    }

    /**
     * Clears the slots before passing the code on; the result comes back as methodId 14.
     */
    public static void SetAuthCode(String authCode){
        resetResp();
        GameBindInterface.setAuthCode(authCode, new FinderSDKResp() {
            @Override
            public void handleResp(int code, String msg, String data, String orign, int errCode, String errMsg) {
                Log("SetAuthCode handleResp code:" + code + " msg : " + msg + "data:" + data + ",origin," + orign + ",errCode:" + errCode + ",errMsg:" + errMsg);
                NotifyResp(FinderSDK_Method_SetAuthCode, code, msg, data, orign, errCode, errMsg);
            }

            @Override
            public boolean isSuccess(int code) {
                return false;
            }
        });
    }
    //单独授权
    public static void Auth(){
        // Clearing first leaves no callback from an earlier Auth, Bind or AuthAndBind for
        // HandleResp to call.
        resetResp();
        GameBindInterface.doAuthOnly(new FinderSDKResp() {
            @Override
            public void handleResp(int code, String msg , String data, String orign, int errCode, String errMsg) {
                Log("doAuthOnly code:" + code + " msg : " + msg+ "data:"+data +",origin,"+orign+",errCode:"+errCode+",errMsg:"+errMsg);
                NotifyResp(FinderSDK_Method_Auth, code, msg,data,orign,errCode,errMsg);
                // HandleResp checks onlyAuthResp before authAndBindResp, so a leftover auth slot
                // would take priority over a later combined flow; clearing it after the report
                // ends this flow.
                GameBindInterface.onlyAuthResp = null;

            }

            @Override
            public boolean isSuccess(int code) {
                return false;
            }
        });
    }

    //自动授权
    public static void AutoAuth(){
        // Unlike Auth, this does not clear the slots, so a flow that is still waiting keeps its
        // callback; the result is sent as methodId 4.
        GameBindInterface.autoAuth(new FinderSDKResp() {
            @Override
            public void handleResp(int code, String msg , String data, String orign, int errCode, String errMsg) {
                Log("autoAuth code:" + code + " msg : " + msg+ "data:"+data +",origin,"+orign+",errCode:"+errCode+",errMsg:"+errMsg);
                NotifyResp(FinderSDK_Method_AutoAuth, code, msg,data,orign,errCode,errMsg);
            }

            @Override
            public boolean isSuccess(int code) {
                return false;
            }
        });
    }

    //单独绑定
    public static void Bind(){
        // Same reset as Auth, so HandleResp only finds callbacks set after this point.
        resetResp();
        GameBindInterface.doBindOnly(new FinderSDKResp() {
            @Override
            public void handleResp(int code, String msg , String data, String orign, int errCode, String errMsg) {
                Log("doBindOnly code:" + code + " msg : " + msg+ "data:"+data +",origin,"+orign+",errCode:"+errCode+",errMsg:"+errMsg);
                NotifyResp(FinderSDK_Method_Bind, code, msg,data,orign,errCode,errMsg);
                // HandleResp gives bind results to authAndBindResp first and uses onlyBindResp
                // only when no combined flow is set; clearing it keeps a later WXChannelBind
                // response from reaching this finished flow.
                GameBindInterface.onlyBindResp=null;
            }

            @Override
            public boolean isSuccess(int code) {
                return false;
            }
        });
    }
    public static void UnBind(){
        // Leaves the slots untouched; the result is sent as methodId 12.
        GameBindInterface.finderUnBind(new FinderSDKResp() {
            @Override
            public void handleResp(int code, String msg , String data, String orign, int errCode, String errMsg) {
                Log("finderUnBind code:" + code + " msg : " + msg+ "data:"+data +",origin,"+orign+",errCode:"+errCode+",errMsg:"+errMsg);
                NotifyResp(FinderSDK_Method_UnBind, code, msg,data,orign,errCode,errMsg);
            }

            @Override
            public boolean isSuccess(int code) {
                return false;
            }
        });
    }
    //授权+绑定
    public static void AuthAndBind(){
        // Reset before the combined flow, whose callback HandleResp later reads back from
        // authAndBindResp.
        resetResp();
        GameBindInterface.doAuthAndBind(new FinderSDKResp() {
            @Override
            public void handleResp(int code, String msg , String data, String orign, int errCode, String errMsg) {
                Log("doAuthAndBind code:" + code + " msg : " + msg+ "data:"+data +",origin,"+orign+",errCode:"+errCode+",errMsg:"+errMsg);
                NotifyResp(FinderSDK_Method_AuthAndBind, code, msg,data,orign,errCode,errMsg);
                // The TDI branch of HandleResp calls doBindOnly with whatever authAndBindResp
                // holds at that moment, so the slot must stay set until this final report.
                GameBindInterface.authAndBindResp=null;
            }

            @Override
            public boolean isSuccess(int code) {
                return false;
            }
        });
    }

    //查询绑定状态
    public static void CheckBindStatue(){
        // Reports as methodId 7 and does not reset the slots, so any auth or bind flow in progress
        // keeps its callback.
        GameBindInterface.checkBindStateCallbackWithResp(new FinderSDKResp() {
            @Override
            public void handleResp(int code, String msg , String data, String orign, int errCode, String errMsg) {
                Log("checkBindStateCallbackWithResp code:" + code + " msg : " + msg+ "data:"+data +",origin,"+orign+",errCode:"+errCode+",errMsg:"+errMsg);
                NotifyResp(FinderSDK_Method_CheckBindStaue, code, msg,data,orign,errCode,errMsg);

            }

            @Override
            public boolean isSuccess(int code) {
                return false;
            }
        });
    }

    //拉取视频列表
    public static void FetchFeed(String strParam){
        // strParam reaches the library unchanged; the result is tagged 8.
        GameBindInterface.fetchFeedWithResp(strParam, new FinderSDKResp() {
            @Override
            public void handleResp(int code, String msg , String data, String orign, int errCode, String errMsg) {
                Log("FetchFeed code:" + code + " msg : " + msg + "data:" + data + ",origin," + orign + ",errCode:" + errCode + ",errMsg:" + errMsg);
                NotifyResp(FinderSDK_Method_FectchFeed, code, msg, data, orign, errCode, errMsg);
            }

            @Override
            public boolean isSuccess(int code) {
                return false;
            }
        });
    }

    //拉取用户视频列表
    public static void FetchUserPage(String openId,String fetchparam){
        // Both strings reach the library unchanged; the result is tagged 9.
        GameBindInterface.fetchUserPageWithResp(openId,fetchparam, new FinderSDKResp() {
            @Override
            public void handleResp(int code, String msg , String data, String orign, int errCode, String errMsg) {
                Log("FetchUserPage code:" + code + " msg : " + msg+ "data:"+data +",origin,"+orign+",errCode:"+errCode+",errMsg:"+errMsg);
                NotifyResp(FinderSDK_Method_FectchUserPage, code, msg,data,orign,errCode,errMsg);
            }

            @Override
            public boolean isSuccess(int code) {
                return false;
            }
        });
    }

    //拉取多个用户视频预览
    public static void FetchContactPreview(String openIds,int size, int needLiveBroadcast){
        // A null or empty list is answered at once with code -1 and cgi_code -1, and the library
        // is not called.
        if(TextUtils.isEmpty(openIds)){
            Log("openid is empty");
            NotifyResp(FinderSDK_Method_FetchContactPreview, -1, "openid empty","","",-1,"");
            return;
        }
        // Splits on commas without trimming: "a, b," gives ["a", " b"], because split drops
        // trailing empty strings but keeps the leading space.
        ArrayList<String> strArray = new ArrayList<>(Arrays.asList(openIds.split(",")));
        GameBindInterface.fetchContactPreviewWithResp(strArray,size,needLiveBroadcast, new FinderSDKResp() {
            @Override
            public void handleResp(int code, String msg , String data, String orign, int errCode, String errMsg) {
                Log("FetchUserPage code:" + code + " msg : " + msg+ "data:"+data +",origin,"+orign+",errCode:"+errCode+",errMsg:"+errMsg);
                NotifyResp(FinderSDK_Method_FetchContactPreview, code, msg,data,orign,errCode,errMsg);
            }

            @Override
            public boolean isSuccess(int code) {
                return false;
            }
        });
    }

    //上报点击
    public static void ReportEvent(String reportStr){
        // An empty report is rejected with code -1 under methodId 11. A non-empty one goes to
        // report without a callback, so success sends nothing to Unity.
        if(TextUtils.isEmpty(reportStr)){
            Log("ReportEvent data is empty");
            NotifyResp(FinderSDK_Method_Report, -1, "data empty","","",-1,"");
            return;
        }
        GameBindInterface.report(reportStr);
    }


    //versionSupport
    public static boolean isSupport(){
        // API level 21 and above count as supported; anything lower returns false.
        if (Build.VERSION.SDK_INT>=21){
            return true;
        }
        return false;
    }

    public static void OpenWxApp(){
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity != null) {
                // The launch intent for that package is started from the current activity; any
                // Throwable, including one from a missing launch intent, is caught and logged, so
                // nothing propagates to Unity.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                activity.startActivity(intent);
            }
        }catch (Throwable e) {
            Log("OpenWxApp fail");
            e.printStackTrace();
        }
    }

    /**
     * Sends an open-profile request for userName under mWxappid; the outcome is only logged and
     * never reported to Unity.
     */
    public static void OpenWxChannelOpenProfile(String userName) {
        try {
            WXChannelOpenProfile.Req req = new WXChannelOpenProfile.Req();
            req.userName = userName;
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) {
                Log("OpenWxChannelOpenProfile but UnityPlayer.currentActivity is null");
                return;
            }
            // A new API object is created on every call with signature checking off; the boolean
            // from sendReq only chooses which log line is written.
            if (WXAPIFactory.createWXAPI(activity.getApplicationContext(), mWxappid, false).sendReq(req)){
                Log("OpenWxChannelOpenProfile success ");
            }
            else {
                Log("OpenWxChannelOpenProfile fail");
            }
        }catch (Throwable e) {
            Log("OpenWxChannelOpenProfile fail");
            e.printStackTrace();
        }
    }

    /**
     * Entry point for responses coming back from the open SDK. It returns true when a response
     * belongs to the Finder flows: SendTdiAuth or SendAuth with the matching state, and every
     * WXChannelBind. WXOpenBusinessView relaunches the game's main activity yet returns false, as
     * do all other types.
     */
    public static boolean HandleResp(BaseResp resp){
        Log("HandleResp type:"+resp.getType()+",errCode"+resp.errCode+",erroMsg:"+resp.errStr+",baseResp:"+resp);
        if(resp instanceof SendTdiAuth.Resp) {
            SendTdiAuth.Resp tdiAuthResp = (SendTdiAuth.Resp) resp;
            Log("HandleResp SendTdiAuth resp state :"+tdiAuthResp.state);
            // With the state matched, the TDI buffer goes to doAuthUpdateIlinkBuffer. A lone Auth
            // flow gets its result directly. For AuthAndBind, a temporary callback logs the auth
            // result and then starts doBindOnly with the combined callback, so the bind starts
            // whatever code the auth step returned.
            if (tdiAuthResp != null && FINDER_SDK_ILINK.equals(tdiAuthResp.state)) {
                //调用原生接口更新密钥
                if(GameBindInterface.onlyAuthResp!=null){
                    GameBindInterface.doAuthUpdateIlinkBuffer(tdiAuthResp.tdiAuthBuffer, GameBindInterface.onlyAuthResp);
                }
                else if(GameBindInterface.authAndBindResp!=null){
                    FinderSDKResp  rsp = new FinderSDKResp() {
                        @Override
                        public void handleResp(int code, String msg, String data, String orign, int errCode, String errMsg) {
                            Log("authAndBindResp code:" + code + " msg : " + msg + "data:" + data + ",origin," + orign + ",errCode:" + errCode + ",errMsg:" + errMsg);
                            GameBindInterface.doBindOnly(GameBindInterface.authAndBindResp);
                        }

                        @Override
                        public boolean isSuccess(int code) {
                            return false;
                        }
                    };
                    GameBindInterface.doAuthUpdateIlinkBuffer(tdiAuthResp.tdiAuthBuffer,rsp);
                }
                return true;
            }
        }else if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            Log("HandleResp SendAuth resp state :"+authResp.state);
            // Maps errCode as follows: ERR_OK becomes 0 with "succ", ERR_USER_CANCEL becomes
            // 10016, and any other value becomes 10017, while cgi_code carries the raw errCode.
            // Unlike the TDI path, a combined flow gets this result directly and no bind starts
            // here.
            if(authResp!=null && FINDER_SDK_ILINK.equals(authResp.state))
            {
                String resultMsg = "succ";
                int resultCode =  0;
                if(authResp.errCode==BaseResp.ErrCode.ERR_OK) {
                    resultMsg = "succ";
                    resultCode = 0;
                }else if (authResp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL){
                    resultMsg = "user cancel";
                    resultCode = FinderErrorOpenSDKUserCancel;
                }else {
                    resultMsg = "user refuse or sdkerror";
                    resultCode = FinderErrorOpenSDKError;
                }

                // When both slots are set, the lone auth flow wins.
                if(GameBindInterface.onlyAuthResp!=null){
                    GameBindInterface.onlyAuthResp.handleResp(resultCode,resultMsg,"","",authResp.errCode,authResp.errStr);
                }
                else  if(GameBindInterface.authAndBindResp!=null){
                    GameBindInterface.authAndBindResp.handleResp(resultCode,resultMsg,"","",authResp.errCode,authResp.errStr);
                }
                return true;
            }
        }else if(resp instanceof WXChannelBind.Resp) {
            WXChannelBind.Resp bindResp = (WXChannelBind.Resp) resp;
            {
                try {
                    // A null extMsg is replaced by an empty string, which does not parse as JSON
                    // and therefore lands in the catch.
                    JSONObject object = new JSONObject(bindResp.extMsg == null ? "" : bindResp.extMsg);
                    // optString yields an empty string when the key is absent, which the check
                    // below treats as a match.
                    String openId = object.optString("WXOpenid");
                    String localOpenid =  OpenSdkManager.INSTANCE.getOpenId();
                    Log("WXChannelBind wxOpenid:"+openId+",OpenSdkManager openid:"+localOpenid+",resp.extMsg = "+ bindResp.extMsg);


                    String resultMsg = "bindSucc";
                    if(bindResp.errCode!=BaseResp.ErrCode.ERR_OK)
                        resultMsg = "bindFail";

                    // A mismatch is reported only when WXOpenid is present and differs from the
                    // locally stored open id. For example, extMsg {"WXOpenid":"x"} with a local id
                    // of "y" sends 10018 even when errCode is ERR_OK.
                    if (!TextUtils.isEmpty(openId)&&!openId.equals(localOpenid)){
                        // Bind results go to the combined flow first, the opposite of the auth
                        // ordering, where the lone flow wins.
                        if(GameBindInterface.authAndBindResp!=null){
                            GameBindInterface.authAndBindResp.handleResp(FinderBindFailedOpenIdNotSame,"bindFail, openid not match","","",bindResp.errCode,bindResp.errStr);
                        }
                        else if (GameBindInterface.onlyBindResp!=null){
                            GameBindInterface.onlyBindResp.handleResp(FinderBindFailedOpenIdNotSame,"bindFail, openid not match","","",bindResp.errCode,bindResp.errStr);
                        }
                    }else
                    {
                        if(GameBindInterface.authAndBindResp!=null){
                            // The bind result code is bindResp.errCode itself, so 0 means success
                            // because ERR_OK is 0. If extMsg fails to parse as JSON, the catch
                            // below reports the result the same way, and the method returns true.
                            GameBindInterface.authAndBindResp.handleResp(bindResp.errCode,resultMsg,"","",bindResp.errCode,bindResp.errStr);
                        }
                        else if (GameBindInterface.onlyBindResp!=null){
                            GameBindInterface.onlyBindResp.handleResp(bindResp.errCode,resultMsg,"","",bindResp.errCode,bindResp.errStr);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // Same routing as the matching branch, but without any open id comparison.
                    String resultMsg = bindResp.errCode==BaseResp.ErrCode.ERR_OK ? "bindSucc" : "bindFail";
                    if(GameBindInterface.authAndBindResp!=null){
                        GameBindInterface.authAndBindResp.handleResp(bindResp.errCode,resultMsg,"","",bindResp.errCode,bindResp.errStr);
                    }
                    else if (GameBindInterface.onlyBindResp!=null){
                        GameBindInterface.onlyBindResp.handleResp(bindResp.errCode,resultMsg,"","",bindResp.errCode,bindResp.errStr);
                    }
                }
            }
            // Bind responses are claimed even when neither slot is set and nothing is reported.
            return true;
        }else if(resp instanceof WXOpenBusinessView.Resp){
            try {
                // extMsg and businessType are only logged; any exception from the cast or the
                // relaunch is caught and printed.
                WXOpenBusinessView.Resp businessViewResp = (WXOpenBusinessView.Resp) resp;
                Log("WXOpenBusinessView resp.extMsg = "+ businessViewResp.extMsg+",businessType = " +businessViewResp.businessType);

                gotoMainActivity();
            }catch (Exception e){
                e.printStackTrace();
            }

            return false;
        }else {
            Log("HandleResp else type:"+resp.getType()+",errCode"+resp.errCode+",baseResp:"+resp);
        }

        return false;

    }

    /**
     * Restarts this app's own launch activity, carrying over the current activity's extras.
     * NEW_TASK is required because startActivity is called on the application context rather than
     * on an activity. A null current activity throws inside the try and is only printed.
     */
    private static void gotoMainActivity() {
        try {
            Activity currentActivity = UnityPlayer.currentActivity;
            Context context = currentActivity.getApplicationContext();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                if (currentActivity.getIntent() != null) {
                    // putExtras copies the extras of the intent that started the current activity
                    // onto the launch intent.
                    launchIntent.putExtras(currentActivity.getIntent());
                }
                context.startActivity(launchIntent);
            } else {
                android.util.Log.d("WXEntryActivity", "gotoMainActivity Can not find launch intent.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
