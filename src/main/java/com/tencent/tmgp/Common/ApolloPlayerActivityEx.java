/*
 * Wires several SDKs into a Unity activity's Android lifecycle, but only after InitApollo has run.
 * InitApollo starts TDataMaster and passes the platform info to the MSDK plugin and Apollo. It
 * also lets Apollo handle the launching intent, registers a connectivity receiver and finally sets
 * bEnableApolloInit. Each lifecycle override calls the Unity superclass first, then forwards the
 * event to the SDK singletons only while that flag is set. onConfigurationChanged and
 * onSaveInstanceState only log.
 */
package com.tencent.tmgp.Common;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.msdk.api.MSDKSensitive;
import com.tencent.tdm.TDataMaster;
import com.elriren.apollo.Apollo;
import com.elriren.apollo.NetInterfaceHelper;
import com.elriren.apollo.plugin.msdk.ApolloPlatformInfo;
import com.elriren.apollo.plugin.msdk.ApolloPluginMsdk;
import com.elriren.tx.ConnectionChangeReceiver;
import com.unity3d.player.UnityPlayerActivity;

public class ApolloPlayerActivityEx extends UnityPlayerActivity {
	private static final String tag = "ApolloPlayerActivityEx" ;
	private Object info;
	/**
	 * Only the last statement of InitApollo sets this to true, so an exception thrown partway
	 * through initialization leaves all forwarding off.
	 */
	protected boolean bEnableApolloInit = false ;
	
	protected ApolloPlayerActivityEx(){
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * The game activity calls it once the licence is accepted. Until it runs, the lifecycle
	 * overrides forward nothing.
	 */
	protected void InitApollo(Bundle savedInstanceState, ApolloPlatformInfo info) {
		Log.i(tag, "TDM Init") ;
		// tdm
		TDataMaster.getInstance().initialize(getApplicationContext());
		
		// 指定平台信息
		ApolloPluginMsdk.instance.setMSDKInfo(info) ;
		MSDKSensitive.setCouldCollectSensitiveInfo(true);
		// 不允许通过其他应用拉起本应用
		XGPushConfig.enablePullUpOtherApp(this, false);
		// 加入 Android 生命周期回调接口
		GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);
		
		// Apollo
		Log.i(tag, "Apollo Initialize") ;
        Apollo.Instance.Initialize(this, info) ;
        // getIntent() is the intent that launched the activity; intents delivered afterwards come
        // through onNewIntent, which passes them to the same HandleCallback.
        Apollo.Instance.HandleCallback(getIntent()) ;
        // update net change
        ConnectionChangeReceiver receiver = new ConnectionChangeReceiver() ;
        IntentFilter intentFilter = new IntentFilter() ;
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE") ;
        // Connectivity broadcasts reach ConnectionChangeReceiver only from this point on.
        registerReceiver(receiver, intentFilter) ;
        // network interface
        NetInterfaceHelper.init(this) ;
        
        // Setting the flag last means the overrides below never reach an SDK before every
        // initialization step above has finished.
        bEnableApolloInit = true ;
}

	// Apollo
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent arriving before InitApollo still reaches the superclass but is never passed to
		// Apollo.
		if(bEnableApolloInit)
		{
			GCloudAppLifecycle.Instance.onNewIntent(intent);
			Apollo.Instance.HandleCallback(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(bEnableApolloInit)
		{
			// Pause, resume and destroy each go to TDataMaster, then GCloudAppLifecycle, then
			// Apollo, in that order.
			TDataMaster.getInstance().onPause();
			GCloudAppLifecycle.Instance.onPause() ;
			Apollo.Instance.OnPause() ;
		}
	}

	@Override
	protected void onResume() {
		super.onResume() ;
		if(bEnableApolloInit)
		{
			TDataMaster.getInstance().onResume();
			GCloudAppLifecycle.Instance.onResume() ;
			Apollo.Instance.OnResume() ;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy() ;
		if(bEnableApolloInit)
		{
			TDataMaster.getInstance().onDestroy();
			GCloudAppLifecycle.Instance.onDestroy() ;
			Apollo.Instance.OnDestroy() ;
		}
	}
	@Override
	protected void onStart() {
		super.onStart() ;
		if(bEnableApolloInit)
		{
			// onStart, onStop and onRestart skip TDataMaster and notify only GCloudAppLifecycle
			// and Apollo.
			GCloudAppLifecycle.Instance.onStart() ;
			Apollo.Instance.onStart() ;
		}
	}

	@Override
	protected void onStop() {
		super.onStop() ;
		if(bEnableApolloInit)
		{
			GCloudAppLifecycle.Instance.onStop() ;
			Apollo.Instance.onStop() ;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart() ;
		if(bEnableApolloInit)
		{
			GCloudAppLifecycle.Instance.onRestart() ;
			Apollo.Instance.onRestart() ;
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig) ;
		Log.i(tag, "onConfigurationChanged") ;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState) ;
		Log.i(tag, "onSaveInstanceState") ;
	}

	// Apollo
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data) ;
		// requestCode is not filtered, so every result reaches all three SDKs in the same order as
		// pause and resume.
		if(bEnableApolloInit)
		{
			TDataMaster.getInstance().onActivityResult(requestCode, resultCode, data);
			GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data) ;
			Apollo.Instance.OnActivityResult(requestCode, resultCode, data) ;
		}
	}
}
