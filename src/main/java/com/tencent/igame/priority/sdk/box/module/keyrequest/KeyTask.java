package com.tencent.igame.priority.sdk.box.module.keyrequest;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.igame.priority.sdk.box.module.PriorityCheckManager;
import com.tencent.igame.priority.sdk.box.module.RemoteConfigManager;
import com.tencent.igame.priority.sdk.box.module.model.SecurityDeviceStore;
import com.tencent.igame.priority.sdk.box.module.tcpauth.TcpAuthResult;
import com.tencent.igame.priority.sdk.box.module.tcpauth.TcpRequest;
import com.tencent.igame.priority.sdk.common.g.device.DeviceIdentity;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.report.ReportLogger;
import com.tencent.igame.priority.sdk.common.task.AsyncRequestTask;
import com.tencent.igame.priority.sdk.common.task.TaskResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stage 4: asks the box that passed TCP auth for a key ({merchant_id,signature,deviceid} over TCP,
 * request type 2). The box answers {result,msg,key}; the key is kept for the token request
 * (stage 5). A box that refuses reports its code.
 */
public class KeyTask extends AsyncRequestTask {

    public KeyTask(Context context) {
        super(context);
    }

    @Override
    protected void onInit() {
        super.onInit();
        state = 4;
    }

    @Override
    protected TaskResult createResult() {
        SecurityDeviceStore store = RemoteConfigManager.getInstance(context).getTokenClient().getDeviceStore();
        // Without a box address the request returns 35.
        TaskResult result = new KeyRequest(context, store).checkPrivilege();
        ReportLogger.getInstance().appendLog(2, "Key Request Result : " + result);
        return result;
    }

    @Override
    protected void onResult(TaskResult result) {
        if (result.getResult() == 0 && !TextUtils.isEmpty(result.getData())) {
            SecurityDeviceStore store = RemoteConfigManager.getInstance(context).getTokenClient().getDeviceStore();
            store.setKey(result.getData());
            store.save();
            onPrepare();
        } else {
            // An answer of 0 without a key counts as a malformed answer (36).
            PriorityCheckManager.getInstance(context).reportStage(result.getResult() == 0 ? 36 : result.getResult(), result.getErrorMsg());
        }
    }

    @Override
    protected void onPrepare() {
        PriorityCheckManager.getInstance(context).startStage(5);
    }

    /**
     * The TCP auth request's channel and signing, with the key request's body and answer.
     */
    private static class KeyRequest extends TcpRequest {

        private final SecurityDeviceStore store;

        KeyRequest(Context context, SecurityDeviceStore store) {
            super(context, store.getDeviceAddress());
            this.store = store;
            setRequestType(2);
        }

        @Override
        protected String buildRequest() throws JSONException {
            JSONObject request = new JSONObject();
            request.put("merchant_id", store.getMerchantInfo().getMerchantId());
            request.put("signature", store.getSignature());
            request.put("deviceid", DeviceIdentity.getDeviceId());
            return request.toString();
        }

        @Override
        protected TcpAuthResult parseResponse(String response) throws JSONException {
            PrivilegeLog.logInfo("Key Request Response:" + response);
            JSONObject json = new JSONObject(response);
            TcpAuthResult result = new TcpAuthResult();
            result.setResult(json.optInt("result"));
            result.setErrorMsg(json.optString("msg"));
            result.setData(json.optString("key"));
            return result;
        }
    }
}
