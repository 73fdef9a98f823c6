/*
 * Builds a parameter object from a JSON string. Each recognised key that is present and not JSON
 * null is copied into a public field; otherwise the declared default stays. Several keys map to
 * differently named fields: appId to appid, timeStamp to timestamp, openNB to debugNB, openLocal
 * to debugLocal, and the itop keys to the msdk fields. Any exception is caught and printed, so
 * fields read before the failing key keep their parsed values and the rest keep their defaults.
 */
package com.tencent.grobot;

import android.text.TextUtils;

import org.json.JSONObject;

public class GameParameters {
  public String gameId = "";
  public int platId;
  public int areaId;
  public String source = "xy_sdk";
  public int systemId = 1;
  public int regionId = 1;
  public String partitionId = "";
  public String roleId = "";
  public String sig = "";
  public String appid = "";
  public String openid = "";
  public int timestamp;
  public String msdkEncodeParam = "";
  public String headerUrlStr = "";
  public String userName = "";
  public String question = "";
  public String accessToken = "";
  public String gameCode = "";
  public int shareVoice = 0;
  public int loginType;
  public int enc;
  public int debug = 0;
  public int debugLog = 0;
  public boolean debugLocal = false;
  public int sceneCode = 0;
  public int heroId = 0;
  public boolean debugNB = false;
  public String ext = "";
  public String scene = "";
  public int msdkChannelId = 0;
  public int msdkGameId = 0;
  public String msdkSigKey = "";
  public String msdkToken = "";
  public int msdkVer = 0;
  public boolean isQQLogin = false;
  public boolean isWXLogin = false;
  public boolean newActivity = true;
  public boolean isLandscape = true;
  public String greeting = "";

  public GameParameters(String parameter) {
    // A string that is not a JSON object throws here, and so does a value of the wrong type such
    // as "platId":"abc". Either one ends parsing at that key.
    try {
      JSONObject json = new JSONObject(parameter);
      if (!json.isNull("gameId")) gameId = json.getString("gameId");
      if (!json.isNull("platId")) platId = json.getInt("platId");
      if (!json.isNull("areaId")) areaId = json.getInt("areaId");
      if (!json.isNull("partitionId")) partitionId = json.getString("partitionId");
      if (!json.isNull("roleId")) roleId = json.getString("roleId");
      if (!json.isNull("sig")) sig = json.getString("sig");
      if (!json.isNull("appId")) appid = json.getString("appId");
      // openId wins; itopOpenId is read only when openId is missing or null.
      if (!json.isNull("openId")) openid = json.getString("openId");
      else if(!json.isNull("itopOpenId")) openid = json.getString("itopOpenId");
      if (!json.isNull("timeStamp")) timestamp = json.getInt("timeStamp");
      if (!json.isNull("msdkEncodeParam")) msdkEncodeParam = json.getString("msdkEncodeParam");
      if (!json.isNull("headerUrlStr")) headerUrlStr = json.getString("headerUrlStr");
      if (!json.isNull("question")) question = json.getString("question");
      if (!json.isNull("enc")) enc = json.getInt("enc");
      if (!json.isNull("loginType")) loginType = json.getInt("loginType");
      if (!json.isNull("accessToken")) accessToken = json.getString("accessToken");
      if (!json.isNull("gameCode")) gameCode = json.getString("gameCode");
      if (!json.isNull("shareVoice")) shareVoice = json.getInt("shareVoice");
      if (!json.isNull("debug")) debug = json.getInt("debug");
      if (!json.isNull("debugLog")) debugLog = json.getInt("debugLog");
      // Integer flags: 1 gives true, and any other number, such as 2, gives false.
      if (!json.isNull("openNB")) debugNB = json.getInt("openNB") == 1 ? true : false;
      if (!json.isNull("sceneCode")) sceneCode = json.getInt("sceneCode");
      if (!json.isNull("heroId")) heroId = json.getInt("heroId");
      if (!json.isNull("openLocal")) debugLocal = json.getInt("openLocal") == 1 ? true : false;
      if (!json.isNull("ext"))  ext = json.getString("ext");
      if (!json.isNull("scene"))  scene = json.getString("scene");
      if (!json.isNull("itopGameId")) msdkGameId = json.getInt("itopGameId");
      if (!json.isNull("itopChannelId")) msdkChannelId = json.getInt("itopChannelId");
      if (!json.isNull("itopSigKey")) msdkSigKey = json.getString("itopSigKey");
      if (!json.isNull("itopToken")) msdkToken = json.getString("itopToken");
      if (!json.isNull("msdkVer")) msdkVer = json.getInt("msdkVer");
      if (!json.isNull("qqLogin")) isQQLogin = json.getInt("qqLogin") == 1 ? true : false;
      if (!json.isNull("wxLogin")) isWXLogin = json.getInt("wxLogin") == 1 ? true : false;
      // When these keys are absent, newActivity and isLandscape stay true, so a missing
      // isLandscape means landscape in GRobotActivity.
      if (!json.isNull("newActivity")) newActivity = json.getInt("newActivity") == 1 ? true : false;
      if (!json.isNull("isLandscape")) isLandscape = json.getInt("isLandscape") == 1 ? true : false;
      if (!json.isNull("greeting")) greeting = json.getString("greeting");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public String getQuestion() {
    // Null or empty gives "". Otherwise surrounding whitespace is trimmed, so "  hi " gives "hi"
    // and a blank string gives "".
    if (!TextUtils.isEmpty(question)) {
      return question.trim();
    } else {
      return "";
    }
  }
}
