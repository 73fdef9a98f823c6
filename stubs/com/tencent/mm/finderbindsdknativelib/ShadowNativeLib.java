/*
 * Robolectric shadow standing in for the WeChat Channels (Finder) bind library's natives
 * (NativeLib) and the Channels backend behind them, neither of which is rebuilt. Sign-in reads
 * the WeChat open id from WeChat's sign-in buffer (Base64 of {"openid": ...}); the backend's
 * feeds, users and bindings are kept here in memory, filled through Backend. Every answer goes to
 * the callback with the call's task id.
 */
package com.tencent.mm.finderbindsdknativelib;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Implements(NativeLib.class)
public class ShadowNativeLib {
    private static final String TAG = "FinderSDK";

    /** The Channels backend's content and bindings. */
    public static class Backend {
        static final Map<String, JSONObject> feeds = new HashMap<>();
        static final Map<String, JSONObject> users = new HashMap<>();
        static final Set<String> bindings = new HashSet<>();
        public static final List<String> reports = new ArrayList<>();

        public static void addFeed(String feedId, JSONObject feed) {
            feeds.put(feedId, feed);
        }

        public static void addUser(String openId, JSONObject user) {
            users.put(openId, user);
        }

        public static void bind(String wxOpenId) {
            bindings.add(wxOpenId);
        }
    }

    @RealObject
    private NativeLib real;
    private boolean setUp;
    private String openId;

    @Resetter
    public static void reset() {
        Backend.feeds.clear();
        Backend.users.clear();
        Backend.bindings.clear();
        Backend.reports.clear();
    }

    private static int code(NativeLibAdapter.FinderErrCode code) {
        return code.getValue();
    }

    private void answer(long taskId, NativeLibAdapter.FinderErrCode code, String message, String data) {
        real.getCallback().onrespCallbackEvent(taskId, code(code), message, data, "", 0, "");
    }

    /** Answers a failure when not set up or not signed in; true when the call may go on. */
    private boolean signedIn(long taskId) {
        if (!setUp) {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderErrorInvalidContext, "not set up", "");
            return false;
        }
        if (openId == null) {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderErrorInvalidAuth, "not signed in", "");
            return false;
        }
        return true;
    }

    private static String json(String key, Object value) {
        try {
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected void setUpWithAppId(String appId, String ilinkAppId, String openId, String dataPath, String logPath,
                                  int clientVersion, String clientInfo, boolean consoleLog, long taskId) {
        Log.i(TAG, "setUp " + appId + " " + ilinkAppId + " " + clientInfo);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(ilinkAppId) || dataPath == null || !new File(dataPath).isDirectory()) {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderErrorInvalidArgument, "bad set-up", "");
            return;
        }
        setUp = true;
        answer(taskId, NativeLibAdapter.FinderErrCode.FinderCodeSuccess, "succ", "");
    }

    @Implementation
    protected void autoAuth(long taskId) {
        if (signedIn(taskId)) {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderCodeSuccess, "succ", json("openid", openId));
        }
    }

    /** An auth code can only be exchanged by the Channels backend's WeChat login, which is not here. */
    @Implementation
    protected void setupAuthCdoe(long taskId, String authCode) {
        if (!setUp) {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderErrorInvalidContext, "not set up", "");
        } else if (TextUtils.isEmpty(authCode)) {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderErrorInvalidArgument, "empty auth code", "");
        } else {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderErrorInvalidAuth, "auth code not accepted", "");
        }
    }

    @Implementation
    protected void authFromVC(String ilinkBuffer, long taskId) {
        if (!setUp) {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderErrorInvalidContext, "not set up", "");
            return;
        }
        String id = null;
        try {
            id = new JSONObject(new String(Base64.decode(ilinkBuffer, Base64.NO_WRAP), StandardCharsets.UTF_8))
                    .optString("openid", null);
        } catch (JSONException | IllegalArgumentException e) {
            // not a sign-in buffer
        }
        if (TextUtils.isEmpty(id)) {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderErrorAuthFetchBufferFailed, "bad sign-in buffer", "");
            return;
        }
        openId = id;
        answer(taskId, NativeLibAdapter.FinderErrCode.FinderCodeSuccess, "succ", json("openid", openId));
    }

    @Implementation
    protected void checkBindStateCallback(long taskId) {
        if (signedIn(taskId)) {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderCodeSuccess, "succ",
                    json("isBind", Backend.bindings.contains(openId)));
        }
    }

    @Implementation
    protected void finderUnBind(long taskId) {
        if (!signedIn(taskId)) {
            return;
        }
        if (Backend.bindings.remove(openId)) {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderCodeSuccess, "succ", "");
        } else {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderErrorUnbind, "not bound", "");
        }
    }

    @Implementation
    protected void fetchFeed(String feedId, long taskId) {
        if (!signedIn(taskId)) {
            return;
        }
        JSONObject feed = Backend.feeds.get(feedId);
        if (feed == null) {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderErrorCGIFailed, "no feed " + feedId, "");
        } else {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderCodeSuccess, "succ", feed.toString());
        }
    }

    @Implementation
    protected void fetchUserPage(String userOpenId, String lastBuffer, long taskId) {
        if (!signedIn(taskId)) {
            return;
        }
        JSONObject user = Backend.users.get(userOpenId);
        if (user == null) {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderErrorCGIFailed, "no user " + userOpenId, "");
        } else {
            answer(taskId, NativeLibAdapter.FinderErrCode.FinderCodeSuccess, "succ", user.toString());
        }
    }

    @Implementation
    protected void fetchContactPreview(String[] openIds, int newsDayCount, int feedCount, long taskId) {
        if (!signedIn(taskId)) {
            return;
        }
        JSONArray found = new JSONArray();
        for (String id : openIds) {
            if (Backend.users.containsKey(id)) {
                found.put(Backend.users.get(id));
            }
        }
        answer(taskId, NativeLibAdapter.FinderErrCode.FinderCodeSuccess, "succ", json("contacts", found));
    }

    /** Nothing is scheduled through onandroidDispatchEvent here, so there is nothing to run. */
    @Implementation
    protected void dispatchFunc(long taskId) {
        Log.i(TAG, "dispatch " + taskId);
    }

    @Implementation
    protected void destory() {
        setUp = false;
        openId = null;
    }

    @Implementation
    protected void report(String jsonData) {
        Log.i(TAG, "report " + jsonData);
        Backend.reports.add(jsonData);
    }
}
