/*
 * Serves as the host-facing entry point of the live SDK plugin. It starts and tracks
 * initialization, answers availability queries, and launches plugin activities or overlay methods
 * through Shadow. init stores the parameters in the InitData singleton and either reports at once,
 * waits for a run already in progress, or starts InitStarter, whose callbacks set the static
 * InitState. Almost every other method first checks InitState, and several also apply the
 * anti-addiction rule before touching InitData or PluginDataHolder. Messages to the game engine
 * are JSON strings with "type" and "data" fields, sent through mGameCaller. They are only
 * delivered after setHostCallback has run.
 */
package com.tencent.estv.livesdk.pluginproc;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.box.trackLite.Track;
import com.tencent.estv.host.Shadow;
import com.tencent.estv.host.flowTaskLib.FlowTaskExecutor;
import com.tencent.estv.host.flowTaskLib.FlowTaskResult;
import com.tencent.estv.http.gson.JsonObject;
import com.tencent.estv.livesdk.IHostCallback;
import com.tencent.estv.livesdk.pluginproc.flowtask.GetAnchorBusListTask;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.GsonUtils;
import com.tencent.estv.livesdk.utils.NetUtils;
import com.tencent.estv.shadow.common.whitelist.InitParamBean;
import com.tencent.estv.shadow.common.whitelist.PluginDataHolder;
import com.tencent.estv.shadow.dynamic.host.EnterCallback;
import com.tencent.tga.tlog.TLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-instance state is just the game caller and the engine type. Everything else is read from or
 * written to the InitData, InitState and PluginDataHolder singletons.
 */
public class ESTPluginExecutor {

    private static final String TAG = "livesdk_ESTPluginExec";
    /**
     * Stays null until setHostCallback is called. Every engine notification checks it first, so
     * init, anchor-list or plugin-callback results produced while it is null are dropped and never
     * sent later.
     */
    private ESTPluginGameCaller mGameCaller;
    /**
     * Read from "engine_type" in the init parameters and kept at 0 when that key is absent. It is
     * only consulted in initSuccessCallback, where the value 3, together with the debug local
     * switch, adds debug fields to the success message.
     */
    private int mEngineType = 0;

    /**
     * INSTANCE is created when Holder is first accessed, and JVM class initialization guarantees
     * it is built only once.
     */
    public static class Holder {
        public static final ESTPluginExecutor INSTANCE = new ESTPluginExecutor();
    }

    /*****************************************************************************************
     *************************************以下为业务对外函数***********************************
     ******************************************************************************************/
    public void init(Context context, String param) {
        // This must run before initXLog, because initXLog reads enableDebug from the parameters
        // stored here.
        InitData.getInstance().setParams(param);
        initXLog(context);
        TLog.i(TAG, "method init, context: " + context + ", params: " + param);
        TLog.i(TAG, "setParams initParamBean: " + InitData.getInstance().initParamBean);
        TLog.i(TAG, "setParams localSwitch: " + InitData.getInstance().localSwitch);
        TLog.i(TAG, "setParams msdkParam: " + InitData.getInstance().msdkParam);

        // The same string is parsed again only to pick out engine_type. On malformed JSON the
        // error is logged and mEngineType keeps whatever value an earlier init call left, starting
        // at 0.
        try {
            JSONObject paramObject = new JSONObject(param);
            mEngineType = paramObject.optInt("engine_type", 0);
        } catch (JSONException e) {
            TLog.e(TAG, "parse init params error : " + e.getMessage());
        }

        // If already initialized, the freshly parsed InitParamBean is pushed into PluginDataHolder
        // and success is reported again. While a run is in progress, the call returns silently and
        // the pending run's callback reports instead.
        if (InitState.isInitialed()) {
            //要替换这里参数
            PluginDataHolder.getInstance().initParam = InitData.getInstance().initParamBean;
            TLog.i(TAG, "EstProc already initialized");
            initSuccessCallback();
            return;
        } else if (InitState.curState == InitState.INITIALIZING) {
            TLog.i(TAG, "EstProc is initializing");
            //初始化中，等初始化结束后会回调，这里不再回调
            return;
        }

        // Captured so both callbacks can report elapsed milliseconds. For example, a start at 1000
        // and a callback at 1350 sends "350".
        long startTime = System.currentTimeMillis();
        // The callbacks run when the init flow finishes and are the only place here that moves
        // InitState out of the in-progress state.
        InitStarter.start(context, new FlowTaskResult<InitData>() {
            @Override
            public void onResult(InitData initData) {
                // shouldUseH5 picks the H5 or native initialized state. That choice is what
                // isInitialed and isInitialedForNative inspect in the methods below.
                if (initData.shouldUseH5) {
                    //使用H5初始化成功
                    InitState.curState = InitState.INITIALIZED_H5;
                } else {
                    InitState.curState = InitState.INITIALIZED_NATIVE;
                }
                ESTUtil.debugToast(context, "初始化成功 : " + InitState.curState);
                // Result code "0" marks success in the box_tv_initial event. The third parameter
                // is left empty.
                Track.getInstance().event("box_tv_initial", Track.getInstance()
                        .buildAdditionParamsMap("0", "" + (System.currentTimeMillis() - startTime), ""));
                initSuccessCallback();
            }

            @Override
            public void onError(String errorResult) {
                //初始化失败
                InitState.curState = InitState.UNINITIALIZED;
                ESTUtil.debugToast(context, "初始化失败 : " + errorResult);
                // Result code "-1" and the error text are reported for failure, alongside the
                // elapsed time.
                Track.getInstance().event("box_tv_initial", Track.getInstance()
                        .buildAdditionParamsMap("-1", "" + (System.currentTimeMillis() - startTime), errorResult));
                initFailCallback();
            }
        });
    }


    /**
     * With a null context both the file appender and the debug flag are skipped. Otherwise logs go
     * to the "livesdklog" path under the app's files directory.
     */
    private void initXLog(Context context) {
        if (context == null) return;

        TLog.enableFileAppender(true, context.getFilesDir() + "/livesdklog");

        TLog.enableDebug(InitData.getInstance().enableDebug());
        TLog.i(TAG, "tlog enableDebug: " + InitData.getInstance().enableDebug());

    }

    /**
     * Builds {"type":"3","data":"1"}. In debug mode with engine type 3 it also adds the available
     * product list, the serialized init bean and the auth token.
     */
    private void initSuccessCallback() {
        JsonObject initSuccessJson = new JsonObject();
        initSuccessJson.addProperty("type", "3");
        //初始化成功
        initSuccessJson.addProperty("data", "1");
        if (InitData.getInstance().localSwitch.Debug && mEngineType == 3) {
            initSuccessJson.add("productList", ESTUtil.getAvailableProductList());
            initSuccessJson.addProperty("initParamBean", GsonUtils.toJson(InitData.getInstance().initParamBean));
            initSuccessJson.addProperty("authToken", InitData.getInstance().authInfo.auth_token);
        }
        if (mGameCaller != null) {
            mGameCaller.callGameEngine(initSuccessJson.toString(), null);
        }
    }

    /**
     * Uses the same "type" 3 as success and is told apart only by "data" being "0".
     */
    private void initFailCallback() {
        JsonObject initFailJson = new JsonObject();
        initFailJson.addProperty("type", "3");
        //初始化失败
        initFailJson.addProperty("data", "0");
        if (mGameCaller != null) {
            mGameCaller.callGameEngine(initFailJson.toString(), null);
        }
    }

    /**
     * 设置宿主回调
     */
    public void setHostCallback(IHostCallback callback) {

        TLog.i(TAG, "setHostCallback");
        // Any earlier caller is replaced. The new one is also stored in PluginDataHolder, so both
        // places always share the same caller.
        mGameCaller = new ESTPluginGameCaller(new ESTGameCallback(callback));
        PluginDataHolder.getInstance().setGameCaller(mGameCaller);
    }

    /**
     * SDK是否可用
     *
     * @return JSON字符串，按照以下各种情况下的描述，返回类型（"type"）和类型对应内容（"data"），具体如下：
     * 1，type:1,视频列表可用；
     * 2, type:2,data:url,需要跳转H5的地址；
     * 3, type:3,当前不可用；
     */
    public String available(Context context, String productId) {
        // Checks run in this order: initialized, then at least one of the native and H5 switches,
        // then anti-addiction, then H5-only, then native state. For example, both switches on with
        // native init gives type 1, while only the H5 switch on gives type 2.
        JsonObject result = new JsonObject();
        if (!InitState.isInitialed()) {
            TLog.i(TAG, "method available, InitState: " + InitState.curState);
            result.addProperty("type", "3");
            return result.toString();
        }

        boolean productSwitch = ESTUtil.getSwitch(InitData.getInstance().tabConfigBean, productId);
        boolean h5Switch = ESTUtil.checkIfOpenedByH5(productId);
        TLog.i(TAG, "available switch check, nativeSwitch = " + productSwitch + ", h5Switch = " + h5Switch);
        // Closed on both the native and H5 sides means type 3, even though initialization
        // succeeded.
        if (!productSwitch && !h5Switch) {
            TLog.i(TAG, "method available, product close: " + productId);
            result.addProperty("type", "3");
            return result.toString();
        }

        /**
         * 需要做防沉迷拦截
         */
        if (ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch") &&
                TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
            //防沉迷开启且adultType为空时拦截
            result.addProperty("type", "3");
            // The anti-addiction block applies to the H5 path too, because this check comes before
            // the H5 branch.
            return result.toString();
        }

        //打开H5
        if (h5Switch && !productSwitch) {
            result.addProperty("type", "2");
            // If building the URL throws, the result is still type 2 but has no "data" field.
            try {
                result.addProperty("data", getResultH5Url(ESTUtil.getBoxH5Url(productId), productId));
            } catch (Exception e) {
                TLog.e(TAG, "h5 check error : " + e.getMessage());
            }
            return result.toString();
        }

        //可用
        if (InitState.isInitialedForNative()) {
            // Reached only when the native switch is on. If the SDK initialized in H5 mode, native
            // opening is refused with type 3.
            result.addProperty("type", "1");
        } else {
            TLog.i(TAG, "method available failed, InitState= " + InitState.curState);
            result.addProperty("type", "3");
        }

        return result.toString();

    }

    /**
     * Each non-empty field is appended as "&key=" plus its Uri.encode value, and parameters are
     * always joined with '&'. For example, appId "a b" and productId "p1" produce url +
     * "&appId=a%20b&productId=p1&platid=1". Some query keys differ from the field names: gameUid
     * becomes roleid, openId becomes openid and areaId becomes areaid.
     */
    private String getResultH5Url(String url, String productId) {
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.appId)) {
            url += "&appId=" + Uri.encode(InitData.getInstance().initParamBean.appId);
        }

        if (!TextUtils.isEmpty(productId)) {
            url += "&productId=" + Uri.encode(productId);
        }

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.gameVersion)) {
            url += "&gameVersion=" + Uri.encode(InitData.getInstance().initParamBean.gameVersion);
        }

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.sdkAppId)) {
            url += "&sdkAppId=" + Uri.encode(InitData.getInstance().initParamBean.sdkAppId);
        }

        // The only parameter added unconditionally, always with the fixed value 1, between
        // sdkAppId and openid.
        url += "&platid=1";

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.openId)) {
            url += "&openid=" + Uri.encode(InitData.getInstance().initParamBean.openId);
        }

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.areaId)) {
            url += "&areaid=" + Uri.encode(InitData.getInstance().initParamBean.areaId);
        }

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.partition)) {
            url += "&partition=" + Uri.encode(InitData.getInstance().initParamBean.partition);
        }

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.gameUid)) {
            url += "&roleid=" + Uri.encode(InitData.getInstance().initParamBean.gameUid);
        }

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.nickName)) {
            url += "&nickname=" + Uri.encode(InitData.getInstance().initParamBean.nickName);
        }

        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.accountType)) {
            url += "&accountType=" + Uri.encode(InitData.getInstance().initParamBean.accountType);
        }

        // Every appended value is URL-encoded.
        if (!TextUtils.isEmpty(InitData.getInstance().initParamBean.model)) {
            url += "&model=" + Uri.encode(InitData.getInstance().initParamBean.model);
        }

        TLog.i(TAG, "result url = " + url);
        return url;
    }

    /**
     * A lighter check than available. It needs any initialized state (H5 or native) and passing
     * anti-addiction, and checks no product switch.
     */
    public boolean available2(Context context) {
        if (!InitState.isInitialed()) {
            TLog.i(TAG, "method available2, InitState: " + InitState.curState);
            return false;
        }

        // Blocks only when the auth switch is on and adultType is null or empty. A non-empty
        // adultType of any value passes.
        if (ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch") && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
            //防沉迷开启且adultType为空时拦截
            TLog.i(TAG, "method available2, adult invalid");
            return false;
        }

        return true;

    }

    /**
     * 获取是否打开对应开关
     *
     * @param switchName 开关名，string类型
     * @return 开关是否开启，false or true
     */
    public boolean getSwitch(String switchName) {
        // Only the exact string "1" counts as on. Null, "", "0" and "true" all return false.
        String result = ESTUtil.getCfg(InitData.getInstance().authInfo, switchName);
        TLog.i(TAG, "method getSwitch, key = " + switchName + ", result = " + result);
        if (result == null || result.isEmpty())
            return false;
        return result.equals("1");
    }


    public boolean closeFloatPlayer(Context context, String param) {
        // This needs any initialized state, whereas hide, notify and show require native
        // initialization.
        if (!InitState.isInitialed()) {
            TLog.i(TAG, "method closeFloatPlayer, InitState: " + InitState.curState);
            return false;
        }

        try {
            // True means callMethod returned without throwing. The EnterCallback methods only log,
            // so a later onEnterError does not change the return value.
            Shadow.callMethod(context, "com.tencent.estv.floatwindow.service.OverlayUtil",
                    "closeOverlay", param, new EnterCallback() {
                        @Override
                        public void onShowLoadingView(View view) {
                            TLog.i(TAG, "method closeFloatPlayer onShowLoadingView ");
                        }

                        @Override
                        public void onCloseLoadingView() {
                            TLog.i(TAG, "method closeFloatPlayer onCloseLoadingView ");
                        }

                        @Override
                        public void onEnterComplete() {
                            TLog.i(TAG, "method closeFloatPlayer onEnterComplete ");
                        }

                        @Override
                        public void onEnterError(String s) {
                            TLog.i(TAG, "method closeFloatPlayer onEnterError :  " + s);
                        }

                        @Override
                        public void onLoadComplete(Map<String, Object> map) {

                        }
                    });
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "method closeFloatPlayer err, message = " + e.getMessage());
            return false;
        }
    }

    /**
     * 获取带货主播信息
     */
    public void getAnchorBusList(Context context, String params) {
        // When not initialized it returns without notifying the engine, so the engine gets no type
        // 5 message at all.
        if (!InitState.isInitialed()) {
            TLog.i(TAG, "method getAnchorBusList, InitState: " + InitState.curState);
            return;
        }

        try {
            // The task runs against the shared InitData and fills anchorBusList. Only synchronous
            // exceptions from setting it up reach the catch below.
            FlowTaskExecutor.create(InitData.getInstance())
                    .addFlow(new GetAnchorBusListTask(context))
                    .execute(new FlowTaskResult<InitData>() {
                        @Override
                        public void onResult(InitData data) {
                            TLog.i(TAG, "请求带货主播信息成功 : " + data.anchorBusList);
                            ESTUtil.debugToast(context, "请求带货主播信息成功");
                            JsonObject result = new JsonObject();
                            result.addProperty("type", "5");
                            // A null list and a failed request both send type 5 with an empty
                            // "data" string, so the engine cannot tell the two apart.
                            if (data.anchorBusList != null) {
                                result.addProperty("data", data.anchorBusList.toString());
                            } else {
                                result.addProperty("data", "");
                            }
                            if (mGameCaller != null) {
                                mGameCaller.callGameEngine(result.toString(), null);
                            }
                        }

                        @Override
                        public void onError(String errorMsg) {
                            ESTUtil.debugToast(context, "请求带货主播信息失败");
                            JsonObject result = new JsonObject();
                            result.addProperty("type", "5");
                            result.addProperty("data", "");
                            if (mGameCaller != null) {
                                mGameCaller.callGameEngine(result.toString(), null);
                            }
                        }
                    });
        } catch (Exception e) {
            TLog.e(TAG, "method getAnchorBusList err, message = " + e.getMessage());
        }
    }

    public void openAnchorRoom(Context context, String param) {
        TLog.i(TAG, "method openAnchorRoom ,params = " + param);
        // Requires native initialization and then passes the same anti-addiction rule used by
        // available.
        if (!InitState.isInitialedForNative()) {
            TLog.i(TAG, "method openAnchorRoom, Initialed State = " + InitState.curState);
            return;
        }

        //防沉迷判断
        if (ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch") && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
            //防沉迷开启且adultType为空时拦截
            TLog.i(TAG, "method openAnchorRoom, adult invalid");
            return;
        }

        try {
            // Malformed JSON throws here and is caught below, so nothing is launched. Missing keys
            // become "" or 0 through the opt getters.
            JSONObject object = new JSONObject(param);
            TLog.i(TAG, "openAnchorRoom, data = " + object);
            TLog.i(TAG, "openAnchorRoom, productId = " + object.optString("productId"));
            TLog.i(TAG, "openAnchorRoom, anchorId = " + object.optString("anchorId"));
            TLog.i(TAG, "openAnchorRoom, plat_id = " + object.optString("platId"));
            TLog.i(TAG, "openAnchorRoom, anchor_source = " + object.optInt("anchorSource"));

            //绑定productId
            PluginDataHolder.getInstance().productId = object.optString("productId");

            Bundle bundle = new Bundle();
            // The source is fixed at 10 for anchor-room launches, unlike firePlugin, which takes
            // it from the caller.
            bundle.putInt("KEY_SOURCE", 10);
            bundle.putString("KEY_ANCHOR_ID", object.optString("anchorId"));
            bundle.putString("KEY_ANCHOR_PLATID", object.optString("platId"));
            bundle.putInt("KEY_ANCHOR_SOURCE", object.optInt("anchorSource"));
            //打开主页面
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.home.ESTVHomeActivity", bundle);

        } catch (Exception e) {
            TLog.e(TAG, "openAnchorRoom error : " + e.getMessage());
        }
    }

    public boolean hideFloatPlayer(Context context, String params) {
        // Requires native initialization. The params string is handed unchanged to the overlay's
        // hideOverlay method.
        if (!InitState.isInitialedForNative()) {
            TLog.i(TAG, "method hideFloatPlayer, InitState：" + InitState.curState);
            return false;
        }

        try {
            Shadow.callMethod(context, "com.tencent.estv.floatwindow.service.OverlayUtil",
                    "hideOverlay", params, new EnterCallback() {
                        @Override
                        public void onShowLoadingView(View view) {
                            TLog.i(TAG, "method hideFloatPlayer onShowLoadingView ");
                        }

                        @Override
                        public void onCloseLoadingView() {
                            TLog.i(TAG, "method hideFloatPlayer onCloseLoadingView ");
                        }

                        @Override
                        public void onEnterComplete() {
                            TLog.i(TAG, "method hideFloatPlayer onEnterComplete ");
                        }

                        @Override
                        public void onEnterError(String s) {
                            TLog.i(TAG, "method hideFloatPlayer onEnterError :  " + s);
                        }

                        @Override
                        public void onLoadComplete(Map<String, Object> map) {

                        }
                    });
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "method hideFloatPlayer err, message= " + e.getMessage());
            return false;
        }
    }

    public boolean notifyFloatPlayer(Context context, String params) {
        // Same pattern as hideFloatPlayer, but calls notifyOverlay with the params string
        // unchanged.
        if (!InitState.isInitialedForNative()) {
            TLog.i(TAG, "method notifyFloatPlayer, InitState：" + InitState.curState);
            return false;
        }

        try {
            Shadow.callMethod(context, "com.tencent.estv.floatwindow.service.OverlayUtil",
                    "notifyOverlay", params, new EnterCallback() {
                        @Override
                        public void onShowLoadingView(View view) {
                            TLog.i(TAG, "method notifyFloatPlayer onShowLoadingView ");
                        }

                        @Override
                        public void onCloseLoadingView() {
                            TLog.i(TAG, "method notifyFloatPlayer onCloseLoadingView ");
                        }

                        @Override
                        public void onEnterComplete() {
                            TLog.i(TAG, "method notifyFloatPlayer onEnterComplete ");
                        }

                        @Override
                        public void onEnterError(String s) {
                            TLog.i(TAG, "method notifyFloatPlayer onEnterError :  " + s);
                        }

                        @Override
                        public void onLoadComplete(Map<String, Object> map) {

                        }
                    });
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "method notifyFloatPlayer err, message= " + e.getMessage());
            return false;
        }
    }

    public boolean showFloatPlayer(Context context, String params) {
        // Same pattern as hideFloatPlayer, but calls showOverlay. True only means the call was
        // dispatched without an exception.
        if (!InitState.isInitialedForNative()) {
            TLog.i(TAG, "method showFloatPlayer, InitState：" + InitState.curState);
            return false;
        }

        try {
            Shadow.callMethod(context, "com.tencent.estv.floatwindow.service.OverlayUtil",
                    "showOverlay", params, new EnterCallback() {
                        @Override
                        public void onShowLoadingView(View view) {
                            TLog.i(TAG, "method showFloatPlayer onShowLoadingView ");
                        }

                        @Override
                        public void onCloseLoadingView() {
                            TLog.i(TAG, "method showFloatPlayer onCloseLoadingView ");
                        }

                        @Override
                        public void onEnterComplete() {
                            TLog.i(TAG, "method showFloatPlayer onEnterComplete ");

                        }

                        @Override
                        public void onEnterError(String s) {
                            TLog.i(TAG, "method showFloatPlayer onEnterError :  " + s);
                        }

                        @Override
                        public void onLoadComplete(Map<String, Object> map) {

                        }
                    });
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "method showFloatPlayer err, message= " + e.getMessage());
            return false;
        }
    }


    /**
     * 启动主页面
     */
    public void firePlugin(Context context, String productId, int source) {
        // Unlike openAnchorRoom, this skips the anti-addiction check and only requires native
        // initialization.
        TLog.i(TAG, "method firePlugin, context: " + context + ", productId: " + productId + ", source: " + source);
        if (!InitState.isInitialedForNative()) {
            TLog.i(TAG, "method firePlugin failed, InitState = " + InitState.curState);
            return;
        }

        try {
            //绑定productId
            PluginDataHolder.getInstance().productId = productId;

            Bundle bundle = new Bundle();
            // The caller's source goes into KEY_SOURCE, and the productId set just above is stored
            // even when it is null.
            bundle.putInt("KEY_SOURCE", source);
            //打开主页面
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.home.ESTVHomeActivity", bundle);
        } catch (Exception e) {
            TLog.e(TAG, "method firePlugin err, message = " + e.getMessage());
        }
    }

    /**
     * Each check returns false at the first failure, in order: native init, popup_win_switch, a
     * non-null popupWinCfg, then network. The activity is launched with no bundle.
     */
    public boolean openPopWindow(Context context) {
        TLog.i(TAG, "method openPopWindow");
        if (!InitState.isInitialedForNative()) {
            TLog.i(TAG, "method openPopWindow failed, InitState = " + InitState.curState);
            return false;
        }

        //判断弹窗开关
        if (!ESTUtil.getSwitch(InitData.getInstance().authInfo, "popup_win_switch")) {
            TLog.i(TAG, "method available, popup_win_switch is close");
            return false;
        }


        if (InitData.getInstance().popupWinCfg == null) {
            TLog.i(TAG, "available = false, 弹窗信息为空");
            return false;
        }

        if (!NetUtils.isNetworkConnected(context)) {
            TLog.i(TAG, "method available, no network");
            return false;
        }

        try {
            //打开弹窗页面
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.LivePopActivity", null);
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "method openPopWindow err, message = " + e.getMessage());
            return false;
        }

    }

    /**
     * 打开弹窗页面
     */
    public boolean openPopupWindowSlap(Context context) {
        // Mirrors openPopWindow but uses popup_h5_win_switch. It also requires slugPopupBean to be
        // non-null with a non-empty popup_cfg_list before checking the network.
        TLog.i(TAG, "method openPopupWindowSlap");
        if (!InitState.isInitialedForNative()) {
            TLog.i(TAG, "method openPopWindow failed, InitState = " + InitState.curState);
            return false;
        }
        if (!ESTUtil.getSwitch(InitData.getInstance().authInfo, "popup_h5_win_switch")) {
            TLog.i(TAG, "method available, popup_h5_win_switch is close");
            return false;
        }
        if (InitData.getInstance().slugPopupBean == null) {
            TLog.i(TAG, "method available, popup window slap config is null");
            return false;
        }
        if (InitData.getInstance().slugPopupBean.popup_cfg_list.isEmpty()) {
            TLog.i(TAG, "method available, no popup data match the requirement");
            return false;
        }
        if (!NetUtils.isNetworkConnected(context)) {
            TLog.i(TAG, "method available, no network");
            return false;
        }
        try {
            //打开弹窗页面
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile, "com.tencent.estv.popup.SlugPopupActivity", null);
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "method openPopupWindowSlap err, message = " + e.getMessage());
            return false;
        }
    }


    /**
     * 更新插件参数
     */
    public boolean updateStartParams(String json) {
        TLog.i(TAG, "method updateStartParams : " + json);

        try {
            // Only PluginDataHolder's copy is replaced. InitData.initParamBean, which the
            // anti-addiction checks and the H5 URL builder read, keeps the values from init.
            PluginDataHolder.getInstance().initParam = GsonUtils.fromJson(json, InitParamBean.class);
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "updateStartParams error:" + e.getMessage());
            return false;
        }
    }

    /**
     * 退出SDK，结束当前进程
     */
    public boolean quitLive(String param) {
        TLog.i(TAG, "method quitLive, params = " + param);
        // Ends the current process. The param is only logged.
        android.os.Process.killProcess(android.os.Process.myPid());
        return true;
    }

    /**
     * 回调插件
     */
    public void invokeCallback(String callFuncUniqueId, int retCode, String retJson) {
        // Passes the id, code and JSON straight to the caller, and is silently skipped if
        // setHostCallback has not run.
        if (mGameCaller != null) {
            mGameCaller.callbackPlugin(callFuncUniqueId, retCode, retJson);
        }
    }

    public boolean openCommunity(Context context, String url) {
        TLog.i(TAG, "method openCommunity, url = " + url);
        // Requires native initialization and passing the anti-addiction rule before the community
        // page can open.
        if (!InitState.isInitialedForNative()) {
            TLog.i(TAG, "method openCommunity, InitState：" + InitState.curState);
            return false;
        }

        //防沉迷判断
        if (ESTUtil.getSwitch(InitData.getInstance().authInfo, "anti_addiction_switch") && TextUtils.isEmpty(InitData.getInstance().initParamBean.adultType)) {
            //防沉迷开启且adultType为空时拦截
            TLog.i(TAG, "method openCommunity, adult invalid");
            return false;
        }

        try {
            //绑定productId
            PluginDataHolder.getInstance().productId = "";

            Bundle bundle = new Bundle();
            // The url is passed unchanged to the transparent home activity.
            bundle.putString("KEY_OPEN_URL", url);
            // 打开交流社区透明界面
            Shadow.startActivity(context, InitData.getInstance().pluginZipFile,
                    "com.tencent.estv.home.ESTVHomeTransparentActivity", bundle);
            return true;
        } catch (Exception e) {
            TLog.e(TAG, "method openCommunity err, message = " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns true when there is no previous param. It returns false when the "init" field cannot
     * be turned into an InitParamBean, treating unreadable input as the same user.
     */
    public static boolean isChangeUser(String param, InitParamBean oldParam) {
        if (oldParam == null) return true;

        InitParamBean newParam = null;
        try {
            JSONObject json = new JSONObject(param);
            // Only the nested "init" object is compared. A missing key gives optString's empty
            // string to the JSON parser.
            newParam = GsonUtils.fromJson(json.optString("init"), InitParamBean.class);
        } catch (JSONException e) {
            TLog.e(TAG, "convert init param error : " + e.getMessage());
        }

        if (newParam == null) return false;

        // Fields are compared in the order openId, gameUid, areaId, partition, and the first
        // difference returns true. TextUtils.equals treats two nulls as equal. For example, the
        // same openId with gameUid "1" versus "2" returns true at the gameUid check.
        if (!TextUtils.equals(newParam.openId, oldParam.openId)) {
            TLog.i(TAG, String.format("User changed , openId from %s to %s",
                    oldParam.openId, newParam.openId));
            return true;
        }

        if (!TextUtils.equals(newParam.gameUid, oldParam.gameUid)) {
            TLog.i(TAG, String.format("User changed , gameUid from %s to %s",
                    oldParam.gameUid, newParam.gameUid));
            return true;
        }

        if (!TextUtils.equals(newParam.areaId, oldParam.areaId)) {
            TLog.i(TAG, String.format("User changed , areaId from %s to %s",
                    oldParam.areaId, newParam.areaId));
            return true;
        }

        if (!TextUtils.equals(newParam.partition, oldParam.partition)) {
            TLog.i(TAG, String.format("User changed , partition from %s to %s",
                    oldParam.partition, newParam.partition));
            return true;
        }

        // Other fields, such as nickName or adultType, can differ without counting as a user
        // change.
        return false;
    }
}
