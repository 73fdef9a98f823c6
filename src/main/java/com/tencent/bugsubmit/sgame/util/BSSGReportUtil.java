/*
 * Sends analytics events as JSON POST requests, but holds them back until a set of common
 * parameters has been read from a local config file. init refreshes the app key and key prefix
 * from BSSGConfigManager and starts parseCommonParams on a worker thread. That thread waits for
 * the file, fills mCommonParams, marks the class ready, then sends the Launch event followed by
 * every event queued in the meantime. report either queues an event in mReportCache or wraps it
 * with buildUploadParams and posts it; the ready flag and the queue are switched together under
 * the queue's lock.
 */
package com.tencent.bugsubmit.sgame.util;

import com.tencent.bugsubmit.sgame.api.IBSSGNetworkResponseCallback;
import com.tencent.bugsubmit.sgame.bean.BSSGReportEvent;
import com.tencent.bugsubmit.sgame.core.BSSGConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报工具类
 */
public class BSSGReportUtil {

    public static final String TAG = "BSSGReportUtil";

    /**
     * 上报接口
     */
    public static final String REPORT_API = "https://otheve.beacon.qq.com/analytics/v2_upload";
    /**
     * 上报key的前缀
     */
    public static String REPORT_KEY_PREFIX = BSSGConfigManager.Companion.getReportAppKeyPrefix();
    /**
     * 上报的appkey
     */
    public static String APP_KEY = BSSGConfigManager.Companion.getReportAppKey();

    /**
     * Fixed value sent as the appVersion field of every upload body.
     */
    private static final String mAppVersion = "2.11.1";
    /**
     * Filled once from the config file's common_params array and copied into the common section of
     * each upload; getXid also reads it.
     */
    private static final Map<String, Object> mCommonParams = new HashMap<>();
    /**
     * Set to true only in the finally block of parseCommonParams; until then report queues events
     * instead of sending them.
     */
    private static final AtomicBoolean mInited = new AtomicBoolean();
    /**
     * Events reported before initialization, kept in arrival order; its monitor also guards the
     * switch of mInited so queuing and flushing never interleave.
     */
    private static final List<BSSGReportEvent> mReportCache = new ArrayList<>();

    /**
     * 初始化上报
     */
    public static void init(String reportConfigPath) {
        // The config may have arrived after this class was loaded.
        REPORT_KEY_PREFIX = BSSGConfigManager.Companion.getReportAppKeyPrefix();
        // Both values are reread on every call, even after initialization, so a later call picks
        // up changed config without parsing the file again.
        APP_KEY = BSSGConfigManager.Companion.getReportAppKey();
        // Only the key refresh above repeats; the file is parsed only while initialization has not
        // finished.
        if (mInited.get()) {
            return;
        }
        BSSGLog.i(TAG, "report sdk init, file path=" + reportConfigPath);

        parseCommonParams(reportConfigPath);
    }

    /**
     * 在工作线程中解析上报共参，文件不存在时最多等待30秒
     *
     * @param path 本地缓存的文件路径
     */
    private static void parseCommonParams(String path) {
        // Runs on a shared executor so the wait for the file and the read never block the caller.
        BSSGUtil.commonExecutors.execute(() -> {
            File file = new File(path);
            long start = System.currentTimeMillis();
            // Polls with no pause until the file exists; after 30000 ms without it the task
            // returns before any parsing or flushing.
            while (!file.exists()) {
                if (System.currentTimeMillis() - start > 30000L) {
                    return;
                }
            }

            if (file.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(file);
                    // The buffer is sized from the file length so the file is read in one call,
                    // then decoded with the platform default charset.
                    byte[] buffer = new byte[(int) file.length()];
                    fis.read(buffer);
                    fis.close();

                    String jsonString = new String(buffer, Charset.defaultCharset());
                    JSONObject root = new JSONObject(jsonString);
                    // Each common_params entry is an object with key and value; optString turns a
                    // missing field into an empty string, and a repeated key keeps its last value.
                    JSONArray commonParamsJsonArray = root.optJSONArray("common_params");
                    if (commonParamsJsonArray != null) {
                        for (int i = 0; i < commonParamsJsonArray.length(); i++) {
                            JSONObject item = commonParamsJsonArray.getJSONObject(i);
                            String key = item.optString("key");
                            String value = item.optString("value");
                            mCommonParams.put(key, value);
                        }
                    }
                } catch (Exception e) {
                    BSSGLog.e(e);
                } finally {
                    // The finally block also runs when reading or parsing threw, so events are
                    // still flushed, carrying whatever common parameters were stored before the
                    // failure.
                    synchronized (mReportCache) {
                        // Setting the flag inside the same lock that report uses for queuing means
                        // no event can be added to the cache after this flush has drained it.
                        mInited.set(true);
                        // 启动埋点
                        report(new BSSGReportEvent(EVENT_LAUNCH));
                        // With mInited already true, each report call here posts directly, so
                        // Launch goes first and queued events follow in the order they were
                        // reported.
                        for (BSSGReportEvent event : mReportCache) {
                            report(event);
                        }
                        mReportCache.clear();
                    }
                }
            }
        });
    }

    /**
     * 组装上传参数
     *
     * @param event 需要组装参数的事件
     * @return 上传参数map
     */
    private static Map<String, Object> buildUploadParams(BSSGReportEvent event) {
        Map<String, Object> map = new HashMap<>();

        map.put("appVersion", mAppVersion);
        map.put("sdkId", "js");
        map.put("sdkVersion", "4.3.4-web");
        map.put("mainAppKey", APP_KEY);
        map.put("platformId", 3);

        // Looked up per request, so each upload carries the network type at send time.
        String networkType = BSSGNetUtil.getNetworkType(BSSGUtil.getGlobalContext());
        // param is a copy of mCommonParams. The network type and SDK version keys written here
        // go only into this request.
        Map<String, Object> param = new HashMap<>(mCommonParams);
        // With a prefix P the keys become PNetworkType and PBugSubmitSDKVersion; they override any
        // common parameter of the same name.
        param.put(REPORT_KEY_PREFIX + "NetworkType", networkType);
        param.put(REPORT_KEY_PREFIX + "BugSubmitSDKVersion", "4.0.0.25082057");
        map.put("common", param);

        // Each upload carries exactly one event, as a single-element events list.
        List<Map<String, Object>> events = new ArrayList<>();
        events.add(event.exportMap());
        map.put("events", events);

        return map;
    }

    /**
     * 获取xid
     */
    public static String getXid() {
        // Returns the common parameter stored under A2 as text, or null before the file is parsed
        // or when the file had no such entry.
        Object xid = mCommonParams.get("A2");
        if (xid != null) {
            return xid.toString();
        }

        return null;
    }

    /**
     * 上报事件信息，初始化完成前先缓存
     */
    public static void report(BSSGReportEvent event) {
        // Checked first without the lock so the usual path after initialization takes no lock; the
        // second check inside the lock catches a flush that finished while this thread waited.
        if (!mInited.get()) {
            synchronized (mReportCache) {
                if (!mInited.get()) {
                    mReportCache.add(event);
                    return;
                }
            }
        }

        final Map<String, Object> uploadParams = buildUploadParams(event);
        // A non-empty address from BSSGConfigManager replaces the built-in REPORT_API.
        String reportApi = BSSGConfigManager.Companion.getReportApi();
        BSSGNetworkUtil.INSTANCE.post(reportApi.isEmpty() ? REPORT_API : reportApi, uploadParams, new HashMap<>(), true, new IBSSGNetworkResponseCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Both callbacks only log the request body and the outcome; a failed event is not
                // retried or queued again.
                BSSGLog.i(TAG, "上报成功，req:" + uploadParams + "，返回值：" + data.toString());
            }

            @Override
            public void onFailed(String cause) {
                BSSGLog.i(TAG, "上报失败，req:" + uploadParams + "，cause=" + cause);
            }
        });
    }

    // ====================== 以下为埋点定义 ===================================

    /**
     * 埋点：【启动】上报初始化完成后上报
     */
    public static final String EVENT_LAUNCH = "Launch";
    /**
     * 埋点：【打开反馈页面】
     */
    public static final String EVENT_OPEN_SUBMIT = "OpenSubmit";
    /**
     * 埋点：【开始录屏】
     */
    public static final String EVENT_START_RECORD = "StartRecord";
    /**
     * 埋点：【结束录屏】
     */
    public static final String EVENT_STOP_RECORD = "StopRecord";
    /**
     * 埋点：【提交反馈】
     */
    public static final String EVENT_SUBMIT_ISSUE = "SubmitIssue";
    /**
     * 埋点：【打开资源库】
     */
    public static final String EVENT_OPEN_RESOURCE_LIB = "OpenResourceLib";
    /**
     * 埋点：【资源库上报】
     */
    public static final String EVENT_RESOURCE_LIB_REPORT = "ResourceLibReport";
    /**
     * 埋点：【快速录入】
     */
    public static final String EVENT_QUICK_INPUT = "QuickInput";
    /**
     * 埋点：【资源库添加】
     */
    public static final String EVENT_ADD_RESOURCE = "AddResource";
    /**
     * 埋点：【自定义上报】
     */
    public static final String EVENT_MANUAL_REPORT = "ManualReport";
    /**
     * 埋点：【截图操作】
     */
    public static final String EVENT_SCREENSHOT_ACTION = "ScreenshotAction";
    /**
     * 埋点：【资源库批量操作】
     */
    public static final String EVENT_BULK_RESOURCE_OPERATION = "BulkResourceOperation";
}
