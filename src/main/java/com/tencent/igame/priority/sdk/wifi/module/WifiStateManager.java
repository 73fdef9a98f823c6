package com.tencent.igame.priority.sdk.wifi.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.igame.priority.sdk.common.model.TokenInfo;
import com.tencent.igame.priority.sdk.common.storage.PrefsStore;
import com.tencent.igame.priority.sdk.common.task.TaskResult;
import com.tencent.igame.priority.sdk.wifi.WifiSdk;
import com.tencent.igame.priority.sdk.wifi.module.heartbeat.HeartbeatResult;
import com.tencent.igame.priority.sdk.wifi.module.heartbeat.HeartbeatTask;
import com.tencent.igame.priority.sdk.wifi.module.utils.WifiConstants;

/**
 * Runs the Wi-Fi path's events on the main looper: 20 asks for the token at once (a token
 * renewal with the last token, or none), 21 is the heartbeat, which renews it after the
 * heartbeat delay and schedules the next one. The token, or a failed heartbeat's code, goes to
 * the WifiSdk that started it. stop() ends the cycle.
 */
public class WifiStateManager {

    static final int EVENT_TOKEN = 20;

    static final int EVENT_HEARTBEAT = 21;

    private static volatile WifiStateManager instance = null;

    private final Context appContext;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private WifiSdk sdk;

    private boolean running = false;

    private WifiStateManager(Context context) {
        this.appContext = context == null ? null : context.getApplicationContext();
    }

    public static WifiStateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiStateManager.class) {
                if (instance == null) {
                    instance = new WifiStateManager(context);
                }
            }
        }
        return instance;
    }

    public void start(WifiSdk sdk) {
        stop();
        this.sdk = sdk;
        this.running = true;
        onEventAt(EVENT_TOKEN, 0);
    }

    public void stop() {
        running = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void onEventAt(final int event, final long delayMs) {
        if (!running) {
            return;
        }
        handler.postDelayed(() -> {
            if (!running) {
                return;
            }
            if (event == EVENT_TOKEN) {
                new TokenAsk(appContext).executeSerial();
            } else if (event == EVENT_HEARTBEAT) {
                new HeartbeatTask(appContext, delayMs).executeSerial();
            }
        }, delayMs);
    }

    public void onHeartbeatFailed(int code) {
        if (running) {
            running = false;
            sdk.onMessage(code, "", "", 0, "");
        }
    }

    /**
     * The token request: the heartbeat's renewal, sent at once.
     */
    private class TokenAsk extends HeartbeatTask {

        TokenAsk(Context context) {
            super(context);
            delayMillis = 0;
        }

        @Override
        protected void onResult(TaskResult result) {
            if (!running) {
                return;
            }
            TokenInfo token = result instanceof HeartbeatResult ? ((HeartbeatResult) result).getTokenInfo() : null;
            if ((result.getResult() == 0 || result.getResult() == 200041014) && token != null) {
                PrefsStore.put(WifiConstants.prefKey, token.getToken());
                sdk.onMessage(0, "", token.getToken(), token.getExpire(), token.getAuthUrl());
                onEventAt(EVENT_HEARTBEAT, 0);
            } else {
                running = false;
                sdk.onMessage(result.getResult() == 0 ? 36 : result.getResult(), result.getErrorMsg(), "", 0, "");
            }
        }
    }
}
