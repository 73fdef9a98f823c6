/*
 * Stand-in for the companion app's game-plugin service (the other program behind the action
 * com.tencent.tgp.wzry.gameplugin): the binder that RemoteMsgManager binds to. It logs every call it
 * receives under the tag "GamePlugin" as "<method>(<args>)" and keeps them in calls.
 */
package com.tencent.tgp.wzry.standin;

import android.util.Log;

import com.tencent.tgp.wzry.service.IRemoteService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GamePluginService extends IRemoteService.Stub {
    private static final String TAG = "GamePlugin";
    /** Every call received, as "<method>(<args>)". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private void received(String call) {
        calls.add(call);
        Log.i(TAG, call);
    }

    @Override
    public void notifyGameState(String gameId, String state, boolean status) {
        received("notifyGameState(" + gameId + ", " + state + ", " + status + ")");
    }

    @Override
    public void broadcastHeartbeat(String gamePkg, String className, boolean running) {
        received("broadcastHeartbeat(" + gamePkg + ", " + className + ", " + running + ")");
    }

    @Override
    public void notifyGameEvent(String game, String eventId, String data) {
        received("notifyGameEvent(" + game + ", " + eventId + ", " + data + ")");
    }

    @Override
    public void sdkInited() {
        received("sdkInited()");
    }

    @Override
    public void reqPermission() {
        received("reqPermission()");
    }

    @Override
    public void notifyGameStart(String gamePkg, String gameActivity) {
        received("notifyGameStart(" + gamePkg + ", " + gameActivity + ")");
    }
}
