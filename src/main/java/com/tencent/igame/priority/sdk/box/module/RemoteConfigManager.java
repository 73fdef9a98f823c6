/*
 * Holds, as a process-wide singleton, the session's ModelManager and an h5 token. applyConfig
 * reads a Base64-encoded JSON config. It stores the h5 token and passes any positive timing values
 * to NetConfig in milliseconds. startSession creates a fresh client and loads its saved state, and
 * release saves it.
 */
package com.tencent.igame.priority.sdk.box.module;

import android.content.Context;
import android.util.Base64;

import com.tencent.igame.priority.sdk.box.module.model.ModelManager;
import com.tencent.igame.priority.sdk.common.network.NetConfig;
import com.tencent.igame.priority.sdk.common.storage.PrefsStore;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfigManager {

  private static volatile RemoteConfigManager instance = null;

  private Context appContext;
  private ModelManager tokenClient;
  private String h5Token;

  private RemoteConfigManager(Context context) {
    if (context != null) {
      this.appContext = context.getApplicationContext();
    }
    PrefsStore.init(this.appContext);
  }

  public static RemoteConfigManager getInstance(Context context) {
    if (instance == null) {
      synchronized (RemoteConfigManager.class) {
        if (instance == null) {
          instance = new RemoteConfigManager(context);
        }
      }
    }

    return instance;
  }

  /**
   * Creates a client lazily without calling loadAll, unlike startSession.
   */
  public ModelManager getTokenClient() {
    if (tokenClient == null) {
      tokenClient = new ModelManager();
    }

    return tokenClient;
  }

  public String getH5Token() {
    return h5Token;
  }

  public void startSession() {
    // Any earlier client is replaced without being saved first.
    tokenClient = new ModelManager();
    tokenClient.loadAll();
  }

  public void applyConfig(String data) {
    try {
      // A JSON parse error is logged and leaves the earlier settings in place.
      JSONObject jsonData = new JSONObject(new String(Base64.decode(data, Base64.DEFAULT)));
      // A missing key yields an empty string.
      h5Token = jsonData.optString("h5Token");
      // Times in the config are in seconds
      if (jsonData.optInt("cTime") > 0) {
        NetConfig.setCacheTime(jsonData.optInt("cTime") * 1000);
      }
      if (jsonData.optInt("sTime") > 0) {
        NetConfig.setConnectionShortTimeout(jsonData.optInt("sTime") * 1000);
      }
      if (jsonData.optInt("lTime") > 0) {
        NetConfig.setConnectionLongTimeout(jsonData.optInt("lTime") * 1000);
      }
    } catch (JSONException e) {
      PrivilegeLog.logException(e);
    }
  }

  /**
   * Saves the client only if one was ever created.
   */
  public void release() {
    if (tokenClient != null) {
      tokenClient.saveAll();
    }
  }
}
