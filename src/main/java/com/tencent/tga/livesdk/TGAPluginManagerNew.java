package com.tencent.tga.livesdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.ryg.utils.LOG;
import com.tencent.tga.livesdk.service.plugin.PluginProcessService;
import com.tencent.tga.livesdk.service.plugin.PpsController;
import com.tencent.tga.livesdk.uitl.TGAPluginConstant;
import com.unity3d.player.UnityPlayer;

/**
 * The plugin in a process of its own: init binds PluginProcessService and sends it the init once
 * connected; every other call goes over the binder. Before the connection the plugin is not
 * available and a start throws.
 */
public class TGAPluginManagerNew {

    private static final String TAG = TGAPluginConstant.TGA_LOG_PREFIX + "TGAPluginManagerNew";

    private static volatile PpsController sController;

    private static String sToken;

    private static String sContext;

    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LOG.e(TAG, "plugin process connected");
            sController = PluginProcessService.wrapBinder(service);
            sendInit();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LOG.e(TAG, "plugin process disconnected");
            sController = null;
        }
    };

    public static boolean available() {
        return available(1);
    }

    public static boolean available(int module) {
        PpsController controller = sController;
        if (controller == null) {
            return false;
        }
        try {
            return controller.available(module);
        } catch (RemoteException e) {
            LOG.e(TAG, "available error " + e.getMessage());
            return false;
        }
    }

    /** bindService: bind the plugin process when not connected yet. */
    public static synchronized void init(String json, String rsp, boolean bindService) {
        sToken = json;
        sContext = rsp;
        if (sController != null) {
            sendInit();
        } else if (bindService) {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            context.bindService(new Intent(context, PluginProcessService.class), CONNECTION, Context.BIND_AUTO_CREATE);
        }
    }

    private static synchronized void sendInit() {
        try {
            sController.init(sToken, sContext);
        } catch (Exception e) {
            LOG.e(TAG, "init error " + e.getMessage());
            TGAPluginReportUtils.newBuilder().setPosition(TGAPluginReportUtils.Position.init_launch_process).setError("init exception", e).report();
        }
    }

    public static void firePlugin(String data, int module) throws RemoteException {
        connected().firePlugin(data, module);
    }

    public static void initSimulateBattle(String message) throws RemoteException {
        connected().initSimulateBattle(message);
    }

    public static void updateStartParams(String message) throws RemoteException {
        connected().updateStartParams(message);
    }

    public static void initFriendShip(String message) throws RemoteException {
        connected().initFriendShip(message);
    }

    public static void initHeroInfo(String message) throws RemoteException {
        connected().initHeroInfo(message);
    }

    private static PpsController connected() {
        PpsController controller = sController;
        if (controller == null) {
            throw new IllegalStateException("plugin process is not connected");
        }
        return controller;
    }
}
