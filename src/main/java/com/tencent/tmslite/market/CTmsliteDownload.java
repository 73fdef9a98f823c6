/*
 * Static bridge between Unity game script and a DownloadImp download service: bindService lazily
 * creates the implementation and binds it on the current Unity activity with a shared callback,
 * and the query, install, download and pause calls forward to it. Until bindService runs, and
 * again after unBindService clears the instance, those calls do nothing and the boolean ones
 * return false. Service events flow the other way through mTmsCallback, which logs each one and
 * sends it by UnitySendMessage to the game object named in s_GameObjectName.
 */
package com.tencent.tmslite.market;

import android.content.ComponentName;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class CTmsliteDownload {
	private static final String TAG = "[SGame CTmsliteDownload]";

	/**
	 * A game object with this exact name must exist in the Unity scene for the callback messages
	 * to arrive.
	 */
	static String s_GameObjectName = "CTmsUpdateObserver";
	static DownloadImp downloadImp;
	
	public static boolean bindService()
	{
		boolean bRet = false;
		if (downloadImp == null)
			downloadImp = new DownloadImp();

		if (downloadImp != null)
			bRet = downloadImp.bindService(UnityPlayer.currentActivity, mTmsCallback);

		Log.i(TAG, "bindService");
		return bRet;
	}

	public static boolean unBindService()
	{
		boolean bRet = false;
		if (downloadImp != null)
			bRet = downloadImp.unBindService(UnityPlayer.currentActivity);

		// Cleared even when unbinding fails, so the next bindService always creates a fresh
		// DownloadImp.
		downloadImp = null;
		
		Log.i(TAG, "unBindService");
		return bRet;
	}
	
	public static boolean QueryState(String strPackName, String strVersionName) {
		boolean bRet = false;

		Log.i(TAG, "QueryState " + strPackName + " " + strVersionName);

		if (downloadImp != null)
			bRet = downloadImp.queryState(strPackName, strVersionName);
		
		return bRet;
	}

	public static boolean Install(String strPackName, String strVersionName) {
		boolean bRet = false;

		Log.i(TAG, "Install " + strPackName + " " + strVersionName);

		if (downloadImp != null) {
			bRet = downloadImp.install(strPackName,strVersionName);
		}
		return bRet;
	}
	
	public static boolean Download(String strPackName, String strVersionName, int type) {
		boolean bRet = false;

		Log.i(TAG, "Download " + strPackName + " " + strVersionName);

		if (downloadImp != null) {
			bRet = downloadImp.download(strPackName, strVersionName, type);
		}
		return bRet;
	}

	public static void Pause(boolean isPause) {
		Log.i(TAG, "Pause " + isPause);
		if (downloadImp != null) {
			downloadImp.pause(isPause);
		}
	}
	
	static IDownload.TmsCallback mTmsCallback = new IDownload.TmsCallback() {
		
		@Override
		public void onServiceConnected(ComponentName name) {
			Log.v(TAG, "onServiceConnected::ComponentName=" + name);
			// Sends "1" as the payload; the component name is only logged.
			UnityPlayer.UnitySendMessage(s_GameObjectName , "HandleMsgOnBindService", "1");
		}

		@Override
		public void onQueryState(String pkgName, String versionName,int state, float progress, long apksize, long currentSize){
			Log.v(TAG, "onQueryState::versionName=" + versionName + " state=" + state + " progress=" + progress
					 + " apksize=" + apksize + " currentSize=" + currentSize);
			// Comma-separated state, whole-percent progress, apk size and current size; progress
			// is truncated, so 0.999 becomes 99, and state 2 with progress 0.5 and sizes 1000 and
			// 500 sends "2,50,1000,500".
			String szMsg = state + "," + (int)(progress*100) + "," + apksize + "," + currentSize;
			UnityPlayer.UnitySendMessage(s_GameObjectName , "HandleMsgOnTmsQueryState", szMsg);
		}

		@Override
		public void onNoticeInstallApk(String pkgName, String versionName) {
			Log.v(TAG, "onNoticeInstallApk::versionName=" + versionName);
			// Only the version name is passed on; the package name is neither logged nor sent.
			UnityPlayer.UnitySendMessage(s_GameObjectName , "HandleMsgOnNoticeInstallApk", versionName);
		}

		@Override
		public void onError(String msg) {
			Log.v(TAG, "onError::出错 msg=" + msg);
			UnityPlayer.UnitySendMessage(s_GameObjectName , "HandleMsgOnError", msg);
		}

		@Override
		public void onDownloadProcess(String pkgName, String versionName, int state, float progress, long apksize, long currentSize) {
			Log.v(TAG, "onDownloadProcess::versionName=" + versionName + " state=" + state + " progress=" + progress
					+ " apksize=" + apksize + " currentSize=" + currentSize);
			String szMsg = state + "," + (int)(progress*100) + "," + apksize + "," + currentSize;
			UnityPlayer.UnitySendMessage(s_GameObjectName , "HandleMsgOnDownloadProcess", szMsg);
		}
		
	};
	static boolean m_bUseDownLoad = false;
}
