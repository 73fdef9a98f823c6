package com.bytedance.sdk.open.aweme.openticket;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.android.sdk.bdticketguard.ConsumerRequest;
import com.bytedance.android.sdk.bdticketguard.ILogger;
import com.bytedance.android.sdk.bdticketguard.IMonitor;
import com.bytedance.android.sdk.bdticketguard.TicketGuardFramework;
import com.bytedance.android.sdk.bdticketguard.TicketGuardInitParam;
import com.bytedance.android.sdk.bdticketguard.TicketGuardService;
import com.bytedance.sdk.open.aweme.commonbase.OpenEvent;
import com.bytedance.sdk.open.aweme.commonbase.net.OpenNetworkManager;
import com.bytedance.sdk.open.aweme.core.OpenCallback;
import com.bytedance.sdk.open.aweme.core.OpenResult;
import com.bytedance.sdk.open.aweme.core.api.OpenApiFactoryManager;
import com.bytedance.sdk.open.aweme.init.DouYinSdkContext;
import com.bytedance.sdk.open.aweme.openticket.openmodel.AccessTicketData;
import com.bytedance.sdk.open.aweme.utils.LogUtils;
import com.bytedance.sdk.open.aweme.utils.OpenUtils;
import com.bytedance.sdk.open.aweme.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ticket管理类
 */
public class TicketManager {
    /**
     * Client tickets and access tickets live in two separate private preference files, so each can
     * be cleared without touching the other.
     */
    private static final String TAG = "TicketManager";
    private static final String clientTicketSpName = "dy_open_client_ticket_sp";
    private static final String accessTicketSpName = "dy_open_access_ticket_sp";

    private final SharedPreferences clientTicketPrefs;
    private final SharedPreferences accessTicketPrefs;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile TicketManager instance;

    /**
     * Every failure is logged here, and the listener may be null, so callers can pass no callback.
     */
    private OpenCallback<String> wrapCallback(final OpenCallback<String> listener) {
        return new OpenCallback<String>() {
            @Override
            public void onSuccess(String obj) {
                if (listener != null) {
                    listener.onSuccess(obj);
                }
            }

            @Override
            public void onFail(int errCode, String msg) {
                LogUtils.e(TAG, "errCode="+errCode+" msg="+msg);
                if (listener != null) {
                    listener.onFail(errCode,msg);
                }
            }
        };
    }

    /**
     * DouYinSdkContext must already hold a Context before the first getInstance call.
     */
    private TicketManager() {
        this.clientTicketPrefs = DouYinSdkContext.inst().getContext().getSharedPreferences(clientTicketSpName, Context.MODE_PRIVATE);
        this.accessTicketPrefs = DouYinSdkContext.inst().getContext().getSharedPreferences(accessTicketSpName, Context.MODE_PRIVATE);
    }

    public static TicketManager getInstance() {
        if (instance == null) {
            synchronized (TicketManager.class) {
                if (instance == null) {
                    instance = new TicketManager();
                }
            }
        }
        return instance;
    }

    private void reportEvent(int errCode, String msg, String target) {
        new OpenEvent.Builder("dysdk_client_ticket_header_event")
                .kv("err_code", errCode)
                .kv("err_msg", msg)
                .kv("path", target)
                .build()
                .flush();
    }

    /**
     * Access tickets are stored per client and user, for example "abc" and "u1" give the key
     * "abc--u1".
     */
    private String buildKey(String clientKey, String openId) {
        return clientKey + "--" + openId;
    }

    /**
     * Tries the stored access ticket first and falls back to a network refresh. Empty input gives
     * 40004, a failed refresh passes its own code through, and anything else ends in 41102.
     */
    private OpenResult<List<Pair<String, String>>> fetchConsumerHeaderResult(String clientKey, String openId, String path) {
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.e(TAG, "clientKey is empty");
            return new OpenResult<>(40004, "clientKey is empty");
        } else if (TextUtils.isEmpty(openId)) {
            LogUtils.e(TAG, "openId is empty");
            return new OpenResult<>(40004, "openId is empty");
        }

        // 优先用本地的
        AccessTicketData accessTicketData = getLocalAccessTicket(clientKey, openId);
        // The stored ticket is used only when isExpire() returns true, the same test
        // buildConsumerHeaders applies.
        if (accessTicketData != null && accessTicketData.isExpire()) {
            // ticket有效
            try {
                List<Pair<String, String>> res = buildConsumerHeaders(clientKey, openId, path);
                if (res != null) {
                    return new OpenResult<>(0, "success", res);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        }

        // 拉最新的
        try {
            // buildConsumerHeaders rereads preferences, so it relies on freshAccessTicket having
            // stored the ticket. apply() updates the in-memory copy at once, so that read sees it.
            OpenResult<AccessTicketData> openResult = freshAccessTicket(clientKey, openId);
            if (openResult.isSuccess()) {
                List<Pair<String, String>> res = buildConsumerHeaders(clientKey, openId, path);
                if (res != null) {
                    return new OpenResult<>(0, "success", res);
                }
            } else {
                return new OpenResult<>(openResult.getErrCode(), openResult.getMsg());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }

        return new OpenResult<>(41102, "get consumer header error");
    }

    /**
     * Same cache-then-refresh order as the consumer path, but for the client ticket, with 41002 as
     * the fallback code.
     */
    private OpenResult<List<Pair<String, String>>> fetchClientHeaderResult(String clientKey, String path) {
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.e(TAG, "clientKey is empty");
            return new OpenResult<>(40004, "clientKey is empty");
        }

        // An empty string means no ticket is stored.
        String clientTicket = clientTicketPrefs.getString(clientKey, "");
        // 优先用本地的
        if (!TextUtils.isEmpty(clientTicket)) {
            try {
                List<Pair<String, String>> res = requestClientConsumerHeaders(clientKey, path);
                if (res != null) {
                    return new OpenResult<>(0, "success", res);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        }

        // 拉取最新用
        try {
            OpenResult<String> openResult = freshClientTicket(clientKey);
            if (openResult.isSuccess()) {
                List<Pair<String, String>> res = requestClientConsumerHeaders(clientKey, path);
                if (res != null) {
                    return new OpenResult<>(0, "success", res);
                }
            } else {
                return new OpenResult<>(openResult.getErrCode(), openResult.getMsg());
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        return new OpenResult<>(41002, "get consumer header error");
    }

    private void saveClientTicket(String clientKey, String value) {
        clientTicketPrefs.edit().putString(clientKey, value).apply();
    }

    /**
     * Turns the async API call into a blocking one. The calling thread waits with no timeout until
     * one callback runs, so this must not run where blocking is not allowed.
     */
    public OpenResult<String> freshClientTicket(String clientKey) {
        try {
            // The array carries the result out of the callback. countDown before await returning
            // makes the write visible to this thread.
            final OpenResult[] openResultArr = {null};
            final CountDownLatch latch = new CountDownLatch(1);
            ClientTicketApi.api.requestClientTicket(clientKey, new OpenCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    openResultArr[0] = new OpenResult<>(0, "success", s);
                    latch.countDown();
                }

                @Override
                public void onFail(int errCode, String msg) {
                    openResultArr[0] = new OpenResult<>(errCode, msg);
                    latch.countDown();
                }
            });
            latch.await();
            if (openResultArr[0] == null) {
                return new OpenResult<>(41002, "freshClientTicket exception");
            }
            // Only a successful result is cached; a failure leaves any earlier stored ticket in
            // place.
            if (openResultArr[0].isSuccess()) {
                saveClientTicket(clientKey, (String) openResultArr[0].getData());
            }
            return openResultArr[0];
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            return new OpenResult<>(41002, e.getMessage());
        }
    }

    /**
     * Blocking like freshClientTicket. It also needs non-null data before saving.
     */
    public OpenResult<AccessTicketData> freshAccessTicket(String clientKey, String openId) {
        try {
            final OpenResult[] openResultArr = {null};
            final CountDownLatch latch = new CountDownLatch(1);
            AccessTicketApi.api.requestAccessTicket(clientKey, openId, new OpenCallback<AccessTicketData>() {
                @Override
                public void onSuccess(AccessTicketData accessTicketData) {
                    openResultArr[0] = new OpenResult<>(0, "success", accessTicketData);
                    latch.countDown();
                }

                @Override
                public void onFail(int errCode, String msg) {
                    openResultArr[0] = new OpenResult<>(errCode, msg);
                    latch.countDown();
                }
            });
            latch.await();
            if (openResultArr[0] == null) {
                return new OpenResult<>(41102, "freshAccessTicket exception");
            }
            if (openResultArr[0].isSuccess() && openResultArr[0].getData() != null) {
                // The entry is keyed by the clientKey and openId inside the returned data, not by
                // the arguments.
                saveAccessTicket((AccessTicketData) openResultArr[0].getData());
            }
            return openResultArr[0];
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            return new OpenResult<>(41102, e.getMessage());
        }
    }

    /**
     * Asks the guard service up to retry times in a row with no delay, and returns the first
     * non-null header list. A retry of zero or less returns null without asking. It also returns
     * null when the service is not yet available, for example before init has run.
     */
    public List<Pair<String, String>> requestConsumerHeaders(final String target, final String path, int retry) throws JSONException {
        TicketGuardService s = TicketGuardFramework.INSTANCE.getService();
        if (s == null) {
            LogUtils.e(TAG, "TicketGuardService is null");
            return null;
        }

        for (int i = 0; i < retry; i++) {
            List<Pair<String, String>> headers = s.getConsumerHeaders(new ConsumerRequest() {
                @Override
                public String getTarget() {
                    return target;
                }

                @Override
                public String getPath() {
                    return path;
                }
            });
            if (headers != null) {
                return headers;
            }
        }
        LogUtils.e(TAG, "getConsumerHeaders fail");
        return null;
    }

    /**
     * Reads only the stored access ticket and never fetches. It returns null for empty input, when
     * no ticket is stored, or when isExpire() is false.
     */
    public List<Pair<String, String>> buildConsumerHeaders(final String clientKey, final String openId, final String path) throws JSONException {
        if (TextUtils.isEmpty(clientKey) || TextUtils.isEmpty(openId)) {
            return null;
        }
        AccessTicketData accessTicketData = getLocalAccessTicket(clientKey, openId);
        if (accessTicketData == null) {
            return null;
        }
        if (accessTicketData.isExpire()) {
            // Access Ticket有效
            return requestConsumerHeaders(accessTicketData.getTicket(), path, 3);
        }
        return null;
    }

    /**
     * Order: the API factory is registered first, then the guard framework is set up, and then the
     * network interceptor is added, which relies on the ticket headers.
     */
    public void init(final Context context) {
        LogUtils.i(TAG, "init start");
        OpenApiFactoryManager.getInst().registerOpenApiFactory(new TicketOpenApiFactory());

        //初始化ticket获取框架
        TicketGuardFramework.tryInit(new TicketGuardInitParam() {
            @Override
            public Context getApplicationContext() {
                return context.getApplicationContext();
            }

            @Override
            public ILogger getLogger() {
                return new ILogger() {
                    @Override
                    public void log(String tag, String content) {
                        LogUtils.i(tag, content);
                    }
                };
            }

            @Override
            public IMonitor getMonitor() {
                return new IMonitor() {
                    @Override
                    public void onEvent(String eventName, JSONObject params) {
                        // Only the event name is forwarded, and only when OpenUtils.isInternal()
                        // is true; params are dropped.
                        if (OpenUtils.isInternal()) {
                            new OpenEvent.Builder(eventName).build().flush();
                        }
                    }
                };
            }
        });
        OpenNetworkManager.addInterceptor(new TicketNetworkInterceptor());
        LogUtils.i(TAG, "init end");
    }

    /**
     * 保存AccessTicket到SharedPreferences
     */
    public void saveAccessTicket(AccessTicketData accessTicketData) {
        if (accessTicketData == null) {
            LogUtils.e(TAG, "saveAccessTicket accessTicketData is null");
            return;
        }
        // The key comes from the data's own fields, so data with an empty clientKey or openId is
        // stored under a key that lookups never build.
        String key = buildKey(accessTicketData.getClientKey(), accessTicketData.getOpenId());
        String value = TicketSerializer.serializer.serialize(accessTicketData);
        accessTicketPrefs.edit().putString(key, value).apply();
    }

    /**
     * 异步获取 ClientTicket
     */
    public void getClientTicket(final String clientKey, final OpenCallback<String> listener) {
        // Runs on a worker thread, so the listener is called from that thread, not the caller's.
        ThreadUtils.summit(new Runnable() {
            @Override
            public void run() {
                OpenCallback<String> callback = wrapCallback(listener);

                if (TextUtils.isEmpty(clientKey)) {
                    LogUtils.e(TAG, "clientKey is empty");
                    callback.onFail(40004, "clientKey is empty");
                    return;
                }

                // 优先用本地的
                String clientTicket = getLocalClientTicket(clientKey);
                if (!TextUtils.isEmpty(clientTicket)) {
                    LogUtils.d(TAG, "local clientTicket is exist");
                    callback.onSuccess(clientTicket);
                    return;
                }

                OpenResult<String> openResult = freshClientTicket(clientKey);
                if (openResult == null) {
                    callback.onFail(40001, "freshClientTicketV2 error");
                    return;
                }
                if (openResult.isSuccess()) {
                    callback.onSuccess(openResult.getData());
                } else {
                    callback.onFail(openResult.getErrCode(), openResult.getMsg());
                }
            }
        });
    }

    /**
     * 异步获取 AccessTicket
     */
    public void getAccessTicket(final String clientKey, final String openId, final OpenCallback<AccessTicketData> listener) {
        ThreadUtils.summit(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(clientKey)) {
                    LogUtils.e(TAG, "clientKey is empty");
                    if (listener != null) {
                        listener.onFail(40004, "clientKey is empty");
                    }
                    return;
                } else if (TextUtils.isEmpty(openId)) {
                    LogUtils.e(TAG, "openId is empty");
                    if (listener != null) {
                        listener.onFail(40004, "openId is empty");
                    }
                    return;
                }

                // 优先用本地的
                AccessTicketData localAccess = getLocalAccessTicket(clientKey, openId);
                // Requires a non-empty ticket and isExpire() true before the cached value is
                // returned.
                if (localAccess != null && !TextUtils.isEmpty(localAccess.getTicket()) && localAccess.isExpire()) {
                    LogUtils.d(TAG, "local clientTicket is exist");
                    if (listener != null) {
                        listener.onSuccess(localAccess);
                    }
                    return;
                }

                OpenResult<AccessTicketData> openResult = freshAccessTicket(clientKey, openId);
                if (openResult == null) {
                    if (listener != null) {
                        listener.onFail(40001, "initAccessTicket error");
                    }
                    return;
                }
                if (openResult.isSuccess()) {
                    if (listener != null) {
                        listener.onSuccess(openResult.getData());
                    }
                } else {
                    if (listener != null) {
                        listener.onFail(openResult.getErrCode(), openResult.getMsg());
                    }
                }
            }
        });
    }

    /**
     * 获取AccessTicket对应的header，先从本地读ticket，如果本地没有，会自动请求
     */
    public OpenResult<List<Pair<String, String>>> getConsumerHeaderResult(String clientKey, String openId, String path) {
        return fetchConsumerHeaderResult(clientKey, openId, path);
    }

    /**
     * 获取本地保存的ClientTicket
     */
    public String getLocalClientTicket(String clientKey) {
        // Returns null for an empty key but "" when nothing is stored, so callers should test with
        // TextUtils.isEmpty.
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.e(TAG, "clientKey is empty");
            return null;
        }
        return clientTicketPrefs.getString(clientKey, "");
    }

    /**
     * 获取本地保存的AccessTicket
     */
    public AccessTicketData getLocalAccessTicket(String clientKey, String openId) {
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.e(TAG, "clientKey is empty");
            return null;
        }
        if (TextUtils.isEmpty(openId)) {
            LogUtils.e(TAG, "openId is empty");
            return null;
        }

        String key = buildKey(clientKey, openId);
        String info = accessTicketPrefs.getString(key, null);
        if (info == null) {
            return null;
        }

        AccessTicketData accessTicketData = TicketSerializer.serializer.deserialize(info);
        if (accessTicketData == null) {
            return null;
        }

        // A stored entry missing its ticket, clientKey or openId counts as absent.
        if (TextUtils.isEmpty(accessTicketData.getTicket()) || TextUtils.isEmpty(accessTicketData.getClientKey()) || TextUtils.isEmpty(accessTicketData.getOpenId())) {
            return null;
        }

        return accessTicketData;
    }

    /**
     * 根据clientKey删除本地ClientTicket
     */
    public void removeClientTicket(String clientKey) {
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.e(TAG, "clientKey is empty");
            return;
        }
        clientTicketPrefs.edit().remove(clientKey).apply();
    }

    /**
     * 获取关联header
     */
    public List<Pair<String, String>> requestClientConsumerHeaders(String clientKey, String path) throws JSONException {
        if (TextUtils.isEmpty(clientKey)) {
            return null;
        }
        // When nothing is stored, an empty ticket is passed on to the guard service.
        String clientTicket = clientTicketPrefs.getString(clientKey, "");
        return requestConsumerHeaders(clientTicket, path, 3);
    }

    public OpenResult<List<Pair<String, String>>> getConsumerHeaderWithReport(String clientKey, String path) {
        OpenResult<List<Pair<String, String>>> openResult = fetchClientHeaderResult(clientKey, path);
        // Every outcome is reported, success included with code 0, tagged with the request path.
        reportEvent(openResult.getErrCode(), openResult.getMsg(), path);
        return openResult;
    }

    /**
     * 根据clientKey和openId删除本地AccessTicket
     */
    public void removeAccessTicket(String clientKey, String openId) {
        if (TextUtils.isEmpty(clientKey)) {
            LogUtils.e(TAG, "clientKey is empty");
            return;
        }
        if (TextUtils.isEmpty(openId)) {
            LogUtils.e(TAG, "openId is empty");
            return;
        }

        String key = buildKey(clientKey, openId);
        accessTicketPrefs.edit().remove(key).apply();
    }
}
