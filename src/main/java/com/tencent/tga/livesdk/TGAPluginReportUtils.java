/*
 * Sends analytics events through the Beacon SDK singleton. initSubprocessBeacon reads the init
 * JSON, then configures and starts BeaconReport under BEACON_APP_KEY. It also stores the openid in
 * the static mUserOpenID, which getCommonParams adds to every later event; until then the value is
 * "". Callers build a MonitorBuilder, set its fields and call report(). That goes through
 * report(AbsBuilder), which adds the "wzrytv_" prefix, then report(key, map), which picks
 * NEW_TGA_BEACON_APP_KEY, then report(appKey, key, map), which merges the common parameters and
 * sends. Every message is logged at error level through log.
 */
package com.tencent.tga.livesdk;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.tgahttp.Configs.Configs;
import com.ryg.utils.LOG;
import com.tencent.beacon.event.open.BeaconConfig;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.beacon.event.open.EventResult;
import com.tencent.tga.livesdk.uitl.TGAPluginConstant;
import com.tencent.tga.livesdk.uitl.VersionUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class TGAPluginReportUtils {

    private TGAPluginReportUtils() {
    }

    private static final String TAG = TGAPluginConstant.TGA_LOG_PREFIX + "TGAPluginReportUtils";

    private static final String REPORT_KEY_EVENT_PREFIX = "wzrytv_";

    private static final String BEACON_APP_KEY = "YOUR_BEACON_APP_KEY";


    private static final String NEW_TGA_BEACON_APP_KEY = "YOUR_NEW_TGA_BEACON_APP_KEY";


    /**
     * Sent as "openid" with every event. Only initSubprocessBeacon sets it, so events reported
     * before that call carry "".
     */
    public static String mUserOpenID = "";

    /**
     * initJson is the init JSON. "qimei_info" holds two ids joined by "_", and "openid"
     * holds the user id. Any failure is caught and only logged, so a bad payload never throws to
     * the caller.
     */
    public static void initSubprocessBeacon(Context context, String initJson) {
        try {
            String qimei = jsonOptString(initJson, "qimei_info");
            // parseQImei always returns two entries, so the indexes 0 and 1 used by setQimei below
            // never go out of range.
            String[] qimeis = parseQImei(qimei);
            String openId = jsonOptString(initJson, "openid");
            mUserOpenID = openId;
            BeaconReport instance = BeaconReport.getInstance();
            // The openid is passed to Beacon as the Android ID in its config.
            BeaconConfig beaconConfig = BeaconConfig.builder().setAndroidID(openId).setModel(VersionUtil.getModel()).build();
            instance.setAppVersion(String.valueOf(Configs.plugin_version));


            // Beacon's own logging follows the build's debug flag.
            if (com.loopj.android.tgahttp.Configs.Configs.Debug) {
                instance.setLogAble(true);
            } else {
                instance.setLogAble(false);
            }


            instance.setQimei(qimeis[0], qimeis[1]);
            instance.start(context, BEACON_APP_KEY, beaconConfig);
            log("init setQimei qimei16 = " + qimeis[0] + ", qimei36 = " + qimeis[1] + ", openId = " + openId);
        } catch (Throwable e) {
            log("init exception " + e.getMessage());
        }
    }

    //Builder start

    public static MonitorBuilder newBuilder() {
        return new MonitorBuilder();
    }

    /**
     * Base for events: a subclass supplies the event code, without its prefix, and the parameter
     * map, and report() hands the builder to the static report.
     */
    static abstract class AbsBuilder {

        abstract String getEventCode();

        abstract Map<String, String> toMap();

        public void report() {
            TGAPluginReportUtils.report(this);
        }
    }

    /**
     * Builds the "popup_start_monitor" event. The defaults are version "base", result "success",
     * no reason and no position; an unset position or reason is still put in the map, with a null
     * value.
     */
    static class MonitorBuilder extends AbsBuilder {

        private String position;

        private String version = Version.base;

        private String result = Result.success;

        private String reason = null;

        private Throwable throwable;

        public MonitorBuilder setVersion(@Version String version) {
            this.version = version;
            return this;
        }

        public MonitorBuilder setPosition(@Position String position) {
            this.position = position;
            return this;
        }


        public MonitorBuilder setResult(@Result String result) {
            this.result = result;
            return this;
        }

        public MonitorBuilder setReason(String reason) {
            return setReason(reason, null);
        }

        public MonitorBuilder setReason(String reason, Throwable throwable) {
            this.reason = reason;
            this.throwable = throwable;
            return this;
        }

        public MonitorBuilder setError(String error) {
            return setError(error, null);
        }

        /**
         * Marks the result as "error" and stores the text as the reason. For example,
         * setError("load failed", e) gives result "error", reason "load failed" and an "exception"
         * entry holding e's stack trace.
         */
        public MonitorBuilder setError(String error, Throwable throwable) {
            return setResult(Result.error).setReason(error, throwable);
        }

        @Override
        String getEventCode() {
            return "popup_start_monitor";
        }

        @Override
        Map<String, String> toMap() {
            Map<String, String> map = new HashMap<>();
            map.put("version", version);
            map.put("func_position", position);
            map.put("result", result);
            map.put("reason", reason);
            // The "exception" key is present only when a throwable was given.
            if (this.throwable != null) {
                map.put("exception", getStackTrace(this.throwable));
            }
            return map;
        }
    }


    /**
     * Annotation types used here as holders of string constants; the builder setters tag their
     * parameters with them, and each constant's value equals its own name.
     */
    public @interface Position {

        String init_request_window = "init_request_window";

        String init_request_config = "init_request_config";

        String init_load_plugin = "init_load_plugin";

        String init_native_start = "init_native_start";

        String init_launch_process = "init_launch_process";

        String fire_plugin_init = "fire_plugin_init";

        String fire_plugin_execute = "fire_plugin_execute";

        String fire_plugin_execute_pop = "fire_plugin_execute_pop";

        String fire_plugin_restore_save = "fire_plugin_restore_save";

        String fire_plugin_restore_complete = "fire_plugin_restore_complete";
    }

    public @interface Version {

        String old = "old";


        String base = "base";

        String v72 = "v72";
    }

    public @interface Result {

        String success = "success";

        String error = "error";
    }


    //Builder end

    public static void report(AbsBuilder builder) {
        // Prefixes the code, so MonitorBuilder reports under "wzrytv_popup_start_monitor".
        report(REPORT_KEY_EVENT_PREFIX + builder.getEventCode(), builder.toMap());
    }

    public static void report(String key, Map<String, String> eventItems) {

        report(NEW_TGA_BEACON_APP_KEY, key, eventItems);
    }


    public static void report(String appKey, String key, Map<String, String> eventItems) {
        // A fresh map is made per call holding "openid". Event items are put in after it, so an
        // item named "openid" replaces the common value.
        Map<String, String> params = getCommonParams();
        if (eventItems != null && !eventItems.isEmpty()) {
            params.putAll(eventItems);
        }
        BeaconEvent.Builder builder = BeaconEvent.builder()
                .withCode(key)
                .withParams(params);
        // An empty or null app key leaves the builder's app key unset.
        if (!TextUtils.isEmpty(appKey)) {
            builder.withAppKey(appKey);
        }
        EventResult result = BeaconReport.getInstance().report(builder.build());
        // The EventResult is only logged; nothing about it is returned to the caller.
        log("report event = {" + key + ", " + params + ", result = {"
                + " eventID:" + result.eventID
                + ", errorCode: " + result.errorCode
                + ", errorMsg: " + result.errMsg
                + "} ");
    }

    private static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<>();
        params.put("openid", mUserOpenID);
        return params;
    }

    /**
     * Prints the full stack trace through a PrintWriter into a StringWriter and returns the text,
     * or null if that fails.
     */
    private static String getStackTrace(Throwable throwable) {
        try {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            return writer.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits on "_" into {first, second}. "a_b" gives {"a","b"}, and "a" or "a_" gives {"a",""},
     * since split drops trailing empty parts. "_b" gives {"","b"}, while "" or "a_b_c" gives
     * {"",""}.
     */
    private static String[] parseQImei(String qimei) {
        String[] qimeis = new String[]{"", ""};
        if (!TextUtils.isEmpty(qimei)) {
            String[] split = qimei.split("_");
            if (split != null && split.length == 2) {
                qimeis = split;
            } else if (split != null && split.length == 1) {
                qimeis[0] = split[0];
            }
        }
        return qimeis;
    }

    /**
     * Returns "" when the text is not valid JSON, after logging the failure, and also, through
     * optString, when the key is missing.
     */
    private static String jsonOptString(String jsonObjStr, String key) {
        try {
            JSONObject jsonObject = new JSONObject(jsonObjStr);
            return jsonObject.optString(key);
        } catch (Exception e) {
            log("jsonOptString json = " + jsonObjStr + ", key = " + key);
        }
        return "";
    }

    private static void log(String message) {
        LOG.e(TAG, message);
    }

}
