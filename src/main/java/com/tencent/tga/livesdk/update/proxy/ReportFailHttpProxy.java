/*
 * Posts a single key/value report as a one-element JSON array to a data-report endpoint, and skips
 * the request entirely when TGAPluginManager.oldReportOff is set. The host depends on
 * Configs.ENVIRONMENT, and the query string carries a shared sequence number and an MD5 token.
 * getToken hashes req_body, a base-class field, so the token matches this request only when that
 * field already holds this request's body. parsePbRspBuf stores the server's "result" in
 * param.result, or -1 when the reply cannot be parsed.
 */
package com.tencent.tga.livesdk.update.proxy;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.loopj.android.tgahttp.Configs.Configs;
import com.tencent.tmes.mix.http.MD5Util;
import com.loopj.android.tgahttp.httputil.HttpBaseUrlProxy;
import com.ryg.utils.LOG;
import com.tencent.tga.livesdk.TGAPluginManager;
import com.tencent.tga.livesdk.uitl.TGAPluginConstant;
import com.tencent.tga.livesdk.uitl.VersionUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportFailHttpProxy extends HttpBaseUrlProxy<ReportFailHttpProxy.Param> {
	public static class Param {
		public String uid = "DefaultUID";
		public String areaId = "0";
		public String key = "";
		public String value = "";
		public int result = -1;
	}

	private static final String TAG = TGAPluginConstant.TGA_LOG_PREFIX + ReportFailHttpProxy.class.getSimpleName();
	public static final String REPORT_TEST_IP_URL = "https://%s/app/tgatv_api/dataReport";
	public static final String REPORT_DOMAIN_URL = "https://stats.example/app/tgatv_api/dataReport";

	@Override
	protected String getUrl(Param param) {
		// Locked on Configs.class so that reading HTTP_SEQ into the query and then incrementing it
		// happen as one step with respect to other code that locks the same class.
		synchronized (Configs.class) {
			String uri = "";
			try {
				// Environments up to ENVIRONMENT_ADAPT use the host in Configs.domain_http; higher
				// values use the fixed report domain.
				if (Configs.ENVIRONMENT <= Configs.ENVIRONMENT_ADAPT) {
					uri = (String.format(REPORT_TEST_IP_URL, Configs.domain_http));
					uri += getParameter(param);
				} else {
					uri = (REPORT_DOMAIN_URL);
					uri += getParameter(param);
				}
			} catch (Exception e) {
				// If building the URL throws, "" is returned, and the sequence number is still
				// incremented below.
				Log.e(TAG, "ReportFailHttpProxy  getUrl : " + e.getMessage());
			}
			// Incremented after the query is built, so the seq in this URL and the one inside its
			// token are the same pre-increment value.
			Configs.HTTP_SEQ++;
			return uri;
		}
	}

	@Override
	protected String getParameter(Param param) {
		// client_type is fixed at "6"; only the model is URL-encoded, while uid and areaId are
		// inserted unencoded.
		return String.format("?client_type=%s&client_ver=%s&seq=%s&token=%s&uid=%s&model=%s&os_ver=%s&area_id=%s",
				"6", Configs.plugin_version, Configs.HTTP_SEQ, getToken(param, param.uid), param.uid,
				Uri.encode(VersionUtil.getModel()), Build.VERSION.SDK_INT, param.areaId);
	}

	@Override
	protected String getToken(Param param, String uid) {
		if (uid == null)
			uid = "";
		// token = md5(md5(body + HTTP_KEY_NEW) + uid + seq), where a null uid contributes "".
		return MD5Util.md5(MD5Util.md5(new String(req_body) + Configs.HTTP_KEY_NEW) + uid + Configs.HTTP_SEQ);
	}

	@Override
	protected byte[] convertParamToPbReqBuf(Param param) {
		// Each request carries exactly one {"key","value"} object inside an array.
		JSONArray requestArray = new JSONArray();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("key", param.key);
			jsonObject.put("value", param.value);
			requestArray.put(jsonObject);
			LOG.e(TAG, "ReportFailHttpProxy content " + jsonObject.toString());
		} catch (Exception e) {
			Log.e(TAG, "ReportFailHttpProxy convertParamToPbReqBuf 数据处理异常 : " + e.getMessage());
		}
		try {
			return requestArray.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}

	@Override
	protected int parsePbRspBuf(byte[] data, Param param) {
		try {
			String json_str = new String(data, "utf-8");
			Log.e(TAG, "ReportFailHttpProxy  parsePbRspBuf : " + json_str);
		} catch (UnsupportedEncodingException e) {
		}
		try {
			String json = new String(data, "utf-8");
			JSONObject jsonObj = new JSONObject(json);
			// A reply without a "result" key sets result to 0, while unreadable JSON leads to -1
			// below.
			param.result = jsonObj.optInt("result");
		} catch (Exception e) {
			Log.e(TAG, "ReportFailHttpProxy parsePbRspBuf 数据处理异常 : " + e.getMessage());
			param.result = -1;
			return -1;
		}
		return 0;
	}

	@Override
	public void postReq(Context context, HttpBaseUrlProxy.Callback cb, Param param) {
		// When the flag is set, no request is made and the callback is never invoked.
		if (TGAPluginManager.oldReportOff)
			return;
		super.postReq(context, cb, param);
	}
}
