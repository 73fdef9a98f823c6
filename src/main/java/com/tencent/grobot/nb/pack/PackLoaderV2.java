/*
 * Requests the latest package from the V2 updater path, checks that the reply belongs to this app,
 * game and platform, and reports the outcome to the listener. Every outcome produces a callback: a
 * PackageInfo with CODE_SUCCESS, CODE_DATA_ERROR for malformed or mismatched data, or the server
 * or transport code passed through. PackManager relies on these failure callbacks to fall back to
 * the V1 loader. The package description is read from the query parameters of the "realLink" URL.
 */
package com.tencent.grobot.nb.pack;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.grobot.common.Const;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.update.request.IURLRequestListener;
import com.tencent.up.nb.update.request.URLRequester;

import org.json.JSONException;
import org.json.JSONObject;

final class PackLoaderV2 extends IPackLoader implements IURLRequestListener {

    private static final String TAG = "PackLoaderV2";

    public PackLoaderV2(String gameId, String openId, boolean isDebug) {
        super(gameId, openId, isDebug);
    }

    @Override
    public void request() {
        StringBuilder urlSB = new StringBuilder();
        urlSB.append(this.urlBase());
        // The query matches V1's, with the SDK version from Const.VERSION added.
        urlSB.append(Const.URL_PATH_UPDATER_V2)
                .append("?appKey=YOUR_APP_KEY")
                .append("&gameId=").append(this.gameId)
                .append("&openId=").append(this.openId)
                .append("&system=Android")
                .append("&version=").append(Const.VERSION);
        URLRequester.getUrl(urlSB.toString(), this);
    }

    @Override
    public void onResult(int code, String result) {
        if (code == 0 && !TextUtils.isEmpty(result)) {
            try {
                JSONObject dataJO = new JSONObject(result);
                // A missing errCode defaults to -1, the same value as CODE_DATA_ERROR. Any
                // non-zero value is forwarded unchanged by the else branch below.
                int errCode = dataJO.optInt("errCode", -1);
                if (errCode == 0) {
                    JSONObject jo = dataJO.optJSONObject("data");
                    if (jo != null) {
                        String appKey = jo.optString("appKey");
                        String userGameId = jo.optString("gameId");
                        String system = jo.optString("system");
                        // Rejects replies whose echoed appKey, gameId or system differ from what
                        // this request sent. For example, a reply for another gameId yields
                        // CODE_DATA_ERROR and no package.
                        if (!"YOUR_APP_KEY".equals(appKey) || !this.gameId.equals(userGameId) || !"Android".equals(system)) {
                            this.callListener(PackListener.CODE_DATA_ERROR, null, false);
                            return;
                        }

                        String realLink = jo.optString("realLink");
                        if (!TextUtils.isEmpty(realLink)) {
                            try {
                                Uri uri = Uri.parse(realLink);
                                // The zip MD5 and the forced flag come from the realLink query.
                                // For example, a realLink whose query is md5=ab12&forced=1 gives
                                // fileMD5 "ab12" and force true; a forced value other than "1", or
                                // none at all, gives false. A link without md5 is rejected.
                                String md5 = uri.getQueryParameter("md5");
                                String forcedStr = uri.getQueryParameter("forced");
                                if (!TextUtils.isEmpty(md5)) {
                                    PackageInfo packageInfo = new PackageInfo();
                                    packageInfo.fileMD5 = md5;
                                    packageInfo.versionNo = jo.optString("reqVersion");
                                    packageInfo.fileName = FuncUtils.getStringMD5(realLink) + ".zip";
                                    packageInfo.downloadUrl = realLink;
                                    packageInfo.urlMD5 = FuncUtils.getStringMD5(realLink);
                                    this.callListener(PackListener.CODE_SUCCESS, packageInfo, "1".equals(forcedStr));
                                } else {
                                    this.callListener(PackListener.CODE_DATA_ERROR, null, false);
                                }
                            } catch (NullPointerException | UnsupportedOperationException exp) {
                                this.callListener(PackListener.CODE_DATA_ERROR, null, false);
                            }
                        } else {
                            this.callListener(PackListener.CODE_DATA_ERROR, null, false);
                        }
                    } else {
                        this.callListener(PackListener.CODE_DATA_ERROR, null, false);
                    }
                } else {
                    this.callListener(errCode, null, false);
                }
            } catch (JSONException e) {
                TLog.e(TAG, " onResult" + e);
                this.callListener(PackListener.CODE_DATA_ERROR, null, false);
            }
        } else {
            // A transport result other than 0 is forwarded as the error code with no package.
            this.callListener(code, null, false);
        }
    }
}
