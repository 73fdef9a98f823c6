/*
 * Builds a JSON detail of the device's system, hardware, uptime and network values, derives a
 * device id from it, and keeps both in the encrypted preferences store. initialize and
 * ensureInitialized do this only while no detail is stored, so the id is computed once and
 * getDeviceId later returns the stored value. PrefsStore.init must have run first, since every
 * read and write here goes through PrefsStore. describeNetwork reports current network values
 * separately and stores nothing.
 */
package com.tencent.igame.priority.sdk.common.g.device;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.igame.priority.sdk.common.g.crypto.DigestUtil;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.network.DeviceUtils;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;
import com.tencent.igame.priority.sdk.common.storage.PrefNames;
import com.tencent.igame.priority.sdk.common.storage.PrefsStore;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdentity {
    /**
     * With the names in PrefNames this key is igame_priority_sdk_pref_priority_key_device_id.
     * Stripped of the prefix it starts with "priority", so toInfoName puts it in the file
     * igame_priority_sdk_pref_priority_info.
     */
    private static final String DEVICE_ID_KEY = PrefNames.getPriorityName() + "_key_device_id";
    public static final String DEVICE_DETAIL_KEY = PrefNames.getPriorityName() + "_key_device_detail";
    private static String cachedModel = "";

    public static String getDeviceId() {
        // Returns an empty string until initialize has stored an id.
        return PrefsStore.get(DeviceIdentity.DEVICE_ID_KEY, "").getString();
    }

    /**
     * Collects the current network type, Wi-Fi names, addresses, VPN state and signal strength
     * into a JSON string. A JSONException is logged, and the values put so far are still returned.
     */
    public static String describeNetwork(Context context) {
        JSONObject network = new JSONObject();
        try {
            network.put("access", WifiUtils.getNetworkType(context));
            network.put("ssid", WifiUtils.getSsid(context));
            network.put("bssid", WifiUtils.getBssid(context));
            network.put("", WifiUtils.getIpAddress(context));
            network.put("gateway", WifiUtils.getGatewayAddress(context));
            network.put("", WifiUtils.isVpnConnected(context));
            network.put("signal", WifiUtils.getRssi(context));
        } catch (JSONException e) {
            PrivilegeLog.logException(e);
        }
        return network.toString();
    }

    // Builds the device id from a manufacturer/model prefix and a hash of the device detail.
    private static String computeFingerprint(JSONObject detailObj) {
        // Appends the non-empty numbered fields of the detail's nested groups in a fixed order.
        // Changing the fields or their order changes the hash and so every id computed afterwards,
        // while stored ids stay because initialize does not recompute them.
        StringBuilder builder = new StringBuilder();
        String modelPart = "";
        if (detailObj.optJSONObject("") != null) {
            builder.append(TextUtils.isEmpty(detailObj.optJSONObject("").optString("1")) ? "" : detailObj.optJSONObject("").optString("1"));
            builder.append(TextUtils.isEmpty(detailObj.optJSONObject("").optString("2")) ? "" : detailObj.optJSONObject("").optString("2"));
            builder.append(TextUtils.isEmpty(detailObj.optJSONObject("").optString("3")) ? "" : detailObj.optJSONObject("").optString("3"));
            builder.append(TextUtils.isEmpty(detailObj.optJSONObject("").optString("4")) ? "" : detailObj.optJSONObject("").optString("4"));
        }
        if (detailObj.optJSONObject("") != null) {
            builder.append(TextUtils.isEmpty(detailObj.optJSONObject("").optString("1")) ? "" : detailObj.optJSONObject("").optString("1"));
            builder.append(TextUtils.isEmpty(detailObj.optJSONObject("").optString("2")) ? "" : detailObj.optJSONObject("").optString("2"));
            builder.append(TextUtils.isEmpty(detailObj.optJSONObject("").optString("3")) ? "" : detailObj.optJSONObject("").optString("3"));
            builder.append(TextUtils.isEmpty(detailObj.optJSONObject("").optString("4")) ? "" : detailObj.optJSONObject("").optString("4"));
            builder.append(TextUtils.isEmpty(detailObj.optJSONObject("").optString("5")) ? "" : detailObj.optJSONObject("").optString("5"));
            builder.append(TextUtils.isEmpty(detailObj.optJSONObject("").optString("6")) ? "" : detailObj.optJSONObject("").optString("6"));
        }
        if (detailObj.optJSONObject("") != null) {
            builder.append(TextUtils.isEmpty(detailObj.optJSONObject("").optString("1")) ? "" : detailObj.optJSONObject("").optString("1"));
        }
        String hash = DigestUtil.hexDigest(builder.toString());
        // The MD5 hex is 32 characters, of which the first 16 are kept. If hashing failed, the
        // current time in milliseconds takes their place, and the id is then not reproducible.
        String hashPart = !TextUtils.isEmpty(hash) ? hash.substring(0, 16) : "" + System.currentTimeMillis();
        String deviceModel = Build.MANUFACTURER + "-" + modelName();
        Pattern.compile("").matcher(deviceModel).replaceAll("-");
        // The prefix is capped at 16 characters. Manufacturer "Acme" and model "Phone X" give
        // "Acme-Phone X" (12 characters), which is kept whole, so the id is that text followed by
        // 16 hex characters.
        if ((!TextUtils.isEmpty(deviceModel)) && (deviceModel.length() > 16)) {
            modelPart = deviceModel.substring(0, 16);
        } else if (!TextUtils.isEmpty(deviceModel)) {
            modelPart = deviceModel;
        }
        return modelPart + hashPart;
    }

    /**
     * Gathers the values into nested groups with numbered fields; with isInitialize false, the
     * Wi-Fi SSID and BSSID are stored as empty strings. A JSONException is logged and the partly
     * filled detail is returned.
     */
    private static JSONObject buildDetail(Context context, boolean isInitialize) {
        JSONObject detail = new JSONObject();
        try {
            JSONObject systemGroup = new JSONObject();
            systemGroup.put("1", DeviceUtils.getDisplay());
            systemGroup.put("2", DeviceUtils.getOsVersion());
            systemGroup.put("3", modelName());
            systemGroup.put("4", DeviceUtils.getDeviceId(context));
            detail.put("", systemGroup);
            JSONObject hardwareGroup = new JSONObject();
            hardwareGroup.put("1", Build.BOARD);
            hardwareGroup.put("2", DeviceUtils.getCpuInfo());
            hardwareGroup.put("3", DeviceUtils.getMemorySize());
            hardwareGroup.put("4", DeviceUtils.getBasebandVersion());
            hardwareGroup.put("5", Build.BRAND);
            hardwareGroup.put("6", Build.MANUFACTURER);
            detail.put("", hardwareGroup);
            JSONObject bssidGroup = new JSONObject();
            bssidGroup.put("1", WifiUtils.getUnsupportedBssid(context));
            detail.put("", bssidGroup);
            JSONObject uptimeGroup = new JSONObject();
            // Uptime is stored in whole seconds: 3,723,456 ms since boot becomes 3723.
            uptimeGroup.put("1", SystemClock.elapsedRealtime() / 1000L);
            detail.put("", uptimeGroup);
            JSONObject networkGroup = new JSONObject();
            networkGroup.put("1", WifiUtils.getNetworkType(context));
            networkGroup.put("2", isInitialize ? WifiUtils.getSsid(context) : "");
            networkGroup.put("3", isInitialize ? WifiUtils.getBssid(context) : "");
            networkGroup.put("4", WifiUtils.getIpAddress(context));
            networkGroup.put("5", WifiUtils.getGatewayAddress(context));
            networkGroup.put("6", WifiUtils.isVpnConnected(context));
            networkGroup.put("7", WifiUtils.getRssi(context));
            detail.put("", networkGroup);
        } catch (JSONException e) {
            PrivilegeLog.logException(e);
        }
        return detail;
    }

    /**
     * Passes true, so the Wi-Fi names are collected, and does nothing once a detail is stored.
     */
    public static void ensureInitialized(Context context) {
        String detailJson = getDetail();
        if (TextUtils.isEmpty(detailJson)) {
            initialize(context, true);
        }
    }

    public static void initialize(Context context, boolean isInitialize) {
        String detailJson = getDetail();
        // The stored detail marks the work as done, so repeated calls keep the first id instead of
        // overwriting it.
        if (TextUtils.isEmpty(detailJson)) {
            JSONObject detail = buildDetail(context, isInitialize);
            String deviceId = computeFingerprint(detail);
            storeDeviceId(deviceId);
            storeDetail(detail.toString());
        }
    }

    public static void storeDeviceId(String deviceId) {
        PrefsStore.put(DEVICE_ID_KEY, deviceId);
    }

    public static String getDetail() {
        return PrefsStore.get(DEVICE_DETAIL_KEY, "").getString();
    }

    public static void storeDetail(String detail) {
        PrefsStore.put(DEVICE_DETAIL_KEY, detail);
    }

    /**
     * Caches the first non-empty model; while DeviceUtils returns an empty one, each call asks
     * again.
     */
    private static String modelName() {
        if (TextUtils.isEmpty(cachedModel))
            cachedModel = DeviceUtils.getModel();
        return cachedModel;
    }
}
