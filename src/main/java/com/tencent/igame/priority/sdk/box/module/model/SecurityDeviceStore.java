package com.tencent.igame.priority.sdk.box.module.model;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.storage.PrefNames;
import com.tencent.igame.priority.sdk.common.storage.PrefsStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the phone knows about the venue box (the "security device"): the candidate IPs from the
 * lookup, the box that answered, its merchant and signature, the key it gave and the token the
 * server issued. save() keeps it in the priority store; load() reads it back.
 */
public class SecurityDeviceStore {

    private static final String STORE_KEY = PrefNames.getPriorityName() + "_key_security_device";

    private MerchantInfo merchantInfo;

    private String signature;

    private List<ServerAddress> mayIps = new ArrayList<>();

    private ServerAddress deviceAddress;

    private String key;

    private String token;

    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    public void setMerchantInfo(MerchantInfo merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public List<ServerAddress> getMayIps() {
        return mayIps;
    }

    public void setMayIps(List<ServerAddress> mayIps) {
        this.mayIps = mayIps;
    }

    public ServerAddress getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(ServerAddress deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void save() {
        try {
            JSONObject json = new JSONObject();
            if (merchantInfo != null) {
                json.put("merchant_id", merchantInfo.getMerchantId());
                json.put("netbar_account", merchantInfo.getNetBarAccount());
            }
            json.put("signature", signature);
            JSONArray ips = new JSONArray();
            for (ServerAddress address : mayIps) {
                ips.put(address.toString());
            }
            json.put("may_ips", ips);
            json.put("device_address", deviceAddress == null ? null : deviceAddress.toString());
            json.put("key", key);
            json.put("token", token);
            PrefsStore.put(STORE_KEY, json.toString());
        } catch (JSONException e) {
            PrivilegeLog.logException(e);
        }
    }

    public static SecurityDeviceStore load() {
        SecurityDeviceStore store = new SecurityDeviceStore();
        String saved = PrefsStore.get(STORE_KEY, "").getString();
        if (saved.isEmpty()) {
            return store;
        }
        try {
            JSONObject json = new JSONObject(saved);
            if (json.has("merchant_id")) {
                MerchantInfo info = new MerchantInfo();
                info.setMerchantId(json.optString("merchant_id"));
                info.setNetBarAccount(json.optString("netbar_account"));
                store.merchantInfo = info;
            }
            store.signature = json.optString("signature", null);
            JSONArray ips = json.optJSONArray("may_ips");
            for (int i = 0; ips != null && i < ips.length(); i++) {
                store.mayIps.add(toAddress(ips.getString(i)));
            }
            store.deviceAddress = json.has("device_address") ? toAddress(json.getString("device_address")) : null;
            store.key = json.optString("key", null);
            store.token = json.optString("token", null);
        } catch (JSONException e) {
            PrivilegeLog.logException(e);
        }
        return store;
    }

    private static ServerAddress toAddress(String text) {
        ServerAddress address = new ServerAddress();
        int colon = text.lastIndexOf(':');
        address.setIp(text.substring(0, colon));
        address.setPort(Integer.parseInt(text.substring(colon + 1)));
        return address;
    }

    @Override
    public String toString() {
        return " [MerchantId]=" + (merchantInfo == null ? null : merchantInfo.getMerchantId())
                + " [NetBarAccount]=" + (merchantInfo == null ? null : merchantInfo.getNetBarAccount())
                + " [Signature]=" + (signature == null || signature.isEmpty() ? "" : "***")
                + " [Device]=" + deviceAddress;
    }
}
