/*
 * Android service that exposes plugin operations over a binder. Each bind returns a new PpsBinder,
 * which decodes transactions and calls the public methods here. Each of those methods logs, calls
 * TGAPluginManagerUtil.getManager, then forwards to the matching static TGAPluginManagerUtil
 * method. The static wrapBinder wraps an IBinder in a PpsController.
 */
package com.tencent.tga.livesdk.service.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tencent.tga.livesdk.TGAPluginManagerUtil;
import com.tencent.tga.livesdk.uitl.TGAPluginConstant;

public class PluginProcessService extends Service {

    private static final String TAG = TGAPluginConstant.TGA_LOG_PREFIX + "PluginProcessService";

    @Override
    public IBinder onBind(Intent arg0) {
        Log.e(TAG, "onBind...");
        // A new binder is made for each bind, each holding this service.
        return new PpsBinder(this);
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "onCreate...");
        super.onCreate();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e(TAG, "onUnbind...");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy...");
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        Log.e(TAG, "onRebind...");
        super.onRebind(intent);
    }

    /**
     * context is the string decoded from the init transaction's byte payload, not an Android
     * Context; the application context is passed to TGAPluginManagerUtil separately.
     */
    public void init(String token, String context) {
        Log.e(TAG, "init..." + token);
        // Its return value is not used; it is called before the forwarded call, here and in every
        // method below.
        TGAPluginManagerUtil.getManager();
        TGAPluginManagerUtil.init(token, context, getApplicationContext());
    }

    public void firePlugin(String token, int position) {
        Log.e(TAG, "firePlugin position: " + position + ", ..." + token);
        TGAPluginManagerUtil.getManager();
        TGAPluginManagerUtil.firePlugin(token, position);
    }

    /**
     * The only forwarding method whose result comes from TGAPluginManagerUtil; PpsBinder sends it
     * as "1" or "0".
     */
    public boolean available(int position) {
        Log.e(TAG, "firePlugin available..." + position);
        TGAPluginManagerUtil.getManager();
        return TGAPluginManagerUtil.available(position);
    }

    /**
     * Returns true whenever the forwarded call returns, so PpsBinder replies "1"; the same holds
     * for the other message methods below.
     */
    public boolean initSimulateBattle(String message) {
        Log.e(TAG, "initSimulateBattle...");
        TGAPluginManagerUtil.getManager();
        TGAPluginManagerUtil.initSimulateBattle(message);
        return true;
    }

    public boolean updateStartParams(String message) {
        Log.e(TAG, "updateStartParams...");
        TGAPluginManagerUtil.getManager();
        TGAPluginManagerUtil.updateStartParams(message);
        return true;
    }

    public boolean initFriendShip(String message) {
        Log.e(TAG, "initFriendShip...");
        TGAPluginManagerUtil.getManager();
        TGAPluginManagerUtil.initFriendShip(message);
        return true;
    }

    public boolean initHeroInfo(String message) {
        Log.e(TAG, "initHeroInfo...");
        TGAPluginManagerUtil.getManager();
        TGAPluginManagerUtil.initHeroInfo(message);
        return true;
    }

    public boolean callPluginMidasBack(String message) {
        Log.e(TAG, "callPluginMidasBack...");
        TGAPluginManagerUtil.getManager();
        TGAPluginManagerUtil.callPluginMidasBack(message);
        return true;
    }

    public boolean callPluginMidasPayForRecommendGoodsBack(String message) {
        Log.e(TAG, "callPluginMidasPayForRecommendGoodsBack...");
        TGAPluginManagerUtil.getManager();
        TGAPluginManagerUtil.callPluginMidasPayForRecommendGoodsBack(message);
        return true;
    }

    public boolean callPluginShowPopSm(String message) {
        Log.e(TAG, "callPluginShowPopSm...");
        TGAPluginManagerUtil.getManager();
        TGAPluginManagerUtil.callPluginShowPopSm(message);
        return true;
    }

    /**
     * Builds a PpsController from the given binder; no binding happens here.
     */
    public static PpsController wrapBinder(IBinder binder){
        return new PpsController(binder);
    }
}
