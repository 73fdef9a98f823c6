/*
 * Sets up this library's crash reporting and event monitoring, then serves device ids, custom
 * error reports and monitor events. init runs once per instance under initLock: it builds a d_2
 * config, optionally adds extra endpoint URLs, passes the config to a_2.a, registers a b_2
 * callback and, unless GlobalParam says crash monitoring is closed, builds the MonitorCrash
 * instance kept in CrashMonitorHolder. The callback's two id methods store the device id and run
 * the SDKMonitor setup at most once, guarded by reportReady and reportLock. reportError does
 * nothing until that crash instance exists, and monitorEvent forwards without checking
 * reportReady.
 */
package com.volcengine.zeus.apm;

import android.os.SystemClock;
import android.text.TextUtils;

import com.apm.a.a_2;
import com.apm.a.b_2;
import com.apm.a.d_2;
import com.apm.a.e_2;
import com.apm.insight.MonitorCrash;
import com.bytedance.framwork.core.apm.SDKMonitor;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;
import com.volcengine.zeus.GlobalParam;
import com.volcengine.zeus.Zeus;
import com.volcengine.zeus.log.ZeusLogger;
import com.volcengine.zeus.thread.TaskExecutor;
import com.volcengine.zeus.util.ApmUtils;
import com.volcengine.zeus.util.DeviceIds;
import com.volcengine.zeus.util.ZeusPreferences;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class ApmImpl extends AbsApm {
    /**
     * Lock for init's second check, so two threads calling init at once build the configuration
     * only once.
     */
    private final Object initLock;
    /**
     * Becomes true only after the SDKMonitor setup finishes inside reportLock; volatile so the
     * unlocked first check in either id callback sees a write made on another thread.
     */
    volatile boolean reportReady;
    /**
     * Guards the SDKMonitor setup in both id callbacks, so whichever of onRemoteIdGet and
     * onIdLoaded gets here first does the work and the other then finds reportReady true.
     */
    final Object reportLock;
    private final String appId;
    /**
     * Set at the end of init's locked block; volatile so the unlocked fast-path check in init sees
     * it across threads.
     */
    private volatile boolean initialized;

    public ApmImpl() {
        this.appId = "";
        this.initLock = new Object();
        this.reportLock = new Object();
        this.initialized = false;
        this.reportReady = false;
    }

    @Override
    public void init() {
        // Double-checked locking: the outer test skips the lock after the first call, and the
        // inner one stops a thread that waited on initLock from repeating the work.
        if (!this.initialized) {
            synchronized (initLock) {
                if (!this.initialized) {
                    final d_2 initConfig = new d_2(this.appId, "channel");
                    // Only when this returns true are the device-register and session URLs built
                    // into an e_2.a_2 and added to the config; otherwise the config is passed on
                    // without them.
                    boolean enableApmPlus = ApmUtils.isApmPlusEnabled();
                    if (enableApmPlus) {
                        e_2.a_2 urlBuilder = new e_2.a_2()
                                .a("https://apmplus.volces.com" + "/apm/device_register")
                                .a(new String[]{"https://apmplus.volces.com" + "/monitor/collect/c/session"});
                        initConfig.a(urlBuilder.a());
                    }
                    // The config is complete at this point, and the callback below is registered
                    // on a_2.a("") only after this call.
                    a_2.a(Zeus.getAppApplication(), initConfig);

                    // Once a device id is known, the SDK monitor is set up a single time.
                    a_2.a("").a(new b_2() {
                        @Override
                        public final void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String oldSsid, String newSsid) {
                            // The new id is stored without an emptiness check, while onIdLoaded
                            // skips empty ids.
                            String did = newDid;
                            ZeusPreferences.getInstance().saveDid(did);
                            // Same double check as in init, here on reportReady, so only the first
                            // id callback to take the lock runs the setup below.
                            if (!ApmImpl.this.reportReady) {
                                synchronized (ApmImpl.this.reportLock) {
                                    if (!ApmImpl.this.reportReady) {
                                        TaskExecutor.execute((Runnable) new Runnable() {
                                            @Override
                                            public final void run() {
                                                // Five rounds of a 2000 ms sleep followed by
                                                // flushBuffer flush the buffer at about 2, 4, 6, 8
                                                // and 10 seconds after the task starts; flushReport
                                                // then runs once, and all results are only logged.
                                                for (int i = 0; i < 5; i++) {
                                                    SystemClock.sleep(2000);
                                                    SDKMonitorUtils.getInstance("").flushBuffer(new SDKMonitor.ICallback() {
                                                        @Override
                                                        public final void callback(boolean success) {
                                                            ZeusLogger.d("SDKMonitorHelper", "flush buffer result : ".concat(String.valueOf(success)));
                                                        }
                                                    });
                                                }
                                                SDKMonitorUtils.getInstance("").flushReport(new SDKMonitor.ICallback() {
                                                    @Override
                                                    public final void callback(boolean success) {
                                                        ZeusLogger.d("SDKMonitorHelper", "flush report result : ".concat(String.valueOf(success)));
                                                    }
                                                });
                                            }
                                        });
                                        // If any put throws a JSONException, filling stops there,
                                        // the exception is printed, and the partly filled header
                                        // is still passed to initMonitor.
                                        JSONObject header = new JSONObject();
                                        try {
                                            header.put("", "");
                                            header.put("", 1);
                                            header.put("device_id", DeviceIds.getDeviceId());
                                            header.putOpt("sdk_version", "0.0.1-beta.4200.108-rmdexso.16");
                                            header.put("channel", "channel");
                                            header.putOpt("package_name", Zeus.getAppApplication().getPackageName());
                                            // If the package lookup fails, the header simply has
                                            // no app_version entry and setup goes on.
                                            try {
                                                header.putOpt("app_version", Zeus.getAppApplication().getPackageManager().getPackageInfo(Zeus.getAppApplication().getPackageName(), 0).versionCode + "");
                                            } catch (Exception ignored) {
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Both URLs are set before initMonitor, which receives
                                        // this header and an IGetExtendParams whose two methods
                                        // return null.
                                        SDKMonitorUtils.setConfigUrl("",
                                                Collections.singletonList("https://dispatch-api-online.vemarsdev.com/settings/get"));
                                        SDKMonitorUtils.setDefaultReportUrl("",
                                                Collections.singletonList("https://dispatch-api-online.vemarsdev.com/monitor/collect/c/performance/"));
                                        SDKMonitorUtils.initMonitor(Zeus.getAppApplication(), "", header, true, false, new SDKMonitor.IGetExtendParams() {
                                            @Override
                                            public final Map<String, String> getCommonParams() {
                                                return null;
                                            }

                                            @Override
                                            public final String getSessionId() {
                                                return null;
                                            }
                                        });
                                        // Set last, after initMonitor returns, so a callback that
                                        // sees true finds setup done; if an earlier step throws,
                                        // the flag stays false and a later id callback tries
                                        // again.
                                        ApmImpl.this.reportReady = true;
                                    }
                                }
                            }
                        }

                        // The remaining callback methods ignore their arguments.
                        @Override
                        public final void onRemoteConfigGet(boolean changed, JSONObject config) {
                        }

                        @Override
                        public final void onRemoteAbConfigGet(boolean changed, JSONObject abConfig) {
                        }

                        @Override
                        public final void onAbVidsChange(String vids, String extVids) {
                        }

                        @Override
                        public final void onIdLoaded(final String did, String iid, String ssid) {

                            // Null or empty ids are ignored here, so this path waits for a
                            // non-empty id.
                            if (!TextUtils.isEmpty(did)) {
                                ZeusPreferences.getInstance().saveDid(did);
                                // Same steps as in onRemoteIdGet, including the ten-second flush
                                // task, guarded by the same lock and flag.
                                if (!ApmImpl.this.reportReady) {
                                    synchronized (ApmImpl.this.reportLock) {
                                        if (!ApmImpl.this.reportReady) {
                                            TaskExecutor.execute((Runnable) new Runnable() {
                                                @Override
                                                public final void run() {
                                                    for (int i = 0; i < 5; i++) {
                                                        SystemClock.sleep(2000);
                                                        SDKMonitorUtils.getInstance("").flushBuffer(new SDKMonitor.ICallback() {
                                                            @Override
                                                            public final void callback(boolean success) {
                                                                ZeusLogger.d("SDKMonitorHelper", "flush buffer result : ".concat(String.valueOf(success)));
                                                            }
                                                        });
                                                    }
                                                    SDKMonitorUtils.getInstance("").flushReport(new SDKMonitor.ICallback() {
                                                        @Override
                                                        public final void callback(boolean success) {
                                                            ZeusLogger.d("SDKMonitorHelper", "flush report result : ".concat(String.valueOf(success)));
                                                        }
                                                    });
                                                }
                                            });
                                            JSONObject header = new JSONObject();
                                            try {
                                                header.put("", "");
                                                header.put("", 1);
                                                header.put("device_id", DeviceIds.getDeviceId());
                                                header.putOpt("sdk_version", "0.0.1-beta.4200.108-rmdexso.16");
                                                header.put("channel", "channel");
                                                header.putOpt("package_name", Zeus.getAppApplication().getPackageName());
                                                try {
                                                    header.putOpt("app_version", Zeus.getAppApplication().getPackageManager().getPackageInfo(Zeus.getAppApplication().getPackageName(), 0).versionCode + "");
                                                } catch (Exception ignored) {
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            SDKMonitorUtils.setConfigUrl("",
                                                    Collections.singletonList("https://dispatch-api-online.vemarsdev.com/settings/get"));
                                            SDKMonitorUtils.setDefaultReportUrl("",
                                                    Collections.singletonList("https://dispatch-api-online.vemarsdev.com/monitor/collect/c/performance/"));
                                            SDKMonitorUtils.initMonitor(Zeus.getAppApplication(), "", header, true, false, new SDKMonitor.IGetExtendParams() {
                                                @Override
                                                public final Map<String, String> getCommonParams() {
                                                    return null;
                                                }

                                                @Override
                                                public final String getSessionId() {
                                                    return null;
                                                }
                                            });
                                            ApmImpl.this.reportReady = true;
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // When crash monitoring is closed, CrashMonitorHolder.monitorCrash is not
                    // assigned here.
                    if (!GlobalParam.getInstance().isCloseCrashMonitor()) {
                        // Each bit of apmFlag switches one feature on its own: 1 Java crash, 2
                        // ANR, 4 native crash, 8 registered Java crash; for example apmFlag 5
                        // (binary 101) enables Java and native crash capture and leaves ANR and
                        // registration off.
                        int apmFlag = GlobalParam.getInstance().getApmFlag();
                        MonitorCrash.Config config = MonitorCrash.Config.sdk("").versionCode(1L).versionName("0.0.1-beta.4200.108-rmdexso.16")
                                .keyWords("com.volcengine.zeus")
                                .customData(new CrashCustomData())
                                .enableJavaCrash((apmFlag & 1) != 0).enableAnrMonitor((apmFlag & 2) != 0).enableNativeCrash((apmFlag & 4) != 0)
                                .enableRegisterJavaCrash((apmFlag & 8) != 0).disableSelfMonitor().build();
                        CrashMonitorHolder.monitorCrash = MonitorCrash.initSDK(Zeus.getAppApplication(), config);
                    }

                    // Set only after every step above, so an exception partway leaves initialized
                    // false and a later init call starts over, including another a_2.a call and
                    // another callback registration.
                    this.initialized = true;
                }
            }
        }

    }

    @Override
    public String getDid() {
        // Prefers the non-empty value from v() on the instance returned by a_2.a(""), and
        // otherwise falls back to the stored zeus_did preference.
        a_2 apmInstance = a_2.a("");
        if (apmInstance != null) {
            String did = apmInstance.v();
            if (!TextUtils.isEmpty(did)) {
                return did;
            }
        }
        ZeusPreferences preferences = ZeusPreferences.getInstance();
        // Returns "0" when no id has been stored under that key.
        return preferences.sharedPreferences.getString("zeus_did", "0");
    }

    @Override
    public void reportError(String errorTag, Throwable throwable) {
        // This class assigns the field only in init, and not when crash monitoring is closed;
        // while it is null the error is dropped.
        if (CrashMonitorHolder.monitorCrash != null) {
            CrashMonitorHolder.monitorCrash.reportCustomErr(errorTag, "", throwable);
        }
    }

    @Override
    public void monitorEvent(String serviceName, JSONObject dimensions, JSONObject metrics, JSONObject extraParam) {
        Map<String, Double> metricMap;
        // Both dimensions and metrics must be non-null, since keys() is called on each.
        Map<String, String> dimensionMap = new HashMap<>();
        for (Iterator<String> keys = dimensions.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each dimension value becomes its string form, so 3 becomes "3" and JSONObject.NULL
            // becomes "null".
            dimensionMap.put(key, String.valueOf(dimensions.opt(key)));
        }
        metricMap = new HashMap<>();
        for (Iterator<String> metricKeys = metrics.keys(); metricKeys.hasNext(); ) {
            String metricKey = metricKeys.next();
            // Values that can't be read as a number become -1.0; for example {"cost": "fast"}
            // gives cost=-1.0, while "12" parses to 12.0.
            metricMap.put(metricKey, metrics.optDouble(metricKey, -1.0d));
        }
        SDKMonitorUtils.getInstance("").monitorEvent(serviceName, dimensionMap, metricMap, extraParam);
        // A flush follows each event at once instead of waiting for the background flushes started
        // by the id callbacks; the result is only logged.
        SDKMonitorUtils.getInstance("").flushBuffer(new SDKMonitor.ICallback() {
            @Override
            public final void callback(boolean success) {
                ZeusLogger.d("SDKMonitorHelper", "report result : ".concat(String.valueOf(success)));
            }
        });
    }

}
