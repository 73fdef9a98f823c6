/*
 * Process-wide singleton that forwards game events to a binder service in a client app and relays
 * that app's broadcasts into the Unity scene. Each public notify method wraps a method name and
 * its arguments in a GameEvent and queues it on a single-thread executor. Each MethodCallTask then
 * binds if needed, waits briefly for the connection, checks the config switch and invokes the
 * IRemoteService method of that name by reflection. MyServiceConnection sets mBound under mLock
 * and wakes waiting tasks through mBindLock. destroy unbinds, unregisters the receiver, stops the
 * executor and clears the singleton so that getInstance builds a fresh one.
 */
package com.tencent.tgp.wzry.gameplugin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.tgp.wzry.service.IRemoteService;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteMsgManager {

  public static final String QUERY_GAME_STATE = "query_game_state";

  /**
   * Milliseconds a task waits for the connection; if it is still unbound after that, the event is
   * dropped, not retried.
   */
  private static final long BIND_WAIT_TIME = 300;

  public static final String MSG_ACTION = "com.tencent.tgp.wzry.gameplugin.msg";

  /**
   * Used as the bind intent action, limited to mClientPkg by setPackage.
   */
  private static final String SERVICE_ACTION = "com.tencent.tgp.wzry.gameplugin";

  private static final String TAG = "MessageManger";
  private SDKConfigMgr mConfigMgr;
  private String mModel;
  private Context mContext;
  /**
   * Set and cleared by the connection callbacks under mLock; tasks read it under the same lock.
   */
  private boolean mBound;
  /**
   * True once bindService accepted the request, even before the connection arrives, so destroy can
   * also unbind a pending binding.
   */
  private boolean mBindRequested;
  /**
   * Makes sdkInited run only on the first connection of this instance, not on every reconnect.
   */
  private boolean mInited;
  private IRemoteService mIRemoteService;
  /**
   * Maps a method name to its IRemoteService method, built once by reflection; GameEvent names are
   * looked up here.
   */
  private HashMap<String, Method> mMethodMap;
  private ExecutorService mExecutor;

  private static RemoteMsgManager sInstance;

  private boolean mReceiverRegisted;

  private MyServiceConnection mConnection = new MyServiceConnection();
  private MsgReceiver mMsgReceiver;
  private Object mLock = new Object();
  /**
   * Used only as a wait/notify monitor for tasks waiting on the connection; mLock guards mBound.
   */
  private Object mBindLock = new Object();
  private String mClientPkg;

  /**
   * Minimum versionCode the client app needs for isPkgInstalled to count it as installed.
   */
  private int mClientSupportVer;

  private RemoteMsgManager(Context context) {
    mContext = context;
    mMsgReceiver = new MsgReceiver();
    mConfigMgr = new SDKConfigMgr(context);
    mModel = Build.MODEL;
    mMethodMap = initMethodMap();
    // 端内支持版本
    mClientSupportVer = mConfigMgr.getClientVersion();

    // mClientSupportVer must already be loaded here, because isPkgInstalled compares against it;
    // with the field still 0, any installed version would pass.
    mClientPkg = mConfigMgr.getClientPkg();
    // If the configured package is missing or too old, fall back to the other client package
    // without re-checking it here.
    if (!isPkgInstalled(mClientPkg)) {
      mClientPkg = Constant.CLIENT_GAME_HELPER_PKG;
    }

    XLog.i(TAG, "clientPkg:" + mClientPkg);
    // The executor must exist before getInstance calls bindService, because onServiceConnected
    // queues sdkInited through produce.
    startEventDispatch();
  }

  public boolean isPluginInstalled() {
    long curTime = System.currentTimeMillis();
    boolean result = false;
    try {
      result = isPkgInstalled(mClientPkg);
    } catch (Throwable e) {
      XLog.e(TAG, "", e);
    } finally {
      XLog.d(TAG, "isinstall detect takes:" + (System.currentTimeMillis() - curTime));
    }

    if (!result) {
      XLog.i(TAG, "plugin not installed:" + mClientPkg);
    }
    return result;
  }

  /**
   * Shares the class monitor with destroy and onServiceConnected, which also touch sInstance. Only
   * the first caller's context is kept, and binding starts at once; the broadcast receiver is
   * registered only through ensureBind.
   */
  public synchronized static RemoteMsgManager getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new RemoteMsgManager(context);
      sInstance.bindService(context);
    }
    return sInstance;
  }

  /**
   * Returns true as soon as the event is queued; failures on the worker thread are only logged.
   * After destroy shuts the executor down, execute throws RejectedExecutionException, which the
   * callers' catch blocks turn into false.
   */
  private boolean produce(GameEvent event) {
    MethodCallTask task = new MethodCallTask(event);
    mExecutor.execute(task);
    return true;
  }

  /**
   * The empty args array means the remote method of this name is invoked with no arguments.
   */
  private boolean sdkInited() {
    XLog.i(TAG, "sdkInited start");
    boolean result = true;
    try {
      GameEvent event = new GameEvent();
      event.name = GameEvent.METHOD_INIT_EVENT;
      event.args = new Object[]{};
      produce(event);
      XLog.i(TAG, "sdkInited end");
    } catch (Throwable e) {
      result = false;
      XLog.e(TAG, "", e);
    }
    return result;
  }

  public boolean requestPermission() {
    try {
      XLog.i(TAG, "requestPermission start");
      GameEvent event = new GameEvent();
      event.name = GameEvent.METHOD_REQ_PERM;
      event.args = new Object[]{};
      produce(event);
      XLog.i(TAG, "requestPermission end");

      return true;
    } catch (Exception e) {
      XLog.e(TAG, "", e);
    }
    return false;
  }

  public void setDebugLogFlag(boolean debug) {
    XLog.setLogFlag(debug);
  }

  /**
   * Counts a package only if its versionCode reaches mClientSupportVer; with a minimum of 20, an
   * installed version 19 returns false. NameNotFoundException and other errors are logged and give
   * false.
   */
  public boolean isPkgInstalled(String packageName) {
    boolean result = false;
    long curTime = System.currentTimeMillis();
    try {
      PackageInfo packageInfo = mContext.getPackageManager()
              .getPackageInfo(packageName,
                      PackageManager.GET_ACTIVITIES);
      if (packageInfo != null) {
        result = packageInfo.versionCode >= mClientSupportVer;
      }
    } catch (Throwable e) {
      XLog.e(TAG, "", e);
    } finally {
      XLog.d(TAG,
              "isinstall detect takes:" + (System.currentTimeMillis() - curTime));
    }
    return result;
  }

  /**
   * invoke passes args positionally, so their order and types must match the IRemoteService method
   * named notifyGameState; inGame is autoboxed to Boolean.
   */
  public boolean notifyGameState(String state, String params, boolean inGame) {
    XLog.d(TAG, "notifyGameState start");
    try {
      GameEvent event = new GameEvent();
      event.name = GameEvent.METHOD_NOTIFY_GAME_STATE;
      event.args = new Object[]{state, params, inGame};
      produce(event);
      XLog.d(TAG, "notifyGameState end");

      return true;
    } catch (Exception e) {
      XLog.e(TAG, "", e);
    }
    return false;
  }

  public boolean notifyGameStart(String state, String params) {
    XLog.d(TAG, "notifyGameStart start");
    try {
      GameEvent event = new GameEvent();
      event.name = GameEvent.METHOD_GAME_START;
      event.args = new Object[]{state, params};
      produce(event);
      XLog.d(TAG, "notifyGameStart end");

      return true;
    } catch (Exception e) {
      XLog.e(TAG, "", e);
    }
    return false;
  }

  public boolean broadcastHeartbeat(String state, String label, boolean inGame) {
    XLog.i(TAG, "broadcastHeartbeat start");
    try {
      GameEvent event = new GameEvent();
      event.name = GameEvent.METHOD_BROADCAST_STATE;
      event.args = new Object[]{state, label, inGame};
      produce(event);
      XLog.d(TAG, "broadcastHeartbeat end");

      return true;
    } catch (Exception e) {
      XLog.e(TAG, "", e);
    }
    return false;
  }

  public boolean notifyGameEvent(String skinId, String param1, String param2) {
    XLog.i(TAG, "notifyGameEvent start");
    try {
      GameEvent event = new GameEvent();
      event.name = GameEvent.METHOD_NOTIFY_GAME_EVENT;
      event.args = new Object[]{skinId, param1, param2};
      produce(event);
      XLog.i(TAG, "notifyGameEvent end");

      return true;
    } catch (Exception e) {
      XLog.e(TAG, "", e);
    }
    return false;
  }

  /**
   * Synchronized on the instance, like registReceiver and unRegistReceiver, so teardown does not
   * interleave with receiver registration.
   */
  public synchronized void destroy() {
    try {
      if (mBound || mBindRequested) {
        mContext.unbindService(mConnection);
        mBound = false;
        mBindRequested = false;
      }
      unRegistReceiver();
      mExecutor.shutdown();
      // Clearing the singleton makes the next getInstance build and bind a new manager.
      synchronized (RemoteMsgManager.class) {
        sInstance = null;
      }
    } catch (Throwable e) {
      XLog.e(TAG, "", e);
    }
  }

  /**
   * Runs on the worker thread before every event. It returns at once when bound; otherwise it asks
   * again to bind and registers the broadcast receiver.
   */
  private void ensureBind() {
    try {
      synchronized (mLock) {
        if (mBound) {
          return;
        }
      }
      bindService(mContext);
      registReceiver();
    } catch (Throwable e) {
      XLog.e(TAG, "", e);
    }
  }

  /**
   * Only records that the request was accepted. The connection arrives later in
   * MyServiceConnection, so the returned mBound is normally still false here.
   */
  private boolean bindService(Context context) {
    try {
      Intent intent = new Intent(SERVICE_ACTION);
      intent.setPackage(mClientPkg);
      boolean result = context
              .bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
      if (result) {
        mBindRequested = true;
      }
      XLog.i(TAG, "binding to pkg " + mClientPkg + ", result:" + result);
    } catch (Throwable e) {
      XLog.e(TAG, "", e);
    }
    return mBound;
  }

  private synchronized void registReceiver() {
    if (!mReceiverRegisted) {
      // Same action as MSG_ACTION; from API 33 the platform requires an explicit export flag,
      // supplied in the first branch.
      IntentFilter filter = new IntentFilter("com.tencent.tgp.wzry.gameplugin.msg");
      // the client app sends it: exported
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        mContext.registerReceiver(mMsgReceiver, filter, Context.RECEIVER_EXPORTED);
      } else {
        mContext.registerReceiver(mMsgReceiver, filter);
      }
      mReceiverRegisted = true;
    }
    XLog.d(TAG, "registReceiver registedStatus:" + mReceiverRegisted);
  }

  /**
   * unregisterReceiver throws for a receiver that is not registered, so the flag guards the call.
   */
  private synchronized void unRegistReceiver() {
    if (mReceiverRegisted) {
      mContext.unregisterReceiver(mMsgReceiver);
      mReceiverRegisted = false;
    }
    XLog.d(TAG, "unRegistReceiver registedStatus:" + mReceiverRegisted);
  }

  private void startEventDispatch() {
    // One worker thread, so events reach the service in the order they were produced.
    mExecutor = Executors.newSingleThreadExecutor();
  }

  /**
   * Each name must equal an IRemoteService method name exactly, since MethodCallTask looks it up
   * in mMethodMap.
   */
  private static class GameEvent {
    public static final String METHOD_NOTIFY_GAME_STATE = "notifyGameState";
    public static final String METHOD_INIT_EVENT = "sdkInited";
    public static final String METHOD_REQ_PERM = "reqPermission";
    public static final String METHOD_BROADCAST_STATE = "broadcastHeartbeat";
    public static final String METHOD_GAME_START = "notifyGameStart";
    public static final String METHOD_NOTIFY_GAME_EVENT = "notifyGameEvent";
    public String name;
    public Object[] args;
  }

  /**
   * Keyed by simple name, so overloads collide and the last one returned by getDeclaredMethods
   * wins. A reflection error leaves a partial or empty map, so tasks log "no match Method" instead
   * of failing.
   */
  private HashMap<String, Method> initMethodMap() {
    HashMap<String, Method> map = new HashMap<String, Method>();
    try {
      Method[] methods = IRemoteService.class.getDeclaredMethods();
      if (methods == null) {
        return map;
      }

      for (Method method : methods) {
        map.put(method.getName(), method);
      }
    } catch (Throwable e) {
    }

    return map;
  }

  private class MethodCallTask implements Runnable {
    private RemoteMsgManager.GameEvent mEvent;

    public MethodCallTask(GameEvent event) {
      mEvent = event;
    }

    @Override
    public void run() {
      try {
        XLog.d(TAG,
                "method call task run, threadid:" + Thread.currentThread()
                        .getId());
        GameEvent event = mEvent;
        ensureBind();

        boolean bound = false;
        synchronized (mLock) {
          bound = mBound;
        }

        // onServiceConnected's notifyAll ends this wait early, but a notification sent before the
        // wait starts is missed; the recheck under mLock, not the wakeup, decides.
        if (!bound) {
          XLog.i(TAG, "unbind yet, wait to bind, eventname:" + event.name);
          synchronized (mBindLock) {
            mBindLock.wait(BIND_WAIT_TIME);
          }
          synchronized (mLock) {
            if (!mBound) {
              XLog.i(TAG,
                      "bind wait " + BIND_WAIT_TIME + "ms not ok, return ");
              return;
            }
          }
        }
        // Checked after binding, so with the plugin disabled the service still binds but every
        // event is dropped.
        if (!mConfigMgr.isPluginEnable()) {
          XLog.i(TAG, "model:" + mModel + " is disabled, return");
          return;
        }
        Method method = mMethodMap.get(event.name);
        if (method == null) {
          XLog.e(TAG, "eventName:" + event.name + " has no match Method");
          return;
        }
        // Errors from the remote call, wrapped in InvocationTargetException, land in the catch
        // below and are only logged.
        method.invoke(mIRemoteService, event.args);
        if (XLog.getDebugFlag()) {
          XLog.d(TAG,
                  "method call task end, event.args:" + Arrays.toString(event.args));
        }
      } catch (Throwable e) {
        XLog.e(TAG, "",e);
      }
    }
  }

  /**
   * Static, so it holds no reference to the manager. It relays only query_game_state commands
   * whose scene, method and param extras are all non-empty, and scene names the target GameObject.
   */
  public static class MsgReceiver extends BroadcastReceiver {

    public static final String PARAM = "param";
    public static final String METHOD = "method";
    public static final String CMD = "cmd";
    public static final String SCENE = "scene";

    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        XLog.d(TAG, "action:" + intent.getAction());
        Bundle extras = intent.getExtras();
        if (extras == null) {
          return;
        }

        String cmd = extras.getString(CMD);
        XLog.d(TAG, "cmd:" + cmd);
        if (QUERY_GAME_STATE.equals(cmd)) {
          String gameObject = extras.getString(SCENE);
          String method = extras.getString(METHOD);
          String param = extras.getString(PARAM);
          XLog.d(TAG, "gameObject:" + gameObject + ", method:" + method
                  + ", param:" + param);
          if (TextUtils.isEmpty(gameObject) || TextUtils.isEmpty(method)
                  || TextUtils.isEmpty(param)) {
            XLog.e(TAG, "param cannot be empty ");
            return;
          }
          forwardMsg(gameObject, method, param);
        }
      } catch (Throwable e) {
        XLog.e(TAG, "",e);
      }
    }

    private void forwardMsg(String gameObject, String method, String param) {
      // UnitySendMessage calls the named method on the named GameObject with the string argument.
      UnityPlayer.UnitySendMessage(gameObject, method, param);
    }
  }

  private class MyServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      try {
        mIRemoteService = IRemoteService.Stub.asInterface(service);
        synchronized (mLock) {
          mBound = true;
        }
        synchronized (mBindLock) {
          mBindLock.notifyAll();
        }
        // Holding the class lock stops destroy from clearing sInstance during the check; sdkInited
        // only queues an event, so this callback does not wait on the remote call.
        synchronized (RemoteMsgManager.class) {
          if (sInstance != null && !mInited) {
            sInstance.sdkInited();
            mInited = true;
          }
          XLog.i(TAG, "onServiceConnected, bounded:" + mBound + ", mInited:"
                  + mInited);
        }
      } catch (Throwable e) {
        XLog.e(TAG, "",e);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // After this, tasks see mBound false, call ensureBind and wait again; events whose wait
      // times out are dropped.
      mIRemoteService = null;
      synchronized (mLock) {
        mBound = false;
      }
      XLog.i(TAG, "onServiceDisconnected");
    }
  }

}
