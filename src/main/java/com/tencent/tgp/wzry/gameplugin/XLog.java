/*
 * Wraps android.util.Log so debug output can be turned off at runtime through setLogFlag; info and
 * error messages ignore the flag and always reach Log.
 */
package com.tencent.tgp.wzry.gameplugin;

import android.util.Log;

public class XLog {

	/** 是否开启Log */
	private static boolean mEnableLog = true;

	/**
	 * 设置调试标志，默认是开启调试
	 */
	public static void setLogFlag(boolean flag) {
		// The flag is static, so the change applies to every caller in the process.
		mEnableLog = flag;
	}
	
	/**
	 * 返回调试标志
	 */
	public static boolean getDebugFlag() {
		return mEnableLog;
	}

	public static final void d(String tag, String msg) {
		if (mEnableLog) {
			Log.d(tag, msg);
		}
	}

	public static final void d(String tag, String msg, Throwable tr) {
		if (mEnableLog) {
			Log.d(tag, msg, tr);
		}
	}
	
	public static final void i(String tag, String msg) {
		Log.i(tag, msg);
	}
	
	public static final void i(String tag, String msg, Throwable tr) {
		Log.i(tag, msg, tr);
	}

	public static final void e(String tag, String msg) {
		Log.e(tag, msg);
	}
	
	public static final void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
