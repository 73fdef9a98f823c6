/*
 * Connects an Android app to a native library that is loaded when the class initializes, and
 * exposes one shared instance. Initialize must run before anything else. It stores the application
 * context and records the calling thread as the main thread. It then builds a main-looper handler,
 * starts the native side, caches device info, registers a network listener and hands storage paths
 * to native code. Lifecycle methods pass numeric status codes to native code. Callback ids either
 * run on the saved thread or are posted to the main looper, and network queries read the stored
 * context.
 */
package com.elriren.apollo;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elriren.gcloud.core.GCorePaths;
import com.elriren.gcloud.core.GCoreSystem;
import com.elriren.gcloud.core.NetworkChangeHelper;
import com.elriren.gcloud.core.NetworkStateChecker;

import java.io.File;

public class Apollo { 
	/**
	 * Looks up a resource id by name and type within the stored context's package. It returns 0
	 * when the lookup throws, for example when m_cntxt is still null because init has not run yet.
	 */
	public static int GetResID(String resName, String resType) {
		try {
			return m_cntxt.getResources().getIdentifier(resName, resType,
					m_cntxt.getPackageName());
		} catch (Exception e) {
			Log.e(Apollo.tag, "GetResID " + resName + " Error");
		}
		return 0;
	}

	GCorePaths paths = new GCorePaths();

	/**
	 * Starts with the internal files and cache directories, each ending in a slash. If external
	 * storage is mounted, both are replaced by external directories. When the API returns null for
	 * one of them, a path of the form /Android/data/<package>/cache or /files under external
	 * storage is built instead.
	 */
	void cachePaths(Context ctx) {
		File appRootPath = ctx.getFilesDir();
		File cachePath = ctx.getCacheDir();
		paths.DataPath = appRootPath.getAbsolutePath() + "/";
		paths.CachePath = cachePath.getAbsolutePath() + "/";
		// This is taken from the internal CachePath before the external block runs, so AppPath
		// stays internal even when external storage is used. For example, if CachePath is
		// "/x/cache/", AppPath becomes "/x/".
		paths.AppPath = new File(paths.CachePath).getParent() + "/";
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File externalCachePath = ctx.getExternalCacheDir();
			if (null == externalCachePath) {
				try {
					String packageName = ctx.getPackageName();
					String CacheStorage = "/Android/data/" + packageName
							+ "/cache";
					cachePath = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ CacheStorage);
				} catch (Exception e) {
					System.out.println("TX Create cache dir Error");
				}
			} else {
				cachePath = externalCachePath;
			}
			// If building the fallback threw, cachePath still holds the internal cache directory,
			// so CachePath falls back to the internal path.
			paths.CachePath = cachePath.getAbsolutePath() + "/";
			File externalRootPath = ctx.getExternalFilesDir(null);
			if (null == externalRootPath) {
				try {
					String packageName = ctx.getPackageName();
					String CacheStorage = "/Android/data/" + packageName
							+ "/files";
					appRootPath = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ CacheStorage);
				} catch (Exception e) {
					System.out.println("TX Create file dir Error");
				}
			} else {
				appRootPath = externalRootPath;
			}
			// As with the cache path, a failed fallback leaves appRootPath at the internal files
			// directory.
			paths.DataPath = appRootPath.getAbsolutePath() + "/";
		}
		System.out.println("AppPath:" + paths.AppPath + "\nCachePath:"
				+ paths.CachePath + "\nDataPath:" + paths.DataPath);
	}

	/**
	 * Created in the static block only after the native library loads, so native methods are bound
	 * before any instance method can run.
	 */
	public static final Apollo Instance;

	static {
		Log.i("Apollo", "static");
		// Must come before the instance is created. If loading fails, class initialization fails
		// and Instance is never assigned.
		System.loadLibrary("apollo");
		Instance = new Apollo();
	}

	private Apollo() {
		Log.i("Apollo", "Apollo()");
	}

	private native void nativePerform(long performId);
	private native void nativeNetworkStateChangeNotify(int nType);
	private native void apolloInit();
	private native void setAppStatus(int status);
	private native void setpath(GCorePaths para);

	/**
	 * Static application context set by init. GetResID and the network queries read it, so they
	 * depend on init having run.
	 */
	private static Context m_cntxt;
	private final static String ClassTag = "class Apollo";
	private final static String tag = "Apollo";

	NetworkStateChecker NetChecker = new NetworkStateChecker();


	private final static String NetTag = "checkNetworkState";

	/**
	 * Holds an enum ordinal rather than the enum itself. It stays NotReachable until
	 * getDetailNetworkState fills it.
	 */
	private int m_DetailNetworkState = NetworkStateChecker.DetailNetworkState.NotReachable
			.ordinal();

	private int m_Carrier = NetworkStateChecker.Carrier.None.ordinal();
	private String m_CarrierCode = "";
	private String m_CurrentAPN = "";
	GCoreSystem xsystem = new GCoreSystem();
	private String m_szUdid = null;
	private String m_szBundleId = null;
	private String m_szModel = null;
	private String m_szSysVersion = null;
	private String _appVersion = null;
	private String mDeviceBrand = "";

	public void Initialize(Service s, Object bundle) {
		init(s.getApplicationContext());
	}

	public void Initialize(Activity a, Object bundle) {
		init(a.getApplicationContext());
	}
	
	/**
	 * The context, main thread and handler are set up before apolloInit, so callbackFromJNI has a
	 * thread to compare against and a handler to post to. setpath runs last because it needs paths
	 * already filled by cachePaths.
	 */
	private void init(Context cntx) {
		m_cntxt = cntx;
		// Whatever thread calls Initialize counts as "main" for callbackFromJNI. The handler,
		// however, always targets the main looper.
		savedMainThread = Thread.currentThread();
		CreateMainHandler();
		Log.i("Apollo", "Apollo Init");
		apolloInit();
		cacheSystemInfo(m_cntxt);
		NetworkChangeHelper.Instance.registerNetworkListener(m_cntxt);
		cachePaths(m_cntxt);
		setpath(paths);
	}
	
	private void cacheSystemInfo(Context context){
		m_szUdid = xsystem.GetUdid(context);
		m_szBundleId = xsystem.GetBundleId(context);	
		m_szModel = xsystem.GetModel();
		m_szSysVersion = xsystem.GetSysVersion();
		_appVersion =  xsystem.GetAppVersion(context);
		mDeviceBrand = GCoreSystem.getDeviceBrand();
	}
	
	public void GetBaseConfig() {
	}
	
	/**
	 * Catches Throwable so that a native failure, such as an unlinked method error, is logged
	 * instead of propagating to the caller.
	 */
	public void NetworkStateChangeNotify(int status) {
		try {
			nativeNetworkStateChangeNotify(status);
		} catch (Throwable e) {
			Log.e("Apollo", "nativeNetworkStateChangeNotify call error=" + e);
		}
	}
	
	public void HandleCallback(Intent intent) {
	}
	
	private Handler mHandler = null;
	private Thread savedMainThread = null;

	/**
	 * Messages are handled on the main looper. msg.obj holds a boxed callback id that is turned
	 * back into a long through its string form; for example, 42L becomes "42" and then 42.
	 */
	private void CreateMainHandler() {
		mHandler = new Handler(Looper.getMainLooper(),
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						Log.i("Apollo", "handleMessage Main Thread:"
								+ savedMainThread + "Current Thread:"
								+ Thread.currentThread());
						try {
							nativePerform(Long.parseLong(msg.obj.toString()));
						} catch (Throwable e) {
							Log.e("Apollo", "nativePerform call error=" + e);
						}
						return true;
					}
				});
		Log.i("Apollo", "CreateMainHandler success:" + mHandler);
	}
	
	/**
	 * Synchronized on the instance and always sends through mHandler, whatever handler is passed
	 * in. It requires init to have created mHandler first.
	 */
	private synchronized void sendMsg(Message msg, Handler handler) {
		Log.i("Apollo", "sendMsg before sendMessage:" + mHandler);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Runs the callback at once when already on the thread saved by init. Otherwise it autoboxes
	 * cbId into msg.obj and posts it so that nativePerform runs on the main looper.
	 */
	private void callbackFromJNI(long cbId) {
		Message msg = new Message();
		msg.obj = cbId;
		if (Thread.currentThread() == savedMainThread) {
			try {
				Log.i("Apollo", "callbackFromJNI nativePerform Main Thread:"
						+ savedMainThread + "Current Thread:"
						+ Thread.currentThread());
				nativePerform(cbId);
			} catch (Throwable e) {
				Log.e("Apollo", "nativePerform call error=" + e);
			}
		} else {
			Log.i("Apollo", "callbackFromJNI Main Thread:" + savedMainThread
					+ "Current Thread:" + Thread.currentThread());
			sendMsg(msg, mHandler);
		}
	}
	
	private int checkNetworkState() {
		return NetChecker.CheckNetworkState(m_cntxt);
	}
	
	/**
	 * Clears the carrier fields first, so for Wi-Fi or no network they end up as "", "" and None.
	 * Only the WWAN states (2G through 5G and unknown) fill them in.
	 */
	private void getDetailNetworkInfo() {
		m_CarrierCode = "";
		m_Carrier = NetworkStateChecker.Carrier.None.ordinal();
		m_CurrentAPN = "";

		m_DetailNetworkState = NetChecker.GetDetailNetworkState(m_cntxt);

		if (NetworkStateChecker.DetailNetworkState.ReachableViaWWAN_2G
				.ordinal() == m_DetailNetworkState
				|| NetworkStateChecker.DetailNetworkState.ReachableViaWWAN_3G
						.ordinal() == m_DetailNetworkState
				|| NetworkStateChecker.DetailNetworkState.ReachableViaWWAN_4G
						.ordinal() == m_DetailNetworkState
				|| NetworkStateChecker.DetailNetworkState.ReachableViaWWAN_5G
				.ordinal() == m_DetailNetworkState
				|| NetworkStateChecker.DetailNetworkState.ReachableViaWWAN_UNKNOWN
						.ordinal() == m_DetailNetworkState) {
			// The carrier is derived from the code and the APN, so both must be fetched before
			// GetCurrentCarrier is called.
			m_CarrierCode = NetChecker.GetCurrentCarrierCode(m_cntxt);
			m_CurrentAPN = NetChecker.GetCurrentAPN(m_cntxt);
			m_Carrier = NetChecker.GetCurrentCarrier(m_CarrierCode,
					m_CurrentAPN);
		}
	}
	

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Apollo", "OnActivityResult");
	}
	
	/**
	 * Lifecycle methods pass fixed codes to setAppStatus: onStart 1, OnResume 2, OnPause 3, onStop
	 * 4, OnDestroy 5, onRestart 6.
	 */
	public void OnPause() {
		Log.i("Apollo", "onPause");
		setAppStatus(3);
	}
	
	public void OnResume() {
		Log.i("Apollo", "onResume");
		setAppStatus(2);
	}
	
	public void OnDestroy() {
		Log.i("Apollo", "onDestroy");
		setAppStatus(5);
		// Status 5 has already been sent at this point. The unregister call is guarded so that an
		// exception from it is logged instead of escaping OnDestroy.
		try {
			NetworkChangeHelper.Instance.unregisterNetworkListener(m_cntxt);
		} catch (Exception e) {
			Log.e("Apollo", "OnDestroy exception:" + e.toString());
		}
	}
	
	public void onStart() {
		Log.i("Apollo", "onStart");
		setAppStatus(1);
	}
	
	public void onStop() {
		Log.i("Apollo", "onStop");
		setAppStatus(4);
	}
	
	public void onRestart() {
		Log.i("Apollo", "onRestart");
		setAppStatus(6);
	}
}
