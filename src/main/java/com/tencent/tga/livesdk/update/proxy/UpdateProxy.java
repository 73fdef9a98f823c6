/*
 * Fetches the plugin's remote configuration: the request body names every config key wanted, along
 * with user and device details, and the reply is kept as raw text. getUrl targets a fixed path on
 * Configs.domain_http plus getParameter's query string. convertParamToPbReqBuf builds the UTF-8
 * JSON body, including a device level computed from UnityPlayer.currentActivity. parsePbRspBuf
 * only decodes the reply into param.response and does not parse it, so its meaning is left to code
 * that reads the Param afterwards.
 */
package com.tencent.tga.livesdk.update.proxy;

import android.os.Build;

import com.loopj.android.tgahttp.Configs.Configs;
import com.loopj.android.tgahttp.httputil.HttpBaseUrlWithParameterProxy;
import com.ryg.utils.LOG;
import com.tencent.tga.livesdk.uitl.HardwareUtil;
import com.tencent.tga.livesdk.uitl.JsonHandleUtils;
import com.tencent.tga.livesdk.uitl.TGAPluginConstant;
import com.tencent.tga.livesdk.uitl.VersionUtil;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProxy extends HttpBaseUrlWithParameterProxy<UpdateProxy.Param> {

	private static final String TAG = TGAPluginConstant.TGA_LOG_PREFIX + UpdateProxy.class.getSimpleName();


	@Override
	protected String getUrl(Param param) {
		String url = "https://" + Configs.domain_http + "/app/zalvetra/getZalvetraCfg";
		url = url + getParameter(param);

		return url;
	}

	@Override
	protected byte[] convertParamToPbReqBuf(Param param) {
		JSONObject content = new JSONObject();
		try {
			// Only the keys listed here are requested, so a new config value needs its key added
			// to this array.
			JSONArray config_key = new JSONArray();
			config_key.put("android_process_switch");
			config_key.put("chat_cd");
			config_key.put("tv_switch");
			config_key.put("update_cfg");
			config_key.put("tv_name");
			config_key.put("next_sync_time");
			config_key.put("popup_window_entry");
			config_key.put("sync_num");
			config_key.put("open_tab");
			config_key.put("pop_bk");
			config_key.put("popup_cd");
			config_key.put("wsq_vod_switch");
			config_key.put("popup_report_interval");
			config_key.put("tab_list");
			config_key.put("banner_switch");
			config_key.put("popwin_entertv_switch");
			config_key.put("new_user_switch");
			config_key.put("back_user_switch");
			config_key.put("back_user_banner_switch");
			config_key.put("new_user_banner_switch");
			config_key.put("static_frame_switch");
			config_key.put("subscribe_url");
			config_key.put("sub_entry_url");
			config_key.put("new_user_exit_popup_switch");
			config_key.put("new_user_exit_popup_bg");
			config_key.put("new_user_popup_switch");
			config_key.put("back_user_show_nick_switch");
			config_key.put("back_user_task_pop_switch");
			config_key.put("back_user_task_act_switch");
			config_key.put("popup_sub_status_switch");
			config_key.put("popup_default_button_urls");
			config_key.put("simulate_popwin_switch");
			config_key.put("simulate_popup_cd");
			config_key.put("simulate_popup_default_button_urls");
			config_key.put("simulate_popwin_enterplayer_switch");
			config_key.put("xp2p_switch");
			config_key.put("p2p_switch");
			config_key.put("bugly_switch");
			config_key.put("android_qimei_switch");
			config_key.put("enhanceAuthenZalvetra_switch");
			config_key.put("anti_addiction_switch");
			config_key.put("anti_addiction_notice_msg");
			config_key.put("goto_smh_url");
			config_key.put("popsm_window_switch");
			config_key.put("automated_window_switch");
			config_key.put("pop_window_animation_switch");
			config_key.put("automated_window_sourceid");
			config_key.put("log_switch");
			config_key.put("starvip_switch");
			config_key.put("popup_predownloading_switch");
			config_key.put("popup_predownloading_break_cd");
			config_key.put("skin_change_switch");
			config_key.put("skin_animation_switch");
			config_key.put("skin_cfg");
			config_key.put("atmosphere_transitions");
			config_key.put("old_report_off");
			content.put("config_key", config_key);
			content.put("uid", param.gameUid);
			// ver and os_ver are sent as strings, while client_type is taken from Configs as is.
			content.put("ver", String.valueOf(Configs.plugin_version));
			content.put("os_ver", String.valueOf(Build.VERSION.SDK_INT));
			content.put("model", VersionUtil.getModel());
			// machine_code carries the device manufacturer from Build.MANUFACTURER.
			content.put("machine_code", Build.MANUFACTURER);
			content.put("client_type", Configs.CLIENT_TYPE);
			content.put("area_id", param.areaid);
			// sourceid is always the string "1".
			content.put("sourceid", String.valueOf(1));

			content.put("openid", param.openid);
			content.put("account_type", param.accountType);

			//获取用户是否成年字段
			content.put("adult_type", param.adult_type);
			content.put("age", param.age);
			//传入机型等级
			int deviceLvl = HardwareUtil.judgeDeviceLevel(UnityPlayer.currentActivity);
			content.put("device_level", deviceLvl);


		} catch (JSONException e) {
			// A failed put is printed, and the body is sent with the fields added before it.
			e.printStackTrace();
		}
		String jsonString = content.toString();
		LOG.e(TAG,"req config data ="+JsonHandleUtils.jsonHandle(jsonString));
		try {
            return jsonString.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        // UTF-8 is a charset every Java runtime must support, so this null return is not reached
        // in practice.
        return null;
	}

	@Override
	protected int parsePbRspBuf(byte[] data, Param param) {

		try {
			// If decoding fails, response keeps its previous value, null on a new Param; the
			// method returns 0 in every case.
			param.response = new String(data, "utf-8");
			LOG.e(TAG,"reponse json: " + JsonHandleUtils.jsonHandle(param.response));
		} catch (Throwable e) {
			e.printStackTrace();
			LOG.e(TAG, "json :"+ e.getMessage());
		}
		return 0;
	}

	/**
	 * gameUid through age are request inputs; response is the only output, holding the raw reply
	 * text.
	 */
	public static class Param{
		public String gameUid;
		public String areaid;
		public String openid;
		public String accountType;
		public int adult_type;
		public int age;
		public String response;
	}
}
