/*
 * Sends analytics events through the Beacon reporting library under BEACON_KEY. Share start and
 * share end go to one event code, told apart by which flag parameter is set to "1", while
 * reportOpenCampEvent sends a separate event carrying the schema, scene, install state and the
 * Beacon SDK version. Each call builds a fresh parameter map and event, so calls share no state.
 */
package com.tencent.gamehelper.open;

import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.BeaconReport;

import java.util.HashMap;
import java.util.Map;

public class Reporter {


    private static final String EVENT_GAME_SHARE = "event_open_sdk_share";
    private static final String PARAM_GAME_SHARE_START = "param_open_sdk_share_start";
    /**
     * 1:成功，0:失败
     */
    private static final String PARAM_GAME_SHARE_RESULT = "param_open_sdk_share_is_success";
    private static final String PARAM_GAME_SHARE_END = "param_open_sdk_share_end";

    private static final String PARAM_GAME_SHARE_RESULT_CODE = "param_open_sdk_share_code";

    private static final String BEACON_VERSION = "beaconVersion";

    private static final String CAMP_OPEN_SDK_OPEN_CAMP_EVENT = "campOpenSdkOpenCampEvent";
    private static final String INSTALL_CAMP = "install_camp";
    public static final String BEACON_KEY = "YOUR_BEACON_APP_KEY";
    public static final String BEACON_NAME = "营地";

    public static final String GET_KEY = "YOUR_GET_APP_KEY";
    public static final String GET_NAME = "电视台";

    private static final String SCENE = "scene";
    private static final String SCHEMA = "schema";


    public static void reportShareStart() {
        Map<String, String> map = new HashMap<>();
        map.put(PARAM_GAME_SHARE_START, "1");
        report(map);
    }

    /**
     * Example: reportShareEnd(false, -4) sends share_end=1, is_success=0 and code=-4 together in
     * one event.
     */
    public static void reportShareEnd(boolean isSuccess, int resultCode) {
        Map<String, String> map = new HashMap<>();
        map.put(PARAM_GAME_SHARE_END, "1");
        map.put(PARAM_GAME_SHARE_RESULT, isSuccess ? "1" : "0");
        map.put(PARAM_GAME_SHARE_RESULT_CODE, String.valueOf(resultCode));
        report(map);

    }

    /**
     * installCamp is sent as its decimal string, so callers pass an int flag rather than a
     * boolean; schema and scene go in unchanged.
     */
    public static void reportOpenCampEvent(String schema, String scene, int installCamp) {
        Map<String, String> params = new HashMap<>();
        params.put(BEACON_VERSION, BeaconReport.getInstance().getSDKVersion());
        params.put(SCHEMA, schema);
        params.put(SCENE, scene);
        params.put(Reporter.INSTALL_CAMP, String.valueOf(installCamp));
        BeaconEvent.Builder builder = BeaconEvent.builder()
                .withAppKey(BEACON_KEY)
                .withCode(CAMP_OPEN_SDK_OPEN_CAMP_EVENT)
                .withParams(params);
        BeaconEvent event = builder.build();
        BeaconReport.getInstance().report(event);
    }

    /**
     * Shared by both share reports; every event it builds uses EVENT_GAME_SHARE.
     */
    private static void report(Map<String, String> map) {
        BeaconEvent.Builder builder = BeaconEvent.builder()
                .withAppKey(BEACON_KEY)
                .withCode(EVENT_GAME_SHARE)
                .withParams(map);
        BeaconEvent event = builder.build();
        BeaconReport.getInstance().report(event);
    }
}
