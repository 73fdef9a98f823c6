/*
 * Holds SDK parameters in static fields: game, open and app identifiers, the raw parameter string,
 * the module name, debug flags, the NB protocol URL and an H5 URL. Values arrive from
 * NBApplication.dealParam, NBApplication.setCurrContext and NBLoader.setModuleName. getInstance
 * returns an object with no state of its own, since every field and method here is static.
 */
package com.tencent.up.nb;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.up.nb.common.Debug;
import com.tencent.up.nb.common.FuncUtils;

public class ParamManager {
    /**
     * Filled by NBApplication.setCurrContext, so it follows the current context rather than the
     * root one.
     */
    private static Context sContext;
    private static volatile ParamManager sInstance;
    private static String gameId;
    private static String openId;
    private static boolean isDebug;
    private static boolean isLocalDebug;
    private static String NBUrl;

    private static String allParam;

    private static String appKey;
    /**
     * Starts as an empty string so that setNBProtocolUrl can tell that no module name has been set
     * yet.
     */
    private static String moduleName = "";
	private static String h5Url;

    /**
     * The context argument is not used; all state is static, so the returned object only gives
     * access to the static members.
     */
    public synchronized static ParamManager getInstance(Context context) {
        if(sInstance == null){
            sInstance = new ParamManager();
        }
        return sInstance;
    }

    
    public static void setIsDebug(boolean debug)
    {
        isDebug = debug;
    }
    
    public static boolean isDebug()
    {
    	return isDebug;
    }
    
    public static void setIsLocalDebug(boolean debug)
    {
    	isLocalDebug = debug;
    }
    
    public static boolean isLocalDebug()
    {
    	return isLocalDebug;
    }
    
    public static void setLogEnable(boolean isEnable){
    	Debug.setLogEnable(isEnable);
    }
    
    public static void setContext(Context context){
    	sContext = context;
    }
    
    public static Context getContext(){
    	return sContext;
    }
    
    /**
     * The module name is derived only when none is set at that moment. Example: with an empty
     * name, calling this with URL A makes the name the MD5 of A; a later call with URL B keeps
     * that name, while a later setModuleName replaces it.
     */
    public static void setNBProtocolUrl(String nBProtocolUrl)
    {
    	NBUrl = nBProtocolUrl;
    	//如果moduleName不存在，需要生成一个moduleName，此处采用nBProtocolUrl的MD5
    	if(TextUtils.isEmpty(moduleName)){
    		moduleName = FuncUtils.getStringMD5(NBUrl);
    	}
    }
    
    public static String getNBProtocolUrl()
    {
    	return NBUrl;
    }
    
    public static String getGameId(){
    	return gameId;
    }
    
    public static String getOpenId(){
    	return openId;
    }
    
    public static void setOpenId(String openIdStr){
    	openId = openIdStr;
    }

	public static void setGameId(String gameIdStr) {
		gameId = gameIdStr;
	}
	
	public static String getAllParam(){
		return allParam;
	}

	/**
	 * Stores the raw string exactly as passed to dealParam, even when it could not be parsed as
	 * JSON.
	 */
	public static void setAllParam(String tParam) {
		allParam = tParam;
		
	}
	
	public static String getAppKey(){
		return appKey;
	}
	
	public static void setAppKey(String appKeyStr){
		appKey = appKeyStr;
	}
	
	public static String getModuleName(){
		return moduleName;
	}
	
	//设置module名
	public static void setModuleName(String moudleNameStr){
		moduleName = moudleNameStr;
	}
	
	public static String getH5Url() {
		return h5Url;
	}
	public static void setH5Url(String h5Url){
		ParamManager.h5Url = h5Url;
	}
	
}
