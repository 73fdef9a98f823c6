/*
 * Fetches the latest package description with a GET request to the V1 updater path and turns the
 * reply into a PackageInfo for the listener. request() builds the query from gameId and openId,
 * and URLRequester delivers the reply to onResult(). Every accepted reply ends in
 * resolveRetString(), which PackManager also calls directly with JSON it builds from a URL. Only a
 * reply that parses reaches the listener, always with CODE_SUCCESS and force false.
 */
package com.tencent.grobot.nb.pack;

import android.text.TextUtils;

import com.tencent.grobot.common.Const;
import com.tencent.up.nb.common.FuncUtils;
import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.update.request.IURLRequestListener;
import com.tencent.up.nb.update.request.URLRequester;

import org.json.JSONObject;

final class PackLoaderV1 extends IPackLoader implements IURLRequestListener {
    private static final String TAG = "PackLoaderV1";

    protected PackLoaderV1(String gameId, String openId, boolean isDebug) {
        super(gameId, openId, isDebug);
    }

    @Override
    public void request() {
        // 获取NB包信息的url（GET方式）
        StringBuilder urlSB = new StringBuilder();
        urlSB.append(this.urlBase());
        // Values are appended without URL encoding, so gameId and openId go into the query exactly
        // as given.
        urlSB.append(Const.URL_PATH_UPDATER_V1)
                .append("?appKey=YOUR_APP_KEY")
                .append("&gameId=").append(this.gameId)
                .append("&openId=").append(this.openId)
                .append("&system=Android");
        URLRequester.getUrl(urlSB.toString(), this);
    }

    @Override
    public void onResult(int errCode, String content) {
        if (errCode == 0 && !TextUtils.isEmpty(content)) {
            try {
                JSONObject joData = new JSONObject(content);
                // The package object arrives as a JSON string under "data" or, when that is empty,
                // under "result"; the first non-empty one is parsed again by resolveRetString().
                String data = joData.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    resolveRetString(data);
                } else {
                    String result = joData.optString("result");
                    if (!TextUtils.isEmpty(result)) {
                        resolveRetString(result);
                    }
                }
            } catch (Exception e) {
                TLog.e(TAG, " onResult" + e);
            }
        } else if (errCode == 302) {
            if (!TextUtils.isEmpty(content)) {
                TLog.d("NBUpdate 302", "result " + content);
                JSONObject job = FuncUtils.parseUrlData(content);
                if (job != null) {
                    resolveRetString(job.toString());
                    return;
                }
            }
            TLog.d(TAG, "result null");
        }
    }

    public void resolveRetString(String dataStr) {
        TLog.d(TAG, "resolveRetString " + dataStr);
        try {
            JSONObject data = new JSONObject(dataStr);
            String sdkType = data.optString("sdkType");
            String downloadUrl = data.optString("url");
            // The file name and urlMD5 are both the MD5 of the download URL, so one URL always
            // maps to the same local zip name, and PackageInfo.equals treats packages from that
            // URL as equal.
            String fileName = FuncUtils.getStringMD5(downloadUrl) + ".zip";

            PackageInfo packageInfo = new PackageInfo();
            packageInfo.fileMD5 = data.optString("pack_md5");
            packageInfo.versionNo = data.optString("version_no");
            packageInfo.fileName = fileName;
            packageInfo.downloadUrl = downloadUrl;
            packageInfo.urlMD5 = FuncUtils.getStringMD5(downloadUrl);
            TLog.d(TAG, "服务器新包 md5 " + packageInfo.fileMD5
                    + " 版本号 " + packageInfo.versionNo + " fileName " + fileName);
            this.callListener(PackListener.CODE_SUCCESS, packageInfo, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
