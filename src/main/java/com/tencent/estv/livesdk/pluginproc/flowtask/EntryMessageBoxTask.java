/*
 * Flow step that first clears the local livesdklog directory when the calendar day has changed.
 * Then, if the entry_msgbox switch is on, it pulls message-box entries newer than a stored
 * sequence number. Each type-1 message zips the .txt log files and uploads them to a URL given in
 * the message. The flow is advanced right after the request is issued, so pulling and uploading
 * never stop the flow.
 */
package com.tencent.estv.livesdk.pluginproc.flowtask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.estv.host.flowTaskLib.FlowTask;
import com.tencent.estv.host.flowTaskLib.FlowTaskDispatcher;
import com.tencent.estv.http.HttpClient;
import com.tencent.estv.http.HttpUploadFileTask;
import com.tencent.estv.http.gson.reflect.TypeToken;
import com.tencent.estv.livesdk.httprequest.BaseResult;
import com.tencent.estv.livesdk.httprequest.EntryMessageBoxRequest;
import com.tencent.estv.livesdk.httprequest.bean.BaseResp;
import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.estv.livesdk.pluginproc.bean.EntryMessageBoxBean;
import com.tencent.estv.livesdk.utils.ESTUtil;
import com.tencent.estv.livesdk.utils.FileUtils;
import com.tencent.estv.livesdk.utils.SPUtils;
import com.tencent.tga.tlog.TLog;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 拉取消息盒子内容。
 */
public class EntryMessageBoxTask extends FlowTask<InitData> {
    private static final String TAG = "livesdk_EntryMessageBoxTask";

    private final Context mContext;

    public EntryMessageBoxTask(Context context) {
        this.mContext = context;
    }

    @Override
    public void process(final InitData data, final FlowTaskDispatcher<InitData> dispatcher) {
        TLog.i(TAG, "process entry message task");

        //日期变化后删除本地日志目录
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String newDay = simpleDateFormat.format(date);
        // Compares today's day string with the stored one. On first run the default empty string
        // never matches, so the directory is deleted then too. The new day is saved even when
        // deletion fails, so deletion is tried at most once per day.
        if (!TextUtils.equals(newDay, SPUtils.SPGetString(mContext, "log_file_data", ""))) {
            TLog.i(TAG, "prepare to delete files not from today");
            if (!FileUtils.deleteDir(mContext.getFilesDir() + "/livesdklog")) {
                TLog.i(TAG, "failed to delete files not from today");
            }
            SPUtils.SPSaveString(mContext, "log_file_data", newDay);
        }


        if (ESTUtil.getSwitch(data.authInfo, "entry_msgbox")) {
            // Starts at 0 when nothing is stored; the seq from the result is saved for the next
            // pull.
            long lastSequenceNumber = SPUtils.SPGetLong(mContext, "messgebox_seq", 0L);

            new EntryMessageBoxRequest<EntryMessageBoxBean>(lastSequenceNumber)
                    .doRequest(new TypeToken<BaseResp<EntryMessageBoxBean>>() {
                    }.getType(), new BaseResult<EntryMessageBoxBean>() {
                        @Override
                        public void onResult(EntryMessageBoxBean result) {
                            TLog.i(TAG, "request pull_entry_msgbox success, data: " + result.toString());

                            // An empty list returns before seq is saved, so the stored sequence
                            // moves only when messages arrive.
                            if (result.messageList.isEmpty()) return;

                            // Seq is saved before the messages are handled, so a message whose
                            // upload fails is not pulled again.
                            SPUtils.SPSaveLong(mContext, "messgebox_seq", result.seq);

                            //只处理类型为1的消息
                            for (int i = 0; i < result.messageList.size(); i++) {
                                EntryMessageBoxBean.MessageBean messageBean = result.messageList.get(i);
                                if (messageBean.messageType == 1) {
                                    // Each type-1 message runs its own zip and upload into the
                                    // same zip path.
                                    handleMessage(data, messageBean);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            TLog.e(TAG, "request pull_entry_msgbox failed, error code: " + errorCode
                                    + ", errorMsg: " + errorMsg);
                        }
                    });
        }

        dispatcher.next();
    }

    private void handleMessage(InitData data, EntryMessageBoxBean.MessageBean messageBean) {
        try {
            File file = new File(mContext.getFilesDir() + "/livesdklog");
            if (!file.exists() || !file.isDirectory()) {
                TLog.i(TAG, "livesdklog file is not exits, path: " + file.getPath());
                return;
            }
            String[] pathList = file.list();
            //list()可能返回null,需要判空处理
            if (null == pathList) {
                TLog.e(TAG, "the current path does not contain any files");
                return;
            }
            for (int i = 0; i < pathList.length; i++) {
                //只上传.txt日志文件，其他文件置空
                if (!pathList[i].contains(".txt")) {
                    pathList[i] = "";
                    continue;
                }
                pathList[i] = mContext.getFilesDir() + "/livesdklog/" + pathList[i];
            }
            JSONObject jsonObject = new JSONObject(messageBean.messageContent);

            // upload_url arrives URL-encoded and is decoded before the query is appended; of the
            // appended values, only msdkParam is encoded.
            String url = URLDecoder.decode(jsonObject.optString("upload_url"), "UTF-8");

            String uriString = url + "?upload_key=" + jsonObject.optString("upload_key") + "&app_type=0&client_type=1&userid=" + data.initParamBean.gameUid + "&openid=" + data.initParamBean.openId + "&area=" + data.initParamBean.areaId + "&partition=" + data.initParamBean.partition + "&platid=1&msdk_params=" + URLEncoder.encode(data.msdkParam, "UTF-8");

            // The zip is written inside the log directory itself, so the next day's directory
            // deletion also removes any zip left behind.
            final String logfilePath = mContext.getFilesDir() + "/livesdklog/" + "LiveSdkLogFiles.zip";


            FileUtils.zipFiles(Arrays.asList(pathList), logfilePath);

            HttpClient.getInstance().upload(uriString, logfilePath, new HttpUploadFileTask.HttpUploadFileCallback() {
                @Override
                public void onSuccess() {
                    TLog.i(TAG, "upload log file success");
                    // The zip is deleted after success and after failure alike.
                    File zipFile = new File(logfilePath);
                    if (zipFile.exists()) {
                        if (!zipFile.delete()) {
                            TLog.i(TAG, "upload file success but delete failed");
                        }
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    TLog.i(TAG, "upload log file failed, code: " + code + " message: " + msg);
                    File zipFile = new File(logfilePath);
                    if (zipFile.exists()) {
                        if (!zipFile.delete()) {
                            TLog.i(TAG, "upload file failed and delete failed");
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any failure, such as messageContent that is not valid JSON, is logged and that
            // message is skipped.
            TLog.e(TAG, "handling message occurred, error: " + e);
        }
    }

}
