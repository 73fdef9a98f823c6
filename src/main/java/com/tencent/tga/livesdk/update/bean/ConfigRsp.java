/*
 * Holds the configuration values the plugin reads back from its config service: feature switches,
 * cooldowns, plugin update details and a raw configInfo byte array. Fields are public and nothing
 * here fills them. Most switches default to 0 and result to -1, so an unfilled instance reads as a
 * failed result with those switches off. toString writes a subset of the fields for logging, one
 * "name: value" per line.
 */
package com.tencent.tga.livesdk.update.bean;

public class ConfigRsp {
	/**
	 * Stays -1 until a result is assigned.
	 */
	public int result = -1;
	public int tv_switch;
	public int android_process_switch = 0; // Android是否为独立进程模式
	public String automated_window_sourceid = "";
	public int popup_window_entry = 0;
	public int chat_cd;
	public int update_available;
	/**
	 * The plugin update strings default to "" rather than null, so they can be appended or
	 * compared without a null check.
	 */
	public String plugin_ver = "";
	public String plugin_url = "";
	public String plugin_md5 = "";
	public String tv_name = "";
	public String match_guess_url = "";
	public int next_sync_time = 0;
	public String pop_bk = "";
	public String simulate_defaultbtn_url = ""; // 模拟添加按钮地址
	public int popup_cd;
	public int popup_report_interval = 0;
	public int banner_switch = 0;
	public int getSubSwitch = 0;
	public int simulate_popwin_switch = 0;
	/**
	 * p2p开关
	 */
	public int p2p_switch;
	public int simulate_popup_cd;
	public int simulate_popwin_enterplayer_switch;
	public int xp2p_switch;
	public int bugly_switch = 0;  //bugly开关
	public int qimei_switch = 0; //qimei开关
	public int popsm_window_switch = 0;//弹窗开关
	public int starvip_switch = 0;
	public int pop_window_animation_switch;
	public int automated_window_switch;
	public int wsq_void_switch;
	public int prevent_offline_switch;
	/**
	 * Null until assigned, and not included in toString.
	 */
	public byte[] configInfo;
	public int log_switch;
	@Override
	public String toString() {
		// Only 17 fields are printed; fields such as p2p_switch, log_switch, banner_switch and
		// configInfo are left out.
		StringBuilder sb = new StringBuilder();
		sb.append("result: ").append(result).append("\n");
		sb.append("tv_switch: ").append(tv_switch).append("\n");
		sb.append("popup_window_entry: ").append(popup_window_entry).append("\n");
		sb.append("chat_cd: ").append(chat_cd).append("\n");
		sb.append("update_available: ").append(update_available).append("\n");
		sb.append("plugin_ver: ").append(plugin_ver).append("\n");
		sb.append("plugin_url: ").append(plugin_url).append("\n");
		sb.append("plugin_md5: ").append(plugin_md5).append("\n");
		sb.append("next_sync_time: ").append(next_sync_time).append("\n");
		sb.append("xp2p_switch: ").append(xp2p_switch).append("\n");
		sb.append("popsm_window_switch: ").append(popsm_window_switch).append("\n");
		sb.append("starvip_switch: ").append(starvip_switch).append("\n");
		sb.append("automated_window_switch: ").append(automated_window_switch).append("\n");
		sb.append("pop_window_animation_switch: ").append(pop_window_animation_switch).append("\n");
		sb.append("automated_window_sourceid: ").append(automated_window_sourceid).append("\n");
		sb.append("bugly_switch: ").append(bugly_switch).append("\n");
		sb.append("qimei_switch: ").append(qimei_switch).append("\n");
		return sb.toString();
	}
}
