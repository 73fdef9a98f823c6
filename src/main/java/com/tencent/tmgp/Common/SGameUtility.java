/*
 * Static helpers that the Unity side calls for device and app state: disk, SD card and memory
 * sizes, a per-category PSS breakdown, network type, the APK path and asset lookup, app exit and
 * restart, a rolling in-memory log, crash-record collection, a native device-control hook and the
 * choice of splash video. State lives in public static fields. Flags and the package name are set
 * from outside; dtLog fills the log buffer and UploadException prints it; queryProcessPss fills
 * the PSS fields that the processPss getters return, so those getters show the last query's
 * values. Many methods read UnityPlayer.currentActivity and need a live activity.
 * deviceDirectControl does nothing until deviceDirectControlInit has loaded its library.
 */
package com.tencent.tmgp.Common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.mediatek.gpps.GPPS;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SGameUtility {
	/**
	 * Character cap for g_logBuffer; dtLog drops the oldest text once the buffer grows past it.
	 */
	static final int MAX_LEN = 10240;
	public static boolean g_UseNoBundleAPk;
	public static boolean g_ShowCheatWindow;
	public static boolean g_EnableInput;
	public static StringBuffer g_logBuffer = new StringBuffer();
	public static int pssTotal;
	public static double cpuUsage;
	/**
	 * Shared by getPssTotalImmediately and queryProcessPss; each Debug.getMemoryInfo call
	 * overwrites it in place.
	 */
	private static Debug.MemoryInfo dmi = new Debug.MemoryInfo();
	public static String g_PackageName="";

	/**
	 * Bytes free on the data partition. On any failure it returns Long.MAX_VALUE, so callers read
	 * an unknown amount as unlimited space.
	 */
	public static long GetFreeDiskSpace(){
		try{
			File dataDir = Environment.getDataDirectory();
			StatFs stat = new StatFs(dataDir.getPath());
			return stat.getAvailableBytes();
		} catch (Throwable e) {
			Log.i("GetFreeDiskSpace","java GetFreeDiskSpace "+e.toString());
			return Long.MAX_VALUE;
		}
	}

	public static boolean IsUseNobundleApk(){
		return g_UseNoBundleAPk;
	}

	public static boolean IsShowCheatWindow(){
		Log.i(ZalvetraEx.TAG,"java IsShowCheatWindow "+g_ShowCheatWindow);
		return g_ShowCheatWindow;
	}

	public static void EnableInput(boolean enable){
		g_EnableInput=enable;
		Log.i("EnableInput","java EnableInput "+g_EnableInput);
	}

	/**
	 * Null or empty input is ignored; each entry is stored with a trailing newline.
	 */
	public static void dtLog(String log) {
		if (log == null || log.length() == 0) {
			return;
		}
		Log.i("dtlog", "java dtlog " + log);
		g_logBuffer.append(log);

		g_logBuffer.append('\n');
		// Keeps only the newest MAX_LEN characters, which can cut the oldest entry mid-line: at
		// length 10300 the first 60 characters are deleted.
		if (g_logBuffer.length() > MAX_LEN) {
			g_logBuffer.delete(0, g_logBuffer.length() - MAX_LEN);
		}
	}

	/**
	 * Reads reg_record.txt and map_record.txt from the app's private "bugly" directory into
	 * "regInfos" and "mapInfos", then deletes both files and backup_record.txt, so each record is
	 * returned only once. A key is present only if its file exists, is readable and has at least
	 * one line. Returns null for a null context or on any error, and an empty map when neither
	 * file is there.
	 */
	public static LinkedHashMap<String, String> getExtraDatas(Context ctx) {
		if (ctx == null) {
			return null;
		}
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		BufferedReader fileReader = null;
		try {
			String buglyDir = ctx.getApplicationContext().getDir("bugly", 0).getAbsolutePath();
			if (null == buglyDir)
				return null;
			File file = new File(buglyDir, "reg_record.txt");

			boolean bReadReg = false;
			if(file.exists() && file.canRead()){
				bReadReg = true;
			}

			if(bReadReg){
				fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(file),"utf-8"));
				StringBuilder sBuilder = new StringBuilder();

				String seperator = null;
				int start = 0;
				// Target column width: 18 at first, and 28 for the rest of the file once a
				// non-first entry in a row is longer than 16 characters.
				int regVal = 18;
				int preLen = 0;
				String tempStr;

				// the first line is skipped; the rest are laid out four per line in padded columns
				if ((tempStr = fileReader.readLine()) != null) {
					while ((tempStr = fileReader.readLine()) != null) {
						// Every fourth entry starts a new row with a two-space indent. Other
						// entries are padded by width minus the previous entry's length, so "ab"
						// then "cdef" gives "  ab" plus 16 spaces plus "cdef".
						if (start % 4 == 0) {
							if (start > 0)
								sBuilder.append("\n");
							sBuilder.append("  ");
						} else {

							if (tempStr.length() > 16)
								regVal = 28;
							seperator = "                            ";
							// Math.max stops a negative length when the previous entry is wider
							// than the column. The 28-space string covers the largest pad, because
							// regVal never exceeds 28.
							sBuilder.append(seperator.substring(0, Math.max(0, regVal - preLen)));
						}
						start++;
						preLen = tempStr.length();
						sBuilder.append(tempStr);
					}

					sBuilder.append("\n");
					result.put("regInfos", sBuilder.toString());
				}
			}
			
			boolean bReadMap = false;
			file = new File(buglyDir, "map_record.txt");
			if( file.exists() && file.canRead()){
				bReadMap = true;
			}

			if(bReadMap){
				// Closes the reg reader before the variable is reused; the finally block only
				// closes whichever reader was opened last.
				if (fileReader != null)
					fileReader.close();
				fileReader = new BufferedReader(new InputStreamReader(new FileInputStream(file),"utf-8"));
				StringBuilder sBuilder =  new StringBuilder();
				String tempStr;
				// As with the reg file, the first line is skipped; each later line is indented two
				// spaces and ends with a newline.
				if ((tempStr = fileReader.readLine()) != null) {
					while ((tempStr = fileReader.readLine()) != null) {

						sBuilder.append("  ");
						sBuilder.append(tempStr);
						sBuilder.append("\n");

					}
					result.put("mapInfos", sBuilder.toString());
				}
			}

			//清除record文件
			File regRecord = new File(buglyDir,"reg_record.txt");
			// Deletion runs only after both reads succeed; if a read throws, the catch returns
			// null and the files stay for the next call.
			if(regRecord.exists() && regRecord.canWrite()){
				regRecord.delete();
				Log.d("delete record file",regRecord.getAbsoluteFile().toString());
			}
			File mapRecord_File = new File(buglyDir,"map_record.txt");
			if(mapRecord_File.exists() && mapRecord_File.canWrite()){
				mapRecord_File.delete();
				Log.d("delete record file",mapRecord_File.getAbsoluteFile().toString());
			}

			File backupRecord_file = new File(buglyDir, "backup_record.txt");
			if(backupRecord_file.exists() && backupRecord_file.canWrite()){
				backupRecord_file.delete();
				Log.d("delete record file",backupRecord_file.getAbsoluteFile().toString());

			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	private class AnsQueryConstants {
		public static final short NETWORK_TYPE_UNCONNECTED = -1;
		public static final short NETWORK_TYPE_UNKNOWN = 0;
		public static final short NETWORK_TYPE_WIFI = 1;
		public static final short NETWORK_TYPE_2G = 2;
		public static final short NETWORK_TYPE_3G = 3;
		public static final short NETWORK_TYPE_4G = 4;
		public static final short E_ERR_SUCC = 0;
		public static final short E_ERR_ERROR = 1;
		public static final short E_ERR_DOMAIN_NOT_EXIST = 9;
		public static final short E_MOBILE_UNKNOWN = 0;
		public static final short E_MOBILE_TELCOM = 1;
		public static final short E_MOBILE_UNICOM = 2;
		public static final short E_MOBILE_CHINAMOBILE = 4;
		public static final short E_IP_TYPE_OC = 0;
		public static final short E_IP_TYPE_RS = 1;
		public static final short E_IP_TYPE_TEST = 2;
		public static final short E_CMD_GET_OC_LIST_REQ = 1;
		public static final short E_CMD_GET_OC_LIST_RES = 2;
		public static final short E_CMD_GET_CONF_REQ = 3;
		public static final short E_CMD_GET_CONF_RES = 4;
		public static final short E_CMD_GET_OC_LIST_EX_REQ = 5;
		public static final short E_CMD_GET_OC_LIST_EX_RES = 6;
		public static final short E_CMD_BUTT = 10;
	}

	/**
	 * Builds a label from crashType and errorMsg, then only logs it with the whole log buffer.
	 * Nothing is thrown or sent, and any error is swallowed.
	 */
	public static void UploadException(String crashType, String errorMsg) {
		try {
			String name = "CatchedException_(no crash)_" + crashType + errorMsg;
			Log.i("UploadException", " C# CrashAttchLog\n-------\n" + g_logBuffer.toString() + "\n-----------\n");
			Log.i("UploadException", " new java RuntimeException(" + name + ")");
		} catch (Throwable e) {
		}
	}
	private static boolean gppsIniitalized = false;

	/**
	 * The installed APK's sourceDir, or "" when the lookup throws.
	 */
	public static String GetApkAbsPath() {
		String apkPath = "";
		try {
			ApplicationInfo appInfo = UnityPlayer.currentActivity.getPackageManager()
					.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), 0);
			apkPath = appInfo.sourceDir;
		} catch (Exception e) {
		}
		return apkPath;
	}

	public static String GetPackageName() {
		return g_PackageName;
	}

	/**
	 * Splits at the last '/' into an asset directory and a file name, then lists that directory:
	 * "Data/a.bin" lists "Data" for "a.bin", while "a.bin" lists the asset root "". Returns false
	 * on a miss or on any error.
	 */
	public static boolean IsFileExistInStreamingAssets(String srcFile) {
		AssetManager assetManager = UnityPlayer.currentActivity.getApplicationContext().getAssets();
		boolean bRet = false;
		try {
			String finalFile = srcFile;
			String path = "";
			int pos = srcFile.lastIndexOf('/');
			if (pos >= 0) {
				path = srcFile.substring(0, pos);
				finalFile = srcFile.substring(pos + 1);
			}
			List<String> fileList = Arrays.asList(assetManager.list(path));
			bRet = fileList.contains(finalFile);
			if (!bRet) {
				Log.i("StreamingAssets", "IsFileExistInStreamingAssets srcfile = " + srcFile + " || path=" + path + " ||finalfile=" + finalFile);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.i("StreamingAssets", "IsFileExistInStreamingAssets failed1 " + srcFile);
		}
		return bRet;
	}

	/**
	 * Entry 0 of getExternalFilesDirs is primary storage. Entry 1 counts as an SD card only if
	 * that volume is removable, and below API 21 this is always false.
	 */
	public static boolean hasSdCard() {
		boolean bHasSdCard = false;
		if (Build.VERSION.SDK_INT >= 21) {
			File[] files = UnityPlayer.currentActivity.getExternalFilesDirs("");
			if (files.length >= 2 && files[1] != null) {
				bHasSdCard = Environment.isExternalStorageRemovable(files[1]);
			}
		}

		return bHasSdCard;
	}


	/**
	 * Path of the second external files directory on API 19+, else "". Unlike hasSdCard, this does
	 * not check that the volume is removable.
	 */
	public static String getSdCardPath() {
		String sdCardPath = "";
		if (Build.VERSION.SDK_INT >= 19) {
			File[] files = UnityPlayer.currentActivity.getExternalFilesDirs("");
			if (files.length >= 2 && files[1] != null) {
				sdCardPath = files[1].getPath();
			}
		}
		return sdCardPath;
	}

	/**
	 * Size of primary external storage in MB, or 0 when it is not mounted or on error. Both
	 * factors are widened to long before multiplying: 4096-byte blocks times 15,000,000 gives
	 * 61,440,000,000 bytes, or 58593 MB.
	 */
	public static int getTotalExternalDiskSize(){
		int nDiskSize = 0;
		try{
			String sdcard = Environment.getExternalStorageState();
			File file_sdcard = null;
			if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
				file_sdcard = Environment.getExternalStorageDirectory();
				StatFs statFs = new StatFs(file_sdcard.getPath());
				int iBlockSize = statFs.getBlockSize();
				int iCount = statFs.getBlockCount();
				nDiskSize  = (int)((long)iBlockSize*(long)iCount/(1024*1024));
			}
		}catch(Exception e){
		}
		return nDiskSize;
	}

	/**
	 * Same figure for the second external volume, using the long getters; 0 below API 19, without
	 * a second volume, or on error.
	 */
	public static int getTotalSdCardDiskSize(){
		int nDiskSize = 0;
		try{
			if (Build.VERSION.SDK_INT >= 19) {
				File[] files = UnityPlayer.currentActivity.getExternalFilesDirs("");
				if ( files.length >= 2  && files[1] != null) {
					File FileSdcard = files[1];
					StatFs statFs = new StatFs(FileSdcard.getPath());
					long iBlockSize = statFs.getBlockSizeLong();
					long iCount = statFs.getBlockCountLong();
					nDiskSize  = (int)(iBlockSize*iCount/(1024*1024));
				}
			}
		}catch(Exception e){
		}
		return nDiskSize;
	}


	/**
	 * Available system memory in MB (0x100000 bytes each); -1 if the ActivityManager is missing.
	 */
	public static long getAvailMemory() {
		//获取android当前可用内存大小
		ActivityManager am = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);

			return mi.availMem / 0x100000L;
		}
		return -1l;
	}

	public static void startGetPssTotalThread() {
		// The new thread object is not kept, so anything it does must begin in its constructor.
		new GetPssTotalThread();
	}

	public static int getPssTotal() {
		return pssTotal;
	}

	public static double getCpuUsage() {
		return cpuUsage;
	}

	/**
	 * Total PSS in kB, taken at call time rather than from the cached fields.
	 */
	public static int getPssTotalImmediately() {
		Debug.getMemoryInfo(dmi);
		return dmi.getTotalPss();
	}

	public static long pss = 0;
	public static long pssJavaHeap = 0;
	public static long pssNativeHeap = 0;
	public static long pssCode = 0;
	public static long pssStack = 0;
	public static long pssGraphics = 0;
	public static long pssPrivateOther = 0;
	public static long pssSystem = 0;

	/**
	 * Only runs on API 23+. Every field is zeroed first, so if parsing fails partway, the fields
	 * not yet reached read 0 instead of the previous call's values. getMemoryStat returns each
	 * category as a kB string.
	 */
	public static void queryProcessPss() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				pss = 0;
				pssJavaHeap = 0;
				pssNativeHeap = 0;
				pssCode = 0;
				pssStack = 0;
				pssGraphics = 0;
				pssPrivateOther = 0;
				pssSystem = 0;

				Debug.getMemoryInfo(dmi);

				pss = dmi.getTotalPss();

				pssJavaHeap = Long.parseLong(dmi.getMemoryStat("summary.java-heap"));
				pssNativeHeap = Long.parseLong(dmi.getMemoryStat("summary.native-heap"));
				pssCode = Long.parseLong(dmi.getMemoryStat("summary.code"));
				pssStack = Long.parseLong(dmi.getMemoryStat("summary.stack"));
				pssGraphics = Long.parseLong(dmi.getMemoryStat("summary.graphics"));
				pssPrivateOther = Long.parseLong(dmi.getMemoryStat("summary.private-other"));
				pssSystem = Long.parseLong(dmi.getMemoryStat("summary.system"));
			} catch (Exception exc) {
				Log.i("queryProcessPss", "queryProcessPss error " + exc.toString());
			}
		}
	}

	public static long processPss() {
		return pss;
	}

	public static long processPssJavaHeap() {
		return pssJavaHeap;
	}

	public static long processPssNativeHeap() {
		return pssNativeHeap;
	}

	public static long processPssCode() {
		return pssCode;
	}

	public static long processPssStack() {
		return pssStack;
	}

	public static long processPssGraphics() {
		return pssGraphics;
	}

	public static long processPssPrivateOther() {
		return pssPrivateOther;
	}

	public static long processPssSystem() {
		return pssSystem;
	}

	/**
	 * Codes: -1 for no connection or an exception, 0 for unknown, 1 for Wi-Fi, and 2, 3 or 4 for
	 * 2G, 3G or 4G mobile. Mobile subtypes not listed, and non-mobile non-Wi-Fi types, fall
	 * through to 0.
	 */
	public static int GetNetworkType() {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Activity.CONNECTIVITY_SERVICE);
			if (connectivityManager == null) {
				// A missing service reports unknown (0), not disconnected.
				return 0;
			}

			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo == null) { ///网络异常
				return -1;
			}

			if (!activeNetInfo.isAvailable() || !activeNetInfo.isConnected()) {///连接错误
				return -1;
			}

			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) { // WIFI
				return 1;
			} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) { //mobile
				switch (activeNetInfo.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g
					case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2g
					case TelephonyManager.NETWORK_TYPE_EDGE: // 移动2g
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						return 2;

					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0: //电信3g
					case TelephonyManager.NETWORK_TYPE_EVDO_A: //电信3.5g
					case TelephonyManager.NETWORK_TYPE_HSDPA: //电联3.5g
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA: //联通3.5g
					case TelephonyManager.NETWORK_TYPE_HSPAP: //移动联通3.5g
						return 3;

					case TelephonyManager.NETWORK_TYPE_LTE: // 4G
						return 4;
					default:
				}

			}
		} catch (Exception e) {
			return -1;
		}

		return 0;
	}

	public static void ExitApp() {
		UnityPlayer.currentActivity.finish();
		// Finishing alone would leave the process alive; this ends it at once. System.exit is
		// reached only if the kill has not already stopped this thread.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public static void RestartApp() {

		UnityPlayer.currentActivity.finish();
		// The launch intent for this package is started in a new task with CLEAR_TOP before the
		// process is killed, so the app comes back up in a fresh process.
		Intent restartIntent = UnityPlayer.currentActivity.getPackageManager().
				getLaunchIntentForPackage(UnityPlayer.currentActivity.getPackageName());

		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		UnityPlayer.currentActivity.startActivity(restartIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	static public void AddYYBSaveUpdateListener() {
		// Guards against repeat calls: only the first one logs and sets the flag.
		if (!YYBSaveUpdateObserver.m_initialized) {
			Log.i("Java ", "AddYYBSaveUpdateListener");
			YYBSaveUpdateObserver.m_initialized = true;
		}
	}


	static public void StartYYBCheckVersionInfo() {
		Log.i("Java ", "StartYYBCheckVersionInfo");
	}

	static public void StartYYBSaveUpdate() {
		Log.i("Java ", "StartYYBSaveUpdate");
	}

	static public int CheckYYBInstalled() {
		Log.i("Java ", "CheckYYBInstalled");
		// Always reports 1 without checking anything.
		return 1;
	}

	public static void deviceDirectControlInit() {
		try {
			Log.d("gpps", "deviceDirectControlInit");
			System.loadLibrary("gpps-jni");
			gppsIniitalized = true;
		} catch (Exception | UnsatisfiedLinkError e) {
			Log.e("gpps", "gpps-jni Load Failed");
			gppsIniitalized = false;
		}
	}

	/**
	 * Returns 0 without calling into GPPS until the library has loaded. Otherwise it passes scn
	 * and a one-entry map of key to value, returning the call's result, or 0 if it throws.
	 */
	public static int deviceDirectControl(int scn, String key, int value) {
		if (!gppsIniitalized) {
			return 0;
		}
		int ret = 0;
		try {
			HashMap<String, Object> settings = new HashMap<String, Object>();

			settings.put(key, value);
			ret = GPPS.gameSDKControl(scn, settings);
			Log.d("gpps", "controlMtkGpps scn=" + scn + ", key=" + key + ", value=" + value);
		} catch (Exception e) {
			Log.e("gpps", "controlMtkGpps Error");
		}
		return ret;
	}

	/**
	 * Hashes only a short prefix, not the whole file. The cast applies to the length before the
	 * modulo, so a 1,000,003-byte file hashes 8 + 3 = 11 bytes, and a 5-byte file is capped at 5.
	 * Returns lowercase hex, or "" if the file is missing or on error.
	 */
	public static String getTimiVideoFileMD5(String path) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				return "";
			}

			// only a short prefix of the file is hashed
			int size = 8 + (int) file.length() % 16;
			if (size > file.length()) {
				size = (int) file.length();
			}

			FileInputStream inputStream = new FileInputStream(file);
			byte[] buffer = new byte[size];
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A single read call, which may return fewer bytes than the buffer holds.
			int read = inputStream.read(buffer);
			if (read != -1) {
				md.update(buffer, 0, read > size ? size : read);
			}
			inputStream.close();

			byte[] resultByte = md.digest();
			StringBuilder builder = new StringBuilder(2 * resultByte.length);

			for (byte b : resultByte) {
				// %x on a negative byte adds 256, so every byte becomes exactly two digits, for
				// example -1 gives "ff".
				builder.append(String.format("%02x", b));
			}

			return builder.toString();
		} catch (Exception e) {
			return "";
		}
	}

	//get splash video path (bundled default video, or the downloaded one while its opening time is active and its MD5 matches)
    public static String getTimiVideoPath(Activity activity) {
    	// Default is the bundled raw video resource, used unless a downloaded video passes every
    	// check below.
    	String uri = "android.resource://" + activity.getPackageName() + "/" + WebViewResID.videosplash;
    	if(!TextUtils.isEmpty(ZalvetraEx.s_TimiVideoOpeningTime) && !TextUtils.isEmpty(ZalvetraEx.s_TimiVideoMd5) && !TextUtils.isEmpty(ZalvetraEx.s_TimiVideoPath)) {
    		long openTime = 0;
    		long endTime = 0;
    		try{
    			// Expects "start_end" in epoch seconds, such as "1000_2000". If the text is
    			// malformed or fails to parse, endTime stays 0 and the time check below rejects
    			// it.
    			String[] times = ZalvetraEx.s_TimiVideoOpeningTime.split("_");
    			if(times.length > 1) {
    				openTime = Long.parseLong(times[0]);
    				endTime = Long.parseLong(times[1]);
    			}else {
    				Log.i("SGame", "getTimiVideoPath OpeningTime illegal");
    			}
    		}catch(Exception e){
    			Log.e("SGame", "getTimiVideoPath throw Exception:" + e);
    			e.printStackTrace();
    		}

    		long curTime = System.currentTimeMillis() / 1000;
    		Log.i("SGame", "getTimiVideoPath curTime: " + curTime + ", openTime: " + openTime + ", endTime: " + endTime);
    		// The window is exclusive at both ends: with 1000_2000, a curTime of 1000 or 2000
    		// keeps the default.
    		if(openTime > 0 && curTime > openTime && endTime > 0 && curTime < endTime) {
    			String newFileMd5 = getTimiVideoFileMD5(ZalvetraEx.s_TimiVideoPath);
    			Log.i("SGame", "getTimiVideoPath timivideo fileMd5:" + newFileMd5);
    			// A missing file yields an empty MD5, which always keeps the default. Otherwise
    			// the hash must match case-insensitively, unless the expected value is the literal
    			// "SkipMD5Check".
    			if(!TextUtils.isEmpty(newFileMd5) && 
    					(newFileMd5.equalsIgnoreCase(ZalvetraEx.s_TimiVideoMd5) || ZalvetraEx.s_TimiVideoMd5.equalsIgnoreCase("SkipMD5Check"))) {
    				uri =  ZalvetraEx.s_TimiVideoPath;
    			}
    		}
    	}
    	Log.i("SGame", "getTimiVideoPath final uri: " + uri);
    	return uri;
    }
	
    public static String getUriForFile(Context context, String path) {
    	String uri = null;
    	File file = new File(path); 
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	    	uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file).toString();
	    } else {
	    	uri = Uri.fromFile(file).toString();
	    }
	    return uri;
    }

}
