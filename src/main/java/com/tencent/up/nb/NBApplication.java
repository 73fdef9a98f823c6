/*
 * Keeps process-wide SDK state in one lazily created instance: the context handed to init, the
 * context currently in front, and a background flag. init stores the root context, writes SDK info
 * into shared preferences on its first call only, then parses the JSON parameter string and passes
 * each present field to ParamManager and DownloadFileManager. self() gives other classes a usable
 * context by preferring the current one and falling back to the root one. setCurrContext also
 * forwards the context to ParamManager, so both classes see the same current context.
 */
package com.tencent.up.nb;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.up.nb.common.DeviceUtils;
import com.tencent.up.nb.common.TLog;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;

import org.json.JSONObject;

public class NBApplication {
	
	/**
	 * Volatile so that the unlocked null check in getInstance sees a fully built instance once
	 * another thread has published it.
	 */
	private static volatile NBApplication instance;
	private Context currContext;//当前最前面的context
	private Context rootContext;//入参的context
	private boolean hasBackground = false;
	private boolean hasInit = false; //是否初始化过
	public boolean hasShowMainView = false; //是否展示过主界面
	
	/**
	 * NBApplication单例
	 */
	private NBApplication(){
		hasBackground = false;
	}
	public static NBApplication getInstance(){
		if(instance == null){
			// Double-checked locking: the lock is taken only while the instance is still null, and
			// the second check stops two threads that both passed the first check from creating
			// two instances.
			synchronized (NBApplication.class) {
				if(instance == null){
					instance = new NBApplication();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	public void init(Context context,String tParam){
		// The root context is replaced on every call, but the preferences write below happens only
		// until the first init finishes, because hasInit is set only after dealParam.
		rootContext = context;
		//初始化Bugly共享信息
		if(!hasInit){
			initSharedBugly(context);
		}
		dealParam(tParam);
		hasInit = true;
	}
	
	/**
	 * 获取当前可用的context，供其他class使用
	 * @return context
	 */
	public static Context self(){
		// Returns null if getInstance has never been called; otherwise the current context wins
		// whenever one has been set.
		if(instance != null){
			return (instance.currContext != null ? instance.currContext : instance.rootContext);
		}else{
			return null;
		}
	}
	
	/**
	 * 获取当前context
	 * @return
	 */
	public Context getCurrContext(){
		return instance.currContext;
	}
	
	/**
	 * 获取root context
	 * @return
	 */
	public Context getRootContext(){
		return instance.rootContext;
	}
	
	/**
	 * 设置当前context
	 * @param context
	 */
	public void setCurrContext(Context context){
		instance.currContext = context;
		ParamManager.setContext(context);//传递context给paramManager
	}
	
	/****
	 * 是否处于后台
	 * @return
	 */
	public boolean isBackground(){
		return hasBackground;
	}
	
	/**
	 * 设置是否处于后台
	 * @param isBackground
	 */
	public void setBackground(boolean isBackground){
		hasBackground = isBackground;
		// The main-view flag always mirrors the foreground state, so it turns true on every move
		// to the foreground.
		hasShowMainView = !isBackground;
	}
	
	public void initSharedBugly(Context ctx){
		if(ctx == null){
			return;
		}
		// An Activity is swapped for its Application, so the preferences are opened through the
		// application object rather than a short-lived screen; mode 0 is private mode.
		if(ctx instanceof Activity){
			ctx = ((Activity)ctx).getApplication();
		}
		SharedPreferences sp = ctx.getSharedPreferences("BuglySdkInfos", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("BUGLY_SDK_APP_ID", DeviceUtils.verName);
		editor.commit();
	}
	
	public void dealParam(String tParam) {
		try {
			// A malformed parameter string throws here and is only logged, but the raw string is
			// still stored by setAllParam at the end.
			JSONObject jsonObject = new JSONObject(tParam);
            // isNull skips keys that are absent or hold JSON null. Only gcloudGameId is also
            // skipped when it is an empty string; the other keys are passed on even when empty.
            if(!jsonObject.isNull("gcloudGameId"))
            {
            	String gcloudGameId = jsonObject.optString("gcloudGameId");
            	if(!TextUtils.isEmpty(gcloudGameId)){
            		DownloadFileManager.setPatitionId(gcloudGameId);
            	}
            }
            
            if(!jsonObject.isNull("gameId"))
            {
            	String gameId = jsonObject.optString("gameId");
            	ParamManager.setGameId(gameId);
            	DownloadFileManager.setPatitionId(gameId);
            }
            
            if(!jsonObject.isNull("openId"))
            {
            	String openId = jsonObject.optString("openId");
            	ParamManager.setOpenId(openId);
            	DownloadFileManager.setPatitionId(openId);
            }
            
            if(!jsonObject.isNull("appKey"))
            {
            	String appKey = jsonObject.optString("appKey");
            	ParamManager.setAppKey(appKey);
            	DownloadFileManager.setPatitionId(appKey);
            }
            if(!jsonObject.isNull("moduleName"))
            {
            	String moduleName = jsonObject.optString("moduleName");
            	ParamManager.setModuleName(moduleName);
            	DownloadFileManager.setPatitionId(moduleName);
            }

		}
		catch (Exception ev) {
			TLog.e("NBApplication", ""+ev);
		}
		
		ParamManager.setAllParam(tParam);
		
	}
	
	public boolean isDebug(){
		// ParamManager.getInstance ignores its context argument and isDebug is static, so the
		// result does not depend on which context is current.
		return ParamManager.getInstance(getCurrContext()).isDebug();
	}
	
	public boolean isLocalDebug(){
		return ParamManager.getInstance(getCurrContext()).isLocalDebug();
	}
}
