/*
 * Requests the automated pop-up window configuration over HTTPS from the host in
 * Configs.domain_http. getUrl appends getParameter's query string to a fixed path,
 * convertParamToPbReqBuf turns the Param fields into a UTF-8 JSON body, and parsePbRspBuf writes
 * the outcome back into the same Param. Param therefore carries both the request inputs and the
 * outputs: result, and on result 0 also popup_window_entry set to 1 and the whole response text in
 * resultstr.
 */
package com.tencent.tga.livesdk.update.proxy;

import android.net.Uri;
import android.text.TextUtils;

import com.loopj.android.tgahttp.Configs.Configs;
import com.loopj.android.tgahttp.httputil.HttpBaseUrlWithParameterProxy;
import com.ryg.utils.LOG;
import com.tencent.tga.livesdk.uitl.JsonHandleUtils;
import com.tencent.tga.livesdk.uitl.TGAPluginConstant;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopWindowV72Proxy extends HttpBaseUrlWithParameterProxy<PopWindowV72Proxy.Param> {

	public static final String TAG = TGAPluginConstant.TGA_LOG_PREFIX + "PopWindowV72Proxy";

	@Override
	protected String getUrl(Param param) {
		String url = "https://" + Configs.domain_http + "/app/zalvetra/getZalvetraPopupAutomatedWindow";
		url = url + getParameter(param);
		return url;
	}

	@Override
	protected byte[] convertParamToPbReqBuf(Param param) {
		JSONObject jsonObject= new JSONObject();
		try {
			jsonObject.put("account_type", param.accountType);
			jsonObject.put("appid", param.appid);
			jsonObject.put("area_id", param.areaId);
			jsonObject.put("client_type", param.clientType);
			jsonObject.put("game_id", param.gameId);
			jsonObject.put("game_ver", param.game_ver);
			jsonObject.put("machine_code", "machine_code");
			jsonObject.put("model", param.model);
			jsonObject.put("os_ver", param.os_ver);
			jsonObject.put("plugin_md5", param.pluginMd5);
			jsonObject.put("plugin_ver", param.pluginVer);
			jsonObject.put("uid", param.uid);
			jsonObject.put("game_openid", param.openid);
			// The single openid is sent under three keys: game_openid, openid and game_open_id.
			jsonObject.put("openid", param.openid);
			jsonObject.put("game_open_id", param.openid);
			jsonObject.put("config_sourceid",param.automatedWindowSourceid);
			// An empty or malformed heroInfo still yields an array here, so the key is always
			// present in the body.
			jsonObject.put("hero_id_list",getHeroIdList(param));
			// window_ver is sent as the fixed value 2.
			jsonObject.put("window_ver",2);
		} catch (JSONException e) {
			// A failed put is printed, and the body is sent with whatever fields were added before
			// it.
			e.printStackTrace();
		}
		String jsonString = jsonObject.toString();
		LOG.e(TAG,"req config data ="+jsonString);
		try {
            // UTF-8 is a charset every Java runtime must support, so the null return after this is
            // not reached in practice.
            return jsonString.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return null;
	}

	// heroInfo is a JSON array of arrays; the first element of each entry is the hero id
	private JSONArray getHeroIdList(Param param){
		JSONArray heroIdList = new JSONArray();
		try {
			LOG.e(TAG, "mHeroInfoJson : " + param.heroInfo);
			if (!TextUtils.isEmpty(param.heroInfo)) {
				JSONArray jsonArray = new JSONArray(param.heroInfo);
				JSONArray array;
				for (int i = 0; i < jsonArray.length(); i++) {
					array = jsonArray.getJSONArray(i);
					heroIdList.put(Integer.valueOf(array.get(0).toString()));
				}
			}
		} catch (Exception e) {
			LOG.e(TAG, "getHeroIdList hero_id_list error : " + e.getMessage());
		}
		return heroIdList;
	}

	private static String replaceUrlWithParam(String url,Map<String,String> params) {

		Uri uri = Uri.parse(url);
		Uri.Builder uriBuilder = uri.buildUpon();
		uriBuilder.clearQuery();
		LOG.e(TAG," url:  "+url);
		Set<String> querys = uri.getQueryParameterNames();
		for (String query:querys) {
			String value  = uri.getQueryParameter(query);
			if (TextUtils.isEmpty(value)) {
				if (params.containsKey(query)) {
					value = params.get(query);
				}
			}

			uriBuilder.appendQueryParameter(query,value);
		}
		url = uriBuilder.build().toString();

		LOG.e(TAG," newUrl:  "+url);
		for (String key:params.keySet()) {
			if (!url.contains(key)) {
				String value = params.get(key);
				uriBuilder.appendQueryParameter(key,value);
			}
		}
		url = uriBuilder.build().toString();
		LOG.e(TAG," newUrl2:  "+url);
		return url;
	}

	@Override
	protected int parsePbRspBuf(byte[] data, Param param) {
		String json = "";
		try {
			json = new String(data, "utf-8");
			JSONObject jsonObject = new JSONObject(json);
			LOG.e(TAG,"response json: " + JsonHandleUtils.jsonHandle(jsonObject.toString()));
			// optInt gives 0 when the response has no "result" key, which the next check treats as
			// success.
			param.result = jsonObject.optInt("result");
			if(param.result == 0){
				param.popup_window_entry = 1;
				param.resultstr = jsonObject.toString();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			LOG.e(TAG, "json :"+ e.getMessage());
		}
		// Returns 0 even when decoding or parsing fails; such a failure shows only as param.result
		// keeping its earlier value, -1 on a new Param.
		return 0;
	}

	/**
	 * The fields up to heroInfo are request inputs; result, popup_window_entry and resultstr are
	 * outputs with the defaults -1, 0 and "".
	 */
	public static class Param{
		public String pluginVer;
		public String pluginMd5;
		public String appid;
		public String gameId;
		public String game_ver;
		public String os_ver;
		public String model;
		public int clientType;
		public int accountType;
		public String areaId;
		public String uid;
		public String openid;
		public String automatedWindowSourceid;
		public String heroInfo;
		public int result = -1;
		public int popup_window_entry = 0;
		public String resultstr = "";
	}


}
