/*
 * Bridges the Unity game scripts and the Douyin broadcast SDK. Unity calls these static methods to
 * initialize the SDK, check or request authorization, open the start-live dialog and end a room.
 * Results go back through UnityPlayer.UnitySendMessage to the object "BootObj/DouYinLiveSys".
 * Methods that need the SDK first check isInit; if it is false they call initSDK with a callback
 * that resumes the request after onInitializeSuccess. Some flows are round trips: the SDK asks for
 * a token or a start check, the request is forwarded to Unity, and Unity answers through
 * updateTicketAndDyOpenid or receiveCheckCapacityResult using the static state kept here.
 */
package com.tencent.tmgp.Common.sdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.android.openlive.broadcast.DouyinBroadcastApi;
import com.bytedance.android.openlive.broadcast.api.AccountAuthCallback;
import com.bytedance.android.openlive.broadcast.api.BroadcastInitConfig;
import com.bytedance.android.openlive.broadcast.api.IAccountInfoCallback;
import com.bytedance.android.openlive.broadcast.api.IAuthInfoDelegate;
import com.bytedance.android.openlive.broadcast.api.IBroadcastDialogCallback;
import com.bytedance.android.openlive.broadcast.api.IBroadcastIntercept;
import com.bytedance.android.openlive.broadcast.api.InitBroadcastListener;
import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.api.model.BroadcastPrivacyConfig;
import com.bytedance.android.openlive.broadcast.api.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.Token;
import com.tencent.tmgp.sgame.SGameActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DouYinLiveAbility {

    public static final String TAG = "DouYinLiveAbility";
    private static String DLCPath;
    /**
     * Only the init listener writes this: true in onInitializeSuccess and false in
     * onInitializeFail. Until success arrives, every entry method starts another initSDK.
     */
    private static boolean isInit = false;
    /**
     * The ticket and openId supplied by the game through updateTicketAndDyOpenid. The auth
     * delegate answers the SDK at once only when both are non-empty.
     */
    private static String m_CurrentDyopenId;
    private static String m_currentTicket;
    /**
     * Callbacks the SDK handed to the auth delegate, kept so a later updateTicketAndDyOpenid can
     * answer them. Each new request overwrites them, and nothing here clears them.
     */
    private static IAuthInfoDelegate.IAuthCallback staticAuthInfoCallBack;
    private static IAuthInfoDelegate.IAuthCallback staticUpdateAuthInfoCallBack;

    /**
     * When the in-memory ID is null or empty, falls back to the copy persisted under
     * "DouYin_LiveRoomID" and caches it in the field. This assumes the current activity is an
     * SGameActivity.
     */
    public static String getLiveRoomID() {
        if (liveRoomID == null || TextUtils.isEmpty(liveRoomID) || liveRoomID.isEmpty()) {
            liveRoomID = ((SGameActivity)UnityPlayer.currentActivity).GetVideoPreferencesString("DouYin_LiveRoomID");;
        }
        return liveRoomID;
    }

    /**
     * Writes both the field and the persisted copy. onCreateResult in ShowLiveView assigns the
     * field directly, so an ID set that way is not persisted.
     */
    public static void setLiveRoomID(String liveRoomID) {
        DouYinLiveAbility.liveRoomID = liveRoomID;
        ((SGameActivity)UnityPlayer.currentActivity).SetVideoPreferencesString("DouYin_LiveRoomID", liveRoomID);
    }

    /**
     * Room of the current broadcast; closeDouYinLiveRoom ends a room only while this is non-empty.
     */
    private static String liveRoomID;
    /**
     * Builds the broadcast config, registers the start intercept and the auth delegate, then
     * starts initialization. The outcome arrives later through the listener, which sets isInit and
     * notifies callback. version is persisted only on success, and dlcPath becomes the plugin path
     * only when non-empty.
     */
    public static void initSDK(String version,String dlcPath, final InitSdkCallback callback){
        final SGameActivity activity = (SGameActivity) UnityPlayer.currentActivity;
        Log.e(TAG,"initSDK-------DouYinDLC---enter");
        // The app identity values are fixed here and do not depend on the version argument.
        BroadcastInitConfig.Builder builder = new BroadcastInitConfig.Builder(activity.getApplication(),
                "649043",
                "王者荣耀",
                "9.4.1",
                941L);
        // Extra init options passed to the SDK as plain strings through addInitExtra; every value
        // set here is "0".
        Map<String,String> map = new HashMap<>();
        map.put("allow_apm_init","0");
        map.put("allow_npth_init","0");
        map.put("allow_vlog_init","0");

        map.put("can_use_oaid","0");
        map.put("can_use_android_id","0");
        map.put("use_cronet","0");
        builder.addInitExtra(map);


        BroadcastPrivacyConfig.Builder privacyBuilder = new BroadcastPrivacyConfig.Builder();
        privacyBuilder.isCanUseImei(false);//禁止IMEI获取
        privacyBuilder.isCanUseMac(false); // 禁止mac地址获取
        builder.privacyConfig(privacyBuilder.build());

        // 添加DLC能力(可选)
        // no.1 关闭自解压
        builder.autoFetchPlugin(false);
        // no.2 传入DLC路径
        if(!dlcPath.isEmpty() && !TextUtils.isEmpty(dlcPath)){
            // With an empty dlcPath no plugin path is configured, and automatic fetching is
            // already switched off above.
            Log.e(TAG,"initSDK-------DouYinDLC---enter2");
            builder.pluginPath(dlcPath);
        }
        builder.setInitBroadcastListener(new InitBroadcastListener() {
            @Override
            public void onInitializeSuccess() {
                Log.e(TAG,"onInitializeSuccess");
                // Only this assignment marks the SDK ready for the other entry methods.
                isInit = true;
                //保存DLC版本
                activity.SetVideoPreferencesString("DouYinDLCVersion",version);
                if(callback != null){
                    callback.initSuccess();
                }
            }

            @Override
            public void onInitializeFail(String errMsg) {
                isInit =false;
                Log.e(TAG,"onInitializeFail"+errMsg);
                if(errMsg.contains("broadcast plugin:")){
                    Log.e(TAG,"initSDK-------DouYinDLC---error:"+errMsg);
                }
                if(callback != null){
                    callback.initFailed();
                }
            }
        });

        // When the user taps start, the SDK waits on interceptResult. It is stored, and Unity is
        // asked through onUserClickStartLive to run its check; Unity answers via
        // receiveCheckCapacityResult.
        builder.broadcastIntercept(new IBroadcastIntercept() {
            @Override
            public void onStartBroadcast(IInterceptResult interceptResult) {
                Log.e(TAG,"onStartBroadcast");
                staticInterceptResult = interceptResult;
                UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onUserClickStartLive","");
            }
        });

        builder.authInfoDelegate(new IAuthInfoDelegate() {
            @Override
            public void getAuthInfo(IAuthCallback callback) {
                // The callback is kept even when no token exists yet, so updateTicketAndDyOpenid
                // can answer it once the game supplies one.
                staticAuthInfoCallBack = callback;
                if(!TextUtils.isEmpty(m_CurrentDyopenId) && !TextUtils.isEmpty(m_currentTicket)){
                    Token token = new Token();
                    token.accessToken = m_currentTicket;
                    token.openId = m_CurrentDyopenId;
                    callback.onSuccess(token);
                }

            }

            @Override
            public void updateAuthInfo(IAuthCallback authCallback) {
                // A token refresh is requested: Unity runs QueryAuthLogic and replies through
                // updateTicketAndDyOpenid, which answers this stored callback.
                staticUpdateAuthInfoCallBack = authCallback;
                UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","QueryAuthLogic","");
            }
        });

        DouyinBroadcastApi.init(builder.build());
    }

    /**
     * Pending answer for the latest start intercept. onStartBroadcast sets it and each new
     * intercept replaces it; it is not cleared after use.
     */
    private static IBroadcastIntercept.IInterceptResult  staticInterceptResult;

    /**
     * Unity's answer to onUserClickStartLive, delivered to the SDK on the UI thread. Nothing
     * happens if no intercept has been recorded.
     */
    public static void receiveCheckCapacityResult(boolean isCanStart,String tips){
        if(staticInterceptResult != null){
            // 可以开播时不传提示
            String finalTips = isCanStart ? null : tips;
            Log.e(TAG,"onInterceptResult"+"------isCanStart:"+isCanStart+"----tips:"+finalTips);
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    staticInterceptResult.onInterceptResult(isCanStart, finalTips);
                }
            });
        }
    }

    /**
     * Reports the authorization state to Unity. Before init it starts initSDK and calls itself
     * again on success; a failed init reports nothing.
     */
    public static void getAuthInfo(String version,String dlcPath){
        if(!isInit){
            initSDK(version,dlcPath,new InitSdkCallback() {
                @Override
                public void initSuccess() {
                    getAuthInfo(version,dlcPath);
                }

                @Override
                public void initFailed() {
                }
            });
            return;
        }
        String needNewVersionAuth = ((SGameActivity)UnityPlayer.currentActivity).GetVideoPreferencesString("isNeedNewVersionAuth");
        // Matches only when the preference holds exactly "false", which loginAuth writes after a
        // successful login. A null or any other value forces an unauthorized report even if the
        // SDK is authorized.
        boolean isMatchAuthVersion = needNewVersionAuth != null && needNewVersionAuth.equals("false") ?  true : false ;
        boolean isLoginAuthed = DouyinBroadcastApi.isAuthorized();
        sendAuthInfoResult(isLoginAuthed && isMatchAuthVersion);
    }
    /**
     * Sends onRespDouYinLiveAuthInfo JSON to Unity. When authorized, account info is fetched
     * first, so the message is sent asynchronously with nickName and avatarThumb. A null response
     * or a non-zero statusCode becomes isAuthorized false. Otherwise {"isAuthorized":false} is
     * sent at once.
     */
    private static void sendAuthInfoResult(boolean isAuthed){
        if(isAuthed){
            DouyinBroadcastApi.fetchAccountInfo(new IAccountInfoCallback() {
                @Override
                public void onResult(AccountInfoResp accountInfoResp) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        if(accountInfoResp != null && accountInfoResp.statusCode == 0) {
                            jsonObject.put("isAuthorized",true);
                            jsonObject.put("nickName",accountInfoResp.nickName);
                            jsonObject.put("avatarThumb",accountInfoResp.avatarThumb);
                        }else{
                            jsonObject.put("isAuthorized",false);
                        }
                        UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onRespDouYinLiveAuthInfo",jsonObject.toString());
                    } catch (JSONException e) {
                        Log.e(TAG,"sendAuthInfoResult-----catch:"+e.getMessage());
                        throw new RuntimeException(e);
                    }
                }
            });
        }else{
            //登陆授权结束后传回给客户端
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("isAuthorized",false);
            } catch (JSONException e) {
                Log.e(TAG,"sendAuthInfoResult-----catch:"+e.getMessage());
                throw new RuntimeException(e);
            }
            String jsonData = jsonObject.toString();
            Log.e(TAG,"sendAuthInfoResult-----jsonData："+jsonData);
            UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onRespDouYinLiveAuthInfo",jsonData);
        }
    }
    /**
     * Turns a flat JSON object into a string map for the start dialog, e.g. {"a":"1"} gives a=1.
     * Malformed JSON gives an empty map. Each value is cast to String, so a non-string value
     * throws ClassCastException, which ShowLiveView's catch absorbs.
     */
    public static Map<String, String> jsonToMap(String content) {
        Map<String, String> result = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(content);
            Iterator<String> iterator = json.keys();
            String key = null;
            String value = null;
            while (iterator.hasNext()) {
                key = iterator.next();
                value = (String) json.get(key);
                result.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Opens the SDK start-live dialog with parameters from jsonString and relays each dialog event
     * to Unity. An exception while opening is logged and swallowed. showLiveSettingView posts this
     * to the UI thread.
     */
    private static void ShowLiveView(String jsonString){
        try{
            DouyinBroadcastApi.startGameBroadcastWithDialog(UnityPlayer.currentActivity, jsonToMap(jsonString), new IBroadcastDialogCallback() {
                @Override
                public boolean canAttach(Activity activity) {
                    return true;
                }

                @Override
                public void onCreateResult(StartLiveResp startLiveResp) {
                    if(startLiveResp.statusCode != 0){
                        Log.e(TAG,"onCreateResult--error");
                    }else{
                        // The room ID is recorded before the URL check, so an empty push URL still
                        // leaves liveRoomID set while Unity gets no push message.
                        String pushUrlString = startLiveResp.rtmpPushUrl;
                        liveRoomID = startLiveResp.openRoomId; //记录抖音直播间ID
                        if(TextUtils.isEmpty(pushUrlString)){
                            Log.e(TAG,"pushUrlString--null");
                            return;
                        }
                        Log.e(TAG,"onCreateResult---pushUrlString--"+pushUrlString);

                        UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onLiveStartPushStream",pushUrlString);
                    }
                }

                @Override
                public void onContinueResult(ResumeLiveResp resumeLiveResp) {
                    if(resumeLiveResp.statusCode != 0){
                        Log.e(TAG,"onContinueResult--error");
                    }else{
                        // A resumed broadcast does not update liveRoomID; the ID from the earlier
                        // create stays in use.
                        String pushUrlString = resumeLiveResp.pushUrl;
                        if(TextUtils.isEmpty(pushUrlString)){
                            Log.e(TAG,"pushUrlString--null");
                            return;
                        }
                        Log.e(TAG,"onContinueResult---pushUrlString--"+pushUrlString);

                        UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onLiveStartPushStream",pushUrlString);
                    }
                }

                @Override
                public void onCancel() {
                    UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onLiveCancel","");
                    Log.e(TAG,"user---onCancel");
                }

                @Override
                public void onError(int errorCode, String message) {
                    // For this one code, login restarts without an auth report back. The error
                    // still reaches Unity as code and message joined by "_", e.g. 12 and "x" give
                    // "12_x".
                    if (errorCode == 4019002) {
                        loginAuth(false);
                    }
                    UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onLiveError",String.valueOf(errorCode)+"_"+message);
                    Log.e(TAG,"onError"+String.valueOf(errorCode)+"_"+message);
                }

                @Override
                public void onEvent(int event) {
                    // Every event value is treated as a close, sending the same message as
                    // onClose.
                    Log.e(TAG,"onEvent--close");
                    UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onLiveClose","");
                }

                @Override
                public void onClose() {
                    Log.e(TAG,"onClose--close");
                    UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onLiveClose","");
                    //直播结束
                }

                @Override
                public void onMoreClick() { //设置被点击
                    Log.e(TAG,"onMoreClick");
                    //主播的设置被点击
                    UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onUserClickMore","");
                }
            });
        }catch (Exception ee){
            Log.e(TAG,"ShowLiveView-----catch:"+ee.getMessage());
        }
    }

    /**
     * Ends the room synchronously through turnOffBroadcast, using the in-memory field rather than
     * getLiveRoomID. Unity receives onLiveClose only on statusCode 0. The field is not cleared
     * afterwards.
     */
    public static void closeDouYinLiveRoom(){
        Log.e(TAG,"enter"+"------closeDouYinLiveRoom"+"----liveRoomID:"+liveRoomID);
        if(!TextUtils.isEmpty(liveRoomID) && !liveRoomID.isEmpty()){
            //正常退出直播间
            EndLiveResp endLiveResp = DouyinBroadcastApi.turnOffBroadcast(liveRoomID);
            if(endLiveResp == null){
                Log.e(TAG,"closeDouYinLiveRoom"+"---error----EndLiveRespIsNull");
                return;
            }
            // 正常下播
            if(endLiveResp.statusCode == 0){
                Log.e(TAG,"closeDouYinLiveRoom"+"---success");
                UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onLiveClose","");
            }else if(endLiveResp.prompts != null){
                //其他情况
                Log.e(TAG,"closeDouYinLiveRoom"+"---failed--errorCode:"+String.valueOf(endLiveResp.statusCode)+"-----errorMsg:"+endLiveResp.prompts);
            }
        }
        Log.e(TAG,"exit"+"------closeDouYinLiveRoom");
    }

    /**
     * Starts the SDK login. Success writes isNeedNewVersionAuth as "false", so getAuthInfo then
     * accepts the SDK's authorized state. Failure forwards the message as OnLiveAuthCallBack. The
     * flag decides whether Unity also receives onRespDouYinLiveAuthInfo.
     */
    public static void loginAuth(boolean isNeedSendAuthInfo){
        DouyinBroadcastApi.login(UnityPlayer.currentActivity,false, false,true, new AccountAuthCallback() {
            @Override
            public void onSuccess() {
                //至此授权成功
                Log.e(TAG,"login--onSuccess");
                if(isNeedSendAuthInfo){
                    sendAuthInfoResult(true);
                }
                ((SGameActivity)(UnityPlayer.currentActivity)).SetVideoPreferencesString("isNeedNewVersionAuth","false");
            }

            @Override
            public void onFailed(int code, String message) {
                Log.e(TAG,"login--onFailed"+message);
                if(isNeedSendAuthInfo){
                    sendAuthInfoResult(false);
                }
                UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","OnLiveAuthCallBack",message);
            }
        });
    }

    /**
     * Tells Unity the state is "living", then opens the dialog only if the SDK is already
     * authorized; otherwise only the state message goes out. Before init the same steps run after
     * initSDK succeeds, and nothing runs if it fails.
     */
    public static void showLiveSettingView(String version, String dlcPath,String jsonString){
        Log.e(TAG,"showLiveSettingView-----version:"+version+"dlcpath:"+dlcPath);
        if(!isInit){
            initSDK(version,dlcPath,new InitSdkCallback() {
                @Override
                public void initSuccess() {
                    UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","sendPandoraSGameLiveLivingState","living");
                    if(!DouyinBroadcastApi.isAuthorized()) {
                        Log.e(TAG, "LoginAndShowView" + "---NoAuth");
                        return;
                    }

                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG,"LoginAndShowView"+"---Auth");
                            ShowLiveView(jsonString);
                        }
                    });
                }
                @Override
                public void initFailed() {
                }
            });
        }else{
            UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","sendPandoraSGameLiveLivingState","living");
            if(!DouyinBroadcastApi.isAuthorized()) {
                Log.e(TAG, "LoginAndShowView" + "---NoAuth");
                return;
            }

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG,"LoginAndShowView"+"---Auth");
                    ShowLiveView(jsonString);
                }
            });
        }

    }
    private static void LoginAndShowView(){
    }

    /**
     * Unity's reply carrying the game's ticket and openId. They are stored for later delegate
     * requests, any pending auth and update callbacks receive a token built from them, and Unity
     * is sent an authorized report. The stored callbacks stay set, so every later call answers
     * them again.
     */
    public static void updateTicketAndDyOpenid(String ticket,String dyopenId) {
        Log.e(TAG,"updateTicketAndDyOpenid"+"----dyopenId:"+dyopenId);
        m_currentTicket = ticket;
        m_CurrentDyopenId = dyopenId;
        //登陆鉴权通过
        if(staticAuthInfoCallBack !=  null){
            Token token = new Token();
            token.accessToken = m_currentTicket;
            token.openId = m_CurrentDyopenId;
            staticAuthInfoCallBack.onSuccess(token);
        }
        //登陆鉴权通过，然后在通知客户端
        if(staticUpdateAuthInfoCallBack != null){
            Token token = new Token();
            token.accessToken = m_currentTicket;
            token.openId = m_CurrentDyopenId;
            staticUpdateAuthInfoCallBack.onSuccess(token);
        }
        sendAuthInfoResult(true);
    }

    /**
     * Replies onInitResult as "YES_" or "NO_" followed by scene, e.g. scene "lobby" gives
     * "YES_lobby". Only the uninitialized path can report "NO_"; when isInit is already true it
     * replies "YES_" at once.
     */
    public static void RequestInitStatus(String version,String dlcPath,String scene){
        Log.e(TAG,"RequestInitStatus"+"-----version:"+version+"dlcpath:"+dlcPath);
        if(!isInit){
            initSDK(version, dlcPath, new InitSdkCallback() {
                @Override
                public void initSuccess() {
                    UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onInitResult","YES_"+scene);
                        }
                    });
                }
                @Override
                public void initFailed() {
                    UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onInitResult","NO_"+scene);
                }
            });
        }else{
            UnityPlayer.UnitySendMessage("BootObj/DouYinLiveSys","onInitResult","YES_"+scene);
        }
    }
}
