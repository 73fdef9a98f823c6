/*
 * Runs the entry configuration request off the main thread and reports the outcome to an
 * IGameConfigListener. The constructor reads the game id, device id and IP address up front.
 * doInBackground resolves the Context from a weak reference, retries device-id setup when needed
 * and calls GameConfigRequest.requestConfig. onPostExecute, on the main thread, unpacks the result
 * into plain values for the listener.
 */
package com.tencent.igame.priority.sdk.wifi.module.config;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.igame.priority.sdk.IGameConfigListener;
import com.tencent.igame.priority.sdk.common.SdkSettings;
import com.tencent.igame.priority.sdk.common.g.device.DeviceIdentity;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;
import com.tencent.igame.priority.sdk.common.network.WifiUtils;
import com.tencent.igame.priority.sdk.common.task.TaskResult;

import java.lang.ref.WeakReference;

/*
 * desciption:	请求游戏配置信息的异步任务
 */
public class GameConfigTask extends AsyncTask<Void, Void, TaskResult> {
    // 省
    private String province;
    // 市
    private String city;
    // 国家码
    private String code;
    // ip地址
    private String ip;
    // 国家
    private String country;
    // 时间戳
    private int checkTime;
    // 应用ID
    private int appId;
    // 设备token
    private String deviceToken;
    // 外部传入的用户账户信息
    private String uid;
    // 外部传入的用户账户类型
    private int userType;
    // 外部传入的token
    private String token;
    // 回调接口
    private IGameConfigListener listener;
    // Context对象。用于任务处理网络请求时使用
    private WeakReference contextRef;

    public GameConfigTask(Context context, String uid
            , int userType, String token, String country, String province, String city, String code, int checkTime, IGameConfigListener listener) {
        // Only a weak reference is kept, so a Context destroyed while the task waits can be
        // collected. doInBackground then reports code 48. The IP address is read right away with
        // the context passed in.
        this.contextRef = new WeakReference(context);
        this.appId = SdkSettings.getGameId();
        this.deviceToken = DeviceIdentity.getDeviceId();
        this.uid = uid;
        this.userType = userType;
        this.token = token;
        this.ip = WifiUtils.getIpAddress(context);
        this.country = country;
        this.province = province;
        this.city = city;
        this.code = code;
        this.checkTime = checkTime;
        this.listener = listener;
    }

    @Override
    protected TaskResult doInBackground(Void... params) {
        TaskResult result = null;

        PrivilegeLog.logDebug("正在请求配置信息...");

        final Context context = (Context) this.contextRef.get();
        if (context == null) {
            result = new TaskResult();
            /*出错编码48：context对象已被销毁*/
            result.setResult(48);
        } else {
            // When no device id was available at construction, the identity module is initialized
            // with this context and read again. Whatever value that yields is passed to the
            // request.
            if (TextUtils.isEmpty(deviceToken)) {
                DeviceIdentity.initialize(context, false);
                deviceToken = DeviceIdentity.getDeviceId();
            }
            // The arguments are positional and mirror GameConfigRequest's constructor order, with
            // appId going in as gameId.
            GameConfigRequest request = new GameConfigRequest(context, appId, this.deviceToken, this.uid, this.userType, this.token, this.ip, this.country, this.province, this.city, this.code, this.checkTime);
            result = request.requestConfig();
        }
        return result;
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        super.onPostExecute(result);
        if (listener != null) {
            // The booleans and extra keep these defaults when the result is a plain TaskResult,
            // such as the code-48 result from doInBackground. The code and message are always read
            // from the result.
            int tmpResult = -1;
            String tmpErrMsg = "";
            boolean isShowEntry = false;
            boolean isRedDot = false;
            String extra = "";
            if (result instanceof GameConfigResult) {
                tmpResult = result.getResult();
                tmpErrMsg = result.getErrorMsg();
                isShowEntry = ((GameConfigResult) result).isShowEntry();
                isRedDot = ((GameConfigResult) result).isRedDot();
                extra = ((GameConfigResult) result).getExtra();
            } else {
                tmpResult = result.getResult();
                tmpErrMsg = result.getErrorMsg();
            }
            // With no listener set, the outcome is dropped without notice.
            listener.onGetConfigInfo(tmpResult, tmpErrMsg, isShowEntry, isRedDot, extra);
        }
    }
}
