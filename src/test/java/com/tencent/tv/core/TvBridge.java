package com.tencent.tv.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** The TV bridge as the engine drives it: a game activity, commands in, UnitySendMessage out. */
final class TvBridge {
    private TvBridge() {
    }

    /** A started game activity as UnityPlayer.currentActivity, and the bridge initialised for it. */
    static Activity start() throws JSONException {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        ShadowLog.clear();
        command("initSDK", "", new JSONObject().put("gameCallObjName", "TvObj").put("gameCallObjMethod", "OnTv"));
        return game;
    }

    static long command(String module, String method, JSONObject data) throws JSONException {
        return TVSDK.sendCommand(new JSONObject().put("module", module).put("method", method).put("data", data).toString());
    }

    /** The callback names a command's data carries. */
    static JSONObject to(String obj) throws JSONException {
        return new JSONObject().put("gameCallObjName", obj).put("gameCallObjMethod", "On" + obj);
    }

    /**
     * The last message the engine got for that event, {module, method, data}, with "target":
     * "object.method"; null when none came.
     */
    static JSONObject unity(String event) throws JSONException {
        JSONObject found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            String msg = item.msg;
            int open = msg.indexOf('(');
            if (!msg.startsWith("UnitySendMessage ") || open < 0) {
                continue;
            }
            JSONObject json = new JSONObject(msg.substring(open + 1, msg.length() - 1));
            if (event.equals(json.optString("method"))) {
                found = json.put("target", msg.substring("UnitySendMessage ".length(), open));
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static boolean has(String event) {
        try {
            return unity(event) != null;
        } catch (JSONException e) {
            return false;
        }
    }
}
