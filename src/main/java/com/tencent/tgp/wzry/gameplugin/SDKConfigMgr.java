/*
 * Fetches a small remote JSON config on a background thread, stores its enable flag, client
 * package and client version in SharedPreferences, and serves all three from there. The
 * constructor and each public getter call ensureConfigLoaded. That method starts a thread only
 * while no load has succeeded, none is running and fewer than MAX_RETRY attempts were made. The
 * thread builds a query URL from device and installed-app data, downloads it through
 * HttpUtilForSDK and hands the text to parseConfig. Getters never wait for the download, so early
 * calls see values stored earlier or the built-in defaults.
 */
package com.tencent.tgp.wzry.gameplugin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * SDK远端配置管理
 */
public class SDKConfigMgr {
	private static final String TAG = "SDKConfigMgr";

	public static final String PREF_TGP_GAME_PLUGIN = "tgp_game_plugin";
	private static final String KEY_ENABLE = "enable";
	private static final String KEY_CLIENT_PKG = "client";
	private static final String KEY_CLIENT_VER = "client_ver";

	/** A setting: the tests point it at the loopback stand-in (stubs/com/tencent/tgp/wzry/standin). */
	public static String CONFIG_URL = "https://qt.qq.com/lua/tgp_app/get_sdk_config";

	/**
	 * Once mLoadTimes reaches this count, ensureConfigLoaded starts no more attempts for this
	 * instance.
	 */
	public static final int MAX_RETRY = 2;

	public static final String MODEL = "model";
	public static final String GAME_VERSION = "game_ver";
	public static final String GAMEHELPER_VER = "gamehelper_ver";
	public static final String GAMEHELPER_ZALVETRA_VER = "gamehelper_zalvetra_ver";
	public static final String OS_VERSION = "os_ver";
	public static final String OS_TYPE = "os_type";
	public static final String RAM = "ram";

	private static String PHONE_MODEL = "";

	public static String getPhoneModel() {
		if (!TextUtils.isEmpty(PHONE_MODEL)) {
			return PHONE_MODEL;
		}
		PHONE_MODEL = Build.MODEL;

		return PHONE_MODEL;
	}

	private SharedPreferences mPref;
	/**
	 * mLoading is true while a download runs, mLoadSuccess becomes true after a response that
	 * parses as JSON, and mLoadTimes counts started attempts, failed ones included; all three are
	 * accessed under this object's lock.
	 */
	private boolean mLoading;
	private boolean mLoadSuccess;
	private int mLoadTimes;

	private Context mContext;

	/** 当前游戏APP的版本号 */
	private Integer mCurGameVersion;

	/**
	 * These are null until first queried; a 0 from a missing package is cached like any other
	 * value and not looked up again.
	 */
	private Integer mGameHelperVersion;

	private Integer mGameHelperZalvetraVersion;

	public SDKConfigMgr(Context context) {
		mContext = context;
		mPref = context.getSharedPreferences(PREF_TGP_GAME_PLUGIN, Context.MODE_PRIVATE);
		ensureConfigLoaded();
	}

	/**
	 * 是否允许开启该插件，远端配置，默认值为true
	 */
	public synchronized boolean isPluginEnable() {
		// Both the stored default and the catch yield true, so the plugin stays enabled unless a
		// saved config set enable to false.
		try {
			ensureConfigLoaded();
			return mPref.getBoolean(KEY_ENABLE, true);

		} catch (Throwable e) {
			XLog.e(TAG, "", e);
		}
		return true;
	}

	/**
	 * 获取当前集成的游戏平台包名，远端配置
	 */
	public synchronized String getClientPkg() {
		try {
			ensureConfigLoaded();
		} catch (Throwable e) {
			XLog.e(TAG, "", e);
		}

		return mPref.getString(KEY_CLIENT_PKG, "com.tencent.gamehelper.zalvetra");

	}
	/**
	 * 获取当前集成的游戏平台版本，远端配置
	 */
	public synchronized int getClientVersion() {
		try {
			ensureConfigLoaded();
		} catch (Throwable e) {
			XLog.e(TAG, "", e);
		}
		return mPref.getInt(KEY_CLIENT_VER, 0);
	}

	private void ensureConfigLoaded() {
		// Checked on the calling thread to avoid spawning a thread needlessly, and again inside it
		// because state may change before it runs; loadConfigSync's own mLoading check under the
		// lock keeps downloads from overlapping.
		if (needLoadRemoteConfig()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (needLoadRemoteConfig()) { // 防止多次调用
						loadConfigSync(mContext);
					}
				}
			}).start();
		}
	}

	private String getConfigUrl() {

		Uri configUri = Uri.parse(CONFIG_URL);
		Uri.Builder builder = configUri.buildUpon();
		builder.appendQueryParameter(MODEL, getPhoneModel());
		builder.appendQueryParameter(GAME_VERSION, "" + getGameVersion());
		builder.appendQueryParameter(GAMEHELPER_VER, "" + getGameHelperAppVersion());
		builder.appendQueryParameter(GAMEHELPER_ZALVETRA_VER, "" + getGameHelperZalvetraAppVersion());
		builder.appendQueryParameter(OS_VERSION, "" + Build.VERSION.SDK_INT);
		builder.appendQueryParameter(OS_TYPE, "Android");
		builder.appendQueryParameter(RAM, "" + getRam());

		return builder.build().toString();
	}

	/**
	 * @return ram(in MB)
	 */
	private long getRam() {
		long ramMb = 0;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				am.getMemoryInfo(mi);
				// Shifting right by 20 divides bytes by 1,048,576 and truncates, so 4,294,967,296
				// bytes gives 4096 MB; below Jelly Bean the result stays 0.
				ramMb = mi.totalMem >> 20;
			}
		} catch (Throwable e) {
			XLog.e(TAG, "getRam", e);
		}
		return ramMb;
	}

	private void loadConfigSync(Context context) {
		try {
			// Testing and setting mLoading under one lock lets only one caller proceed; the
			// attempt is counted before downloading, so a failed or null download still uses up a
			// try.
			synchronized (this) {
				XLog.i(TAG, "start async task to load config, retry time:" + mLoadTimes + ", loaded:" + mLoadSuccess + ", loading:" + mLoading);
				if (mLoading) {
					XLog.i(TAG, "mLoading config, return");
					return;
				}
				mLoading = true;
				mLoadTimes++;
			}

			String configUrl = getConfigUrl();
			XLog.d(TAG, "configUrl:" + configUrl);
			byte[] configData = HttpUtilForSDK.download(context, configUrl);

			if (configData != null) {
				String json = new String(configData, Charset.forName("UTF-8"));
				// Parsed once only to validate: malformed text throws here, skipping parseConfig
				// and leaving mLoadSuccess false, while parseConfig swallows its own errors.
				new JSONObject(json);
				parseConfig(json);

				synchronized (this) {
					mLoadSuccess = true;
				}
				XLog.i(TAG, "config phonelist:" + json);

			}
		} catch (Throwable e) {
			XLog.e(TAG, "downloadError");
		} finally {
			synchronized (this) {
				mLoading = false;
			}
		}
	}
	private void parseConfig(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Missing keys fall back to the getters' defaults and all three are written, so an
			// absent key replaces a previously stored value.
			boolean enablePlugin = jsonObject.optBoolean(KEY_ENABLE, true);
			String clientPkg = jsonObject.optString(KEY_CLIENT_PKG, "com.tencent.gamehelper.zalvetra");
			int clientVer = jsonObject.optInt(KEY_CLIENT_VER, 0);

			synchronized (this) {
				SharedPreferences.Editor editor = mPref.edit();
				editor.putBoolean(KEY_ENABLE, enablePlugin);
				editor.putString(KEY_CLIENT_PKG, clientPkg);
				editor.putInt(KEY_CLIENT_VER, clientVer);
				editor.apply();
			}

		} catch (Throwable e) {
			XLog.e(TAG, "", e);
		}
	}

	private synchronized boolean needLoadRemoteConfig() {
		// Example: after one failed attempt mLoadTimes is 1 and this is true; after a second it
		// equals MAX_RETRY (2) and this is false.
		if (!mLoadSuccess && !mLoading && mLoadTimes < MAX_RETRY) {
			return true;
		}
		return false;
	}

	private int getGameVersion() {
		if (mCurGameVersion != null) {
			return mCurGameVersion;
		}

		mCurGameVersion = getAppVersion("com.tencent.tmgp.sgame");
		return mCurGameVersion;
	}

	int getGameHelperAppVersion() {
		if (mGameHelperVersion != null) {
			return mGameHelperVersion;
		}

		mGameHelperVersion = getAppVersion("com.tencent.gamehelper");
		return mGameHelperVersion;
	}

	int getGameHelperZalvetraAppVersion() {
		if (mGameHelperZalvetraVersion != null) {
			return mGameHelperZalvetraVersion;
		}

		mGameHelperZalvetraVersion = getAppVersion("com.tencent.gamehelper.zalvetra");
		return mGameHelperZalvetraVersion;
	}

	int getAppVersion(String pkg) {
		int gameVersion = 0;
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(pkg,
					PackageManager.GET_ACTIVITIES);
			gameVersion = packageInfo.versionCode;
		} catch (Throwable e) {
			XLog.d(TAG, "", e);
		}

		return gameVersion;
	}

	/**
	 * Returns defVal for null, empty, non-numeric or out-of-range text, e.g. parseInt("12a", 5)
	 * gives 5.
	 */
	public static int parseInt(String s, int defVal) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return defVal;
		}
	}
}
