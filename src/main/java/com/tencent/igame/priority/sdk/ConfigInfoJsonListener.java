package com.tencent.igame.priority.sdk;

import android.text.TextUtils;

import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigInfoJsonListener implements IGameConfigListener{
    ConfigInfoJsonListener(IGamePriority callback) {
        priority = callback;
    }

    @Override
    public void onGetConfigInfo(int flag, String enable, boolean lock, boolean status, String extParams){
        // 只有设置了Unity回调对象和方法名时才转发
        if (TextUtils.isEmpty(priority.gameObjectName) || TextUtils.isEmpty(priority.methodName)){
           return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", flag);
            // errMsg is derived from the code, so a flag of 0 sends an empty errMsg.
            jsonObject.put("errMsg", IGamePriorityRetFlag.describeErrorCode(flag));
            jsonObject.put("isShow", lock);
            jsonObject.put("isShowRedDot", status);
            // If extParams is null, put removes the extra key instead of storing null.
            jsonObject.put("extra", extParams);
        } catch (JSONException e) {
            PrivilegeLog.logException(e);
        }
        priority.sendUnityMessage(2, jsonObject.toString());
    }

    final IGamePriority priority;
}
