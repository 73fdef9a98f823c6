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
    public void onGetConfigInfo(int errCode, String errMsg, boolean isShow, boolean isShowRedDot, String extra){
        // 只有设置了Unity回调对象和方法名时才转发
        if (TextUtils.isEmpty(priority.gameObjectName) || TextUtils.isEmpty(priority.methodName)){
           return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("errCode", errCode);
            // errMsg is derived from the code, so a code of 0 sends an empty errMsg.
            jsonObject.put("errMsg", IGamePriorityRetFlag.describeErrorCode(errCode));
            jsonObject.put("isShow", isShow);
            jsonObject.put("isShowRedDot", isShowRedDot);
            // If extra is null, put removes the extra key instead of storing null.
            jsonObject.put("extra", extra);
        } catch (JSONException e) {
            PrivilegeLog.logException(e);
        }
        priority.sendUnityMessage(2, jsonObject.toString());
    }

    final IGamePriority priority;
}
