/*
 * Describes a device on the local network and converts between three forms: built from local init
 * info, written as a flat JSON string, and parsed back from such a string. copyOf and fromInitInfo
 * both set deviceHash to the current LocalNetSession key instead of any passed-in value.
 * fromInitInfo also reads the current core stage and the configured server instance name, so its
 * output depends on shared state at call time.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkInitInfo;
import com.belmeno.mgpa.bilink.BiLinkStage;
import com.belmeno.mgpa.toolkit.privacy.PrivacyDeviceInfo;

import org.json.JSONObject;

public class LocalNetDevice {

    public String nickName;

    public String uuid;

    public String programVersion;

    public String sourceVersion;

    public String extraData;

    public String type;

    /**
     * Starts at 1, but fromJson sets 0 when the key is absent, because optInt there has no
     * fallback.
     */
    public int protocol = 1;

    public int version;

    public String deviceModel;

    public int platType;

    public int role;

    public String deviceHash;

    public String address;

    public int port;

    public int status = 0;

    public String serverInstance;

    public int stage = 0;

    /**
     * Android's JSONObject drops a key whose value is null, so a null nickName is absent from the
     * text. fromJson then reads it back as an empty string.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("nickName", this.nickName);
            json.put("uuid", this.uuid);
            json.put("programVersion", this.programVersion);
            json.put("sourceVersion", this.sourceVersion);
            json.put("extraData", this.extraData);
            json.put("type", this.type);
            json.put("protocol", this.protocol);
            json.put("version", this.version);
            json.put("deviceModel", this.deviceModel);
            json.put("platType", this.platType);
            json.put("role", this.role);
            json.put("deviceHash", this.deviceHash);
            json.put("address", this.address);
            json.put("port", this.port);
            json.put("status", this.status);
            json.put("serverInstance", this.serverInstance);
            json.put("stage", this.stage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    @Override
    public String toString() {
        // Prints only nickName, uuid and stage; toJson gives every field.
        return "LocalNetDevice{" +
                "nickName='" + nickName + '\'' +
                ", uuid='" + uuid + '\'' +
                ", stage=" + stage +
                '}';
    }

    /**
     * Copies each field except deviceHash, which takes the current session key instead of src's
     * value. A null src throws NullPointerException.
     */
    public static LocalNetDevice copyOf(LocalNetDevice src) {
        LocalNetDevice dest = new LocalNetDevice();
        dest.nickName = src.nickName;
        dest.uuid = src.uuid;
        dest.programVersion = src.programVersion;
        dest.sourceVersion = src.sourceVersion;
        dest.extraData = src.extraData;
        dest.type = src.type;
        dest.protocol = src.protocol;
        dest.version = src.version;
        dest.deviceModel = src.deviceModel;
        dest.platType = src.platType;
        dest.role = src.role;
        dest.deviceHash = LocalNetSession.INSTANCE.getSessionKey();
        dest.address = src.address;
        dest.port = src.port;
        dest.status = src.status;
        dest.serverInstance = src.serverInstance;
        dest.stage = src.stage;
        return dest;
    }

    /**
     * Names and versions come from the init info, with extraData taken from currentExtraVersion.
     * Fixed values set version 204, platType 0 and status 0, and protocol keeps its initializer 1.
     */
    public static LocalNetDevice fromInitInfo(BiLinkInitInfo biLinkInitInfo, String address, int port) {
        LocalNetDevice device = new LocalNetDevice();
        device.nickName = biLinkInitInfo.nickName;
        device.uuid = biLinkInitInfo.uuid;
        device.programVersion = biLinkInitInfo.currentProgramVersion;
        device.sourceVersion = biLinkInitInfo.currentSourceVersion;
        device.extraData = biLinkInitInfo.currentExtraVersion;
        device.type = "TGPA";
        device.version = 204;
        device.deviceModel = PrivacyDeviceInfo.getModel();
        device.platType = 0;
        device.role = biLinkInitInfo.role;
        device.deviceHash = LocalNetSession.INSTANCE.getSessionKey();
        device.address = address;
        device.port = port;
        device.status = 0;
        device.serverInstance = BiLinkConfig.getServerInstanceName();
        device.stage = BiLinkCore.getInstance().getStage().stage;
        return device;
    }

    /**
     * Returns null when parsing throws, for example for text that is not a JSON object, so callers
     * must check. Missing strings become empty and missing ints become 0, except stage, which
     * falls back to INITED.
     */
    public static LocalNetDevice fromJson(String json) {
        try {
            LocalNetDevice device = new LocalNetDevice();
            JSONObject obj = new JSONObject(json);
            device.nickName = obj.optString("nickName");
            device.uuid = obj.optString("uuid");
            device.programVersion = obj.optString("programVersion");
            device.sourceVersion = obj.optString("sourceVersion");
            device.extraData = obj.optString("extraData");
            device.type = obj.optString("type");
            device.protocol = obj.optInt("protocol");
            device.version = obj.optInt("version");
            device.deviceModel = obj.optString("deviceModel");
            device.platType = obj.optInt("platType");
            device.role = obj.optInt("role");
            device.deviceHash = obj.optString("deviceHash");
            device.address = obj.optString("address");
            device.port = obj.optInt("port");
            device.status = obj.optInt("status");
            device.serverInstance = obj.optString("serverInstance", "");
            device.stage = obj.optInt("stage", BiLinkStage.INITED.stage);
            return device;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
