/*
 * Runs a staged environment check as a process-wide singleton. start() clears the pause flag,
 * starts a config session, applies the config, attaches device info and enters stage 1. Stages 1
 * to 6 each launch one serial task: UDP, find device, TCP, key, token and heartbeat. Later stages
 * are entered by further startStage or runStage calls. The fields stage, retryCount,
 * stageTimestamp and paused are shared across these calls. Results and errors go through
 * dispatchReport, which resets the stage for every code except 0 and 18.
 */
package com.tencent.igame.priority.sdk.box.module;

import android.content.Context;

import com.tencent.igame.priority.sdk.box.BoxPriorityHandler;
import com.tencent.igame.priority.sdk.box.module.model.DeviceInfo;
import com.tencent.igame.priority.sdk.box.module.heartbeat.HeartbeatTask;
import com.tencent.igame.priority.sdk.box.module.keyrequest.KeyTask;
import com.tencent.igame.priority.sdk.box.module.privilege.UdpPrivilegeTask;
import com.tencent.igame.priority.sdk.box.module.serverauth.FindDeviceTask;
import com.tencent.igame.priority.sdk.box.module.tcpauth.TcpAuthTask;
import com.tencent.igame.priority.sdk.box.module.token.TokenTask;
import com.tencent.igame.priority.sdk.box.module.utils.BoxEnv;
import com.tencent.igame.priority.sdk.common.report.ReportLogger;
import com.tencent.igame.priority.sdk.common.storage.PrefsStore;
import com.tencent.igame.priority.sdk.common.g.device.DeviceIdentity;

public class PriorityCheckManager {

  private static volatile PriorityCheckManager instance = null;

  private Context appContext;
  /**
   * 0 means idle, and 1 to 6 is the stage last entered.
   */
  private int stage = 0;
  /**
   * Read by the 30-second restart check; cancel sets it back to 0.
   */
  private long lastStageTime = 0L;
  /**
   * When true, stage 5 skips the token task.
   */
  private boolean useWifi = false;
  /**
   * Reset to 3 on entering stage 1 or lower. It goes down by one on each step back to an earlier
   * stage, and any value outside 1 to 3 reports code 32.
   */
  private int retryCount = 3;
  /**
   * Set when stage 5 runs and zeroed by error reports, so a stage 6 call carrying an old value is
   * ignored.
   */
  private long stageTimestamp = 0L;
  /**
   * Set by cancel and cleared by start. While it is set, runStage only reports 64.
   */
  private boolean paused = false;
  private BoxPriorityHandler boxHandler;

  /**
   * A null context leaves appContext null, and that null is passed to PrefsStore.init.
   */
  private PriorityCheckManager(Context context) {
    if (context != null) {
      this.appContext = context.getApplicationContext();
    }
    PrefsStore.init(this.appContext);
    this.stage = 0;
  }

  /**
   * Double-checked locking on a volatile field. Only the context passed on the first call is used.
   */
  public static PriorityCheckManager getInstance(Context context) {
    if (instance == null) {
      synchronized (PriorityCheckManager.class) {
        if (instance == null) {
          instance = new PriorityCheckManager(context);
        }
      }
    }

    return instance;
  }

  public void cancel() {
    this.lastStageTime = 0L;
    this.paused = true;
  }

  public void startStage(int nextStage) {
    runStage(nextStage, -1);
  }

  /**
   * The timestamp is only checked for stage 6; -1 means any timestamp is accepted. Example: at
   * stage 4 with 3 retries, runStage(2) runs the find-device task, drops retries to 2 and sets
   * stage 2.
   */
  public void runStage(int nextStage, long timestamp) {
    if (!this.paused) {
      // A restart within 30 s while a check is still running is reported as 18
      if (nextStage == 1 && this.stage > 0 && this.stage < 6 && System.currentTimeMillis() - this.lastStageTime < 30000L) {
        reportStage(18, "");
      } else {
        if (nextStage <= 1) {
          // Entering stage 1 starts a new retry budget, so steps back to stage 1 itself never use
          // one up.
          this.retryCount = 3;
        }
        // The check comes before the decrement. Starting from 3, three steps back can run, and the
        // fourth call reports instead.
        if (this.retryCount > 3 || this.retryCount <= 0) {
          reportStage(32, "");
        } else {
          switch (nextStage) {
            case 1: {
              showMessage("正在检查特权环境(UDP)...");
              new UdpPrivilegeTask(this.appContext).executeSerial();
              break;
            }
            case 2: {
              showMessage("正在请求后台并检查特权环境...");
              new FindDeviceTask(this.appContext).executeSerial();
              break;
            }
            case 3: {
              showMessage("正在检查特权环境(TCP)...");
              new TcpAuthTask(this.appContext).executeSerial();
              break;
            }
            case 4: {
              showMessage("正在请求安全密钥...");
              new KeyTask(this.appContext).executeSerial();
              break;
            }
            case 5: {
              // Marks this run so that its own heartbeat can be matched in stage 6.
              stageTimestamp = System.currentTimeMillis();

              if (!useWifi) {
                showMessage("正在通过WIFI判断请求特权Token...");
                new TokenTask(this.appContext).executeSerial();
              } else {
                // Called with timestamp -1, so the heartbeat is not filtered.
                startStage(6);
              }
              break;
            }
            case 6: {
              // Only the heartbeat of the current run is scheduled
              if (timestamp == -1 || stageTimestamp == timestamp) {
                // The delay is converted from milliseconds to minutes for the message, for example
                // 300000 shows as 5.
                showMessage((BoxEnv.getHeartbeatDelay() / 60000) + "分钟后发送心跳...");
                new HeartbeatTask(this.appContext, stageTimestamp).executeSerial();
              }
              break;
            }
            default: {
              break;
            }
          }
        }
        // Going back to an earlier stage uses up one retry
        if (this.stage > nextStage) {
          this.retryCount--;
        }
        this.stage = nextStage;
      }
      // Also updated after a restart rejected with code 18, so repeated restarts keep extending
      // the 30-second window.
      this.lastStageTime = System.currentTimeMillis();
    } else {
      reportStage(64, "");
    }
  }

  /**
   * Code 32 is sent as 33; every other code is sent as given, with an empty token, zero expiry and
   * an empty URL.
   */
  public void reportStage(int code, String msg) {
    if (code == 32) {
      code = 33;
    }

    dispatchReport(code, msg, "", 0, "");
  }

  public void dispatchReport(int code, String msg, String token, int expire, String url) {
    // Codes 0 and 18 keep the current stage. Any other code returns to idle and zeroes the
    // timestamp, which drops pending heartbeat calls from this run.
    if (code != 0 && code != 18) {
      this.stage = 0;
      this.stageTimestamp = 0L;
    }

    if (boxHandler != null) {
      boxHandler.onMessage(code, msg, token, expire, url);
    }

    // The logger is flushed after every report, whatever its code.
    ReportLogger.getInstance().flush();
  }

  public void setHandler(BoxPriorityHandler handler) {
    this.boxHandler = handler;
  }

  public void showMessage(String msg) {
    if (boxHandler != null) {
      boxHandler.showProgress(msg);
    }
  }

  /**
   * The order matters: startSession replaces the token client, so loadPayload must come after it
   * or the device info would go to the discarded client.
   */
  public void start(boolean useWifi, String data) {
    this.useWifi = useWifi;
    this.paused = false;
    RemoteConfigManager.getInstance(appContext).startSession();
    RemoteConfigManager.getInstance(appContext).applyConfig(data);
    loadPayload();
    startStage(1);
  }

  /**
   * Builds device info from the device identity and sets it on the current token client.
   */
  public void loadPayload() {
    DeviceIdentity.ensureInitialized(appContext);
    DeviceInfo deviceInfo = new DeviceInfo();
    deviceInfo.setDeviceId(DeviceIdentity.getDeviceId());
    deviceInfo.setDetail(DeviceIdentity.getDetail());
    RemoteConfigManager.getInstance(appContext).getTokenClient().setDeviceInfo(deviceInfo);
  }
}
