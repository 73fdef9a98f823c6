/*
 * Builds the local device's version record from init info and device data, converts it to and from
 * JSON for exchange with the peer, and keeps the last built record in a static cache.
 * buildVersionInfo always overwrites the cache, so getCachedVersionInfo returns the most recent
 * build and builds only on first use or when forced. The keys written by serializeVersionInfo are
 * the ones parseVersionInfo reads, and parsing tolerates optional keys that a peer omits.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.BiLinkInitInfo;
import com.belmeno.mgpa.bilink.PeerDeviceVersionInfo;
import com.belmeno.mgpa.bilink.game.BiLinkGameManager;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import org.json.JSONObject;

/**
 * 一个抽象工具类，用于构建、序列化和解析 `PeerDeviceVersionInfo` 对象。
 * `PeerDeviceVersionInfo` 包含了设备的各种状态和版本信息，用于 BiLink 连接双方的交互。
 */
public abstract class PeerDeviceVersionInfoHelper {

    /**
     * 一个私有的静态缓存实例，用于存储最近构建的 PeerDeviceVersionInfo。
     */
    private static PeerDeviceVersionInfo cachedInfo;

    /**
     * 构建并返回一个新的 PeerDeviceVersionInfo 实例。
     * 内容包括从 BiLinkGameManager 初始化信息中获取的字段和设备信息。
     * @return 构建好的 PeerDeviceVersionInfo 对象。
     */
    public static PeerDeviceVersionInfo buildVersionInfo() {
        PeerDeviceVersionInfo versionInfo = new PeerDeviceVersionInfo();

        BiLinkInitInfo initInfo = BiLinkGameManager.INSTANCE.getInitInfo();
        // Without init info, the name, version, storage and uuid fields keep the defaults of a new
        // PeerDeviceVersionInfo, and the device sign below is then made from that default uuid.
        if (initInfo != null) {
            versionInfo.nickName = initInfo.nickName;
            versionInfo.programVersion = initInfo.currentProgramVersion;
            versionInfo.sourceVersion = initInfo.currentSourceVersion;
            versionInfo.extraData = initInfo.currentExtraVersion;
            versionInfo.remainingSpace = DeviceInfo.getFreeStorageBytes();
            versionInfo.uuid = initInfo.uuid;
        }

        BiLinkDevice selfDevice = DeviceManager.INSTANCE.getSelfDevice();
        // A null self device or an empty name falls back to "manufacturer-model" text.
        if (selfDevice != null && !StringUtil.isEmpty(selfDevice.name)) {
            versionInfo.deviceName = selfDevice.name;
        } else {
            versionInfo.deviceName = String.format("%s-%s", 
                DeviceUtil.getProductManufacture(), 
                DeviceUtil.getProductModel());
        }

        // This must run after uuid is set, because the sign is derived from it.
        versionInfo.deviceSign = DeviceSignHelper.INSTANCE.createDeviceSign(versionInfo.uuid);
        versionInfo.enableContentFun(true);
        versionInfo.contentSupport = 1;
        // Records built here declare message data version 2, while parseVersionInfo treats a peer
        // that omits this key as version 1.
        versionInfo.msgDataVersion = 2;
        // The cache is overwritten on every build, whether or not the call came through
        // getCachedVersionInfo.
        cachedInfo = versionInfo;
        return versionInfo;
    }

    /**
     * 将 PeerDeviceVersionInfo 对象序列化为 JSON 字符串。
     * @param versionInfo 要序列化的版本信息对象。
     * @return 序列化后的 JSON 字符串。
     */
    public static String serializeVersionInfo(PeerDeviceVersionInfo versionInfo) {
        JSONObject json = new JSONObject();
        // If a put throws, the keys written before it remain and the partial object is still
        // returned as text.
        try {
            json.put("nickName", versionInfo.nickName);
            json.put("programVersion", versionInfo.programVersion);
            json.put("sourceVersion", versionInfo.sourceVersion);
            json.put("extraData", versionInfo.extraData);
            json.put("remainingSpace", versionInfo.remainingSpace);
            json.put("uuid", versionInfo.uuid);
            json.put("deviceName", versionInfo.deviceName);
            json.put("lastTransferInfo", versionInfo.lastTransferInfo);
            json.put("deviceSign", versionInfo.deviceSign);
            json.put("funEnableFlag", versionInfo.funEnableFlag);
            json.put("contentSupport", versionInfo.contentSupport);
            json.put("msgDataVersion", versionInfo.msgDataVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 从 JSON 字符串解析 PeerDeviceVersionInfo 对象。
     * @param json 包含设备版本信息的 JSON 字符串。
     * @return 解析后的 PeerDeviceVersionInfo 对象，如果解析失败则返回 `null`。
     */
    public static PeerDeviceVersionInfo parseVersionInfo(String json) {
        try {
            PeerDeviceVersionInfo versionInfo = new PeerDeviceVersionInfo();
            JSONObject jsonObject = new JSONObject(json);
            
            versionInfo.nickName = jsonObject.optString("nickName", "");
            // These three keys are required: getString throws when one is missing, and the method
            // then returns null instead of a partial record.
            versionInfo.programVersion = jsonObject.getString("programVersion");
            versionInfo.sourceVersion = jsonObject.getString("sourceVersion");
            versionInfo.extraData = jsonObject.getString("extraData");
            versionInfo.remainingSpace = jsonObject.optLong("remainingSpace");
            versionInfo.uuid = jsonObject.optString("uuid", "");
            versionInfo.deviceName = jsonObject.optString("deviceName", "");
            versionInfo.lastTransferInfo = jsonObject.optString("lastTransferInfo", "");
            versionInfo.deviceSign = jsonObject.optString("deviceSign", "");
            
            // Absent keys leave whatever values the new instance starts with, rather than forcing
            // zero.
            if (jsonObject.has("funEnableFlag")) {
                versionInfo.funEnableFlag = jsonObject.optInt("funEnableFlag");
            }
            if (jsonObject.has("contentSupport")) {
                versionInfo.contentSupport = jsonObject.optInt("contentSupport");
            }
            
            if (jsonObject.has("msgDataVersion")) {
                versionInfo.msgDataVersion = jsonObject.optInt("msgDataVersion", 1);
            } else {
                versionInfo.msgDataVersion = 1;
            }
            
            return versionInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取缓存的 PeerDeviceVersionInfo 实例。
     * 如果缓存为空或需要刷新，将重新构建信息。
     * @param forceRefresh 是否强制刷新缓存。
     * @return 缓存的或新构建的 PeerDeviceVersionInfo 对象。
     */
    public static PeerDeviceVersionInfo getCachedVersionInfo(boolean forceRefresh) {
        // The cache does not refresh on its own: remainingSpace and the other fields stay as they
        // were at the last build until forceRefresh is true or buildVersionInfo runs.
        if (cachedInfo == null || forceRefresh) {
            cachedInfo = buildVersionInfo();
        }
        return cachedInfo;
    }
}
