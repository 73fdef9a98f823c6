/*
 * Process-wide singleton that holds the host's contexts, the game parameters parsed from a JSON
 * string, and the LoginInfo and UserInfo built from them. init stores the root context and parses
 * the parameters, or reloads the last saved string from preferences. It then runs the SDK setup
 * once and attaches a keyboard listener to the Activity's window. Other code reads contexts
 * through self() and viewContext(), which fall back from the current context to the root context.
 * Parameter values come through getters that return fixed defaults while no parameters have been
 * parsed.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tencent.grobot.common.DeviceUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.up.nb.ParamManager;

import java.lang.ref.WeakReference;

public class GRobotApplication {
  /**
   * setBackground keeps this the inverse of hasShowMainView.
   */
  private boolean hasBackground = false;

  private static final String PREFERENCE_NAME = "XIAOYUE_PREF";
  private static final String GAME_PARAMETERS_KEY = "XIAOYUE_PREF_GAME_PARAMETERS";
  public static final String KEYBOARD_PARAMETERS_KEY = "XIAOYUE_PREF_KEYBOARD_PARAMETERS";

  private boolean hasInit = false;
  public boolean hasShowMainView = false;

  /**
   * volatile, so the double-checked locking in getInstance never hands another thread a partly
   * built instance.
   */
  private volatile static GRobotApplication instance = null;

  private View keyboardDecorView;
  private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

  private Context rootContext;
  private Context currContext;
  protected WeakReference<Context> viewContextPtr;
  private GameParameters gameParam;
  private LoginInfo loginInfo;
  private UserInfo userInfo;

  VoiceService voiceService = null;

  private GRobotApplication() {
    hasBackground = false;
  }

  /**
   * The outer check skips locking once the instance exists. The inner check stops two threads that
   * both saw null from each creating an instance.
   */
  public static GRobotApplication getInstance() {
    if (instance == null) {
      synchronized (GRobotApplication.class) {
        if (instance == null) {
          instance = new GRobotApplication();
        }
      }
    }
    return instance;
  }

  /**
   * rootContext must be set before parseGameParameters, which reads and writes preferences through
   * it. The SDK setup runs only on the first call and after parsing, because it reads gameParam
   * and the open id. Later calls still re-parse the parameters and replace the keyboard listener
   * with one on the given context.
   */
  public void init(final Context context, String parameters) {
    rootContext = context;
    parseGameParameters(parameters);
    if(!hasInit) {
      initSharedBugly(context);
      initTBS(context);
      initVoice();
    }
    hasInit = true;
    ParamManager.setContext(rootContext);
    monitorKeyboard(context);
  }

  public void setRootContext(Context rootContext) {
    this.rootContext = rootContext;
  }

  /**
   * Returns the current context when one is set, else the root context; returns null before
   * getInstance has run.
   */
  public static Context self() {
    if (instance != null) {
      if (instance.currContext != null) {
        return instance.currContext;
      } else {
        return instance.rootContext;
      }
    }
    return null;
  }

  public static Context viewContext() {
    // Falls back to self() when the weak reference was never set or its context has been
    // collected.
    if (instance != null && instance.viewContextPtr != null && instance.viewContextPtr.get() != null) {
      return instance.viewContextPtr.get();
    } else {
      return self();
    }
  }

  /**
   * Also points ParamManager at this context. init later resets ParamManager to the root context,
   * so call order decides which context ParamManager keeps.
   */
  public void setCurrContext(Context curr) {
    instance.currContext = curr;
    ParamManager.setContext(curr);
  }

  public Context getCurrContext() {
    return instance.currContext;
  }

  public boolean isBackground() {
    return hasBackground;
  }

  public void setBackground(boolean hasBackground) {
    this.hasBackground = hasBackground;
    hasShowMainView = !hasBackground;
  }

  /**
   * Does nothing while gameParam is null, which is why init calls it after parsing. An Activity is
   * swapped for its Application context, and commit writes synchronously. For a version name 2.1
   * and gameId 1001, the stored value is 2.1_1001.
   */
  public void initSharedBugly(Context context) {
    if (context == null || gameParam == null) {
      return;
    }
    Context ctx;
    if(context instanceof Activity) {
      ctx = ((Activity) context).getApplication();
    } else {
      ctx = context;
    }
    String appSrcName = "BuglySdkInfos";
    String keyVersion = "YOUR_BUGLY_APP_ID";
    SharedPreferences sp = ctx.getSharedPreferences(appSrcName, 0);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(keyVersion, DeviceUtils.getVerName() + "_" + gameParam.gameId);
    editor.commit();
  }
  /**
   * Starts the X5 environment with the application context. Both callbacks are empty, so no result
   * of the start-up reaches this class.
   */
  public void initTBS(Context context) {

    //x5内核初始化接口
    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

      @Override
      public void onViewInitFinished(boolean isX5Core) {
      }

      @Override
      public void onCoreInitFinished() {
      }
    };

    Context ctx;
    if(context instanceof Activity) {
      ctx = ((Activity) context).getApplication();
    } else {
      ctx = context;
    }

    QbSdk.initX5Environment(ctx, cb);
  }
  public void initVoice() {
    // Runs once per instance, since voiceService stays set afterwards. At this point self() gives
    // the current context if one was set, else the root context that init just stored.
    if(voiceService == null){
      voiceService = (VoiceService)GRobotManager.getInstance().getServices("VoiceService");
      voiceService.initVoice(GRobotApplication.self(), GRobotApplication.getInstance().getOpenId());
    }
  }

  /**
   * A non-empty string is saved and then used, while an empty or null one is replaced by the last
   * saved string. If that is empty too, the method returns early. gameParam, LoginInfo and
   * UserInfo then keep their previous values, which are null on a first run.
   */
  private void parseGameParameters(String parameters) {
    if (TextUtils.isEmpty(parameters)) {
      parameters = getSharedParam(rootContext, GAME_PARAMETERS_KEY, "");
    } else {
      setSharedParam(rootContext, GAME_PARAMETERS_KEY, parameters);
    }
    if (TextUtils.isEmpty(parameters)) {
      return;
    }

    // Each parse replaces gameParam and then rebuilds LoginInfo, UserInfo and the ParamManager
    // settings from it.
    gameParam = new GameParameters(parameters);
    initLoginInfo();
    initUserInfo();
    setNBParam();
  }

  private void setNBParam() {
    // Uses the current context, which is null unless setCurrContext ran before init.
    ParamManager.getInstance(this.getCurrContext());
    ParamManager.setIsDebug(gameParam.debugNB);
    ParamManager.setNBProtocolUrl(ParamManager.getNBProtocolUrl());
  }

  public GameParameters getGameParam() {
    return gameParam;
  }

  public String getOpenId() {
    return gameParam != null ? gameParam.openid : "";
  }

  /**
   * For gameId 1001, source xy_sdk and openid abc, this gives
   * gameId=1001&source=xy_sdk&openId=abc. The values are not URL-encoded.
   */
  public String getTipSuffix() {
    if (gameParam == null) {
      return "";
    }
    return "gameId=" + gameParam.gameId + "&source=" + gameParam.source + "&openId=" + gameParam.openid;
  }

  public boolean hasGameShareVoice() {
    if (gameParam == null) {
      return false;
    }
    return gameParam.shareVoice == 1;
  }

  public int getServerKey() {
    if(gameParam == null) {
      return 0;
    }
    return gameParam.debug;
  }

  public boolean isDebug() {
    if(gameParam == null) {
      return false;
    }
    return gameParam.debugLog == 1;
  }

  public String getInitQuestion() {
    return gameParam != null ? gameParam.getQuestion() : "";
  }

  public String getHeaderUrlStr() {
    return gameParam != null ?gameParam.headerUrlStr : "";
  }

  public String getSharedParam(Context context, String key, String defaultV) {
    // Returns null rather than defaultV for a null context; parseGameParameters treats that null
    // as empty.
    if (context == null) {
      return null;
    }
    SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, context.MODE_PRIVATE);
    if (preferences != null) {
      return preferences.getString(key, defaultV);
    } else {
      return defaultV;
    }
  }

  public void setSharedParam(Context context, String key, String value) {
    if (context == null) {
      return;
    }
    SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, context.MODE_PRIVATE);
    if (preferences != null) {
      preferences.edit().putString(key, value).apply();
    }
  }
  public boolean getIntroStatus(Context context, String key, boolean defaultV) {
    if (context == null) {
      return defaultV;
    }
    SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, context.MODE_PRIVATE);
    if (preferences != null) {
      return preferences.getBoolean(key, defaultV);
    } else {
      return defaultV;
    }
  }

  public void setIntroStatus(Context context, String key, boolean value) {
    if (context == null) {
      return;
    }
    SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, context.MODE_PRIVATE);
    if (preferences != null) {
      preferences.edit().putBoolean(key, value).apply();
    }
  }

  /**
   * context must be an Activity, because the cast throws for any other Context. The keyboard
   * height is the part of the root view below the visible frame, less the navigation bar's height.
   * For example, a root of 2400 px, a frame from 0 to 1600 and a 126 px bar give 674 px, which
   * counts as shown because it is above 100.
   */
  private void monitorKeyboard(final Context context) {
    final View decorView = ((Activity)context).getWindow().getDecorView();
    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      private int statusBarHeight;
      @Override
      public void onGlobalLayout() {
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // rect.top is the frame's top edge, taken here as the status bar height.
        statusBarHeight = rect.top;
        int navigationBarId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        int rootInvisibleHeight = decorView.getRootView().getHeight() - (rect.bottom - rect.top) - statusBarHeight
            - (navigationBarId > 0 ? context.getResources().getDimensionPixelSize(navigationBarId) : 0);

//  软键盘高度 ＝ 什么都没显示时布局高度 - 显示软键盘后显示出来的布局高度
        int keyboardHeight = rootInvisibleHeight;
        TLog.e("keyboard", "keyboard height(单位像素) = " + keyboardHeight);
        // heightP is only logged; the shown/hidden decision uses keyboardHeight.
        float heightP = (float) (keyboardHeight*773) / ViewUtils.getScreenHeightPixels(context);
        TLog.e("keyboard", "keyboard heightP = " + heightP);
        // More than 100 px counts as shown. A height of 0 reports hidden, and so does a negative
        // one, which arises when the navigation bar height is subtracted while the bar is hidden.
        NativeManager.getInstance().onKeyBoardShow(keyboardHeight > 100? true : false, 16);
      }
    };
    // The previous listener is removed first, so repeated init calls don't stack listeners on old
    // windows.
    if (keyboardListener != null && keyboardDecorView != null) {
      keyboardDecorView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
    }
    keyboardDecorView = decorView;
    keyboardListener = onGlobalLayoutListener;
    decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
  }

  /**
   * For openid abc and roleId r1, this returns abc_r1.
   */
  public String getAccountId(){
    if(gameParam == null){
      return "unkonwn";
    }
    return gameParam.openid + "_" + gameParam.roleId;
  }

  public int getSceneId() {
    if(gameParam == null){
      return 0;
    }
    return gameParam.sceneCode;
  }

  public int getHeroId() {
    if(gameParam == null){
      return 0;
    }
    return gameParam.heroId;
  }

  /**
   * parseGameParameters calls this only after setting gameParam. The ticket type takes the first
   * match: qqLogin gives 1, then wxLogin gives 2, then msdkVer 3 gives 3, and anything else gives
   * 6. With both qqLogin and wxLogin set, the type is 1.
   */
  public void initLoginInfo() {
    loginInfo = new LoginInfo();
    if (gameParam != null) {
      loginInfo.appId = gameParam.appid;
      loginInfo.token = gameParam.accessToken ;
      loginInfo.sig = gameParam.sig;
      loginInfo.loginType = gameParam.loginType;
      loginInfo.enc = gameParam.enc;
      if (gameParam.isQQLogin) {
        loginInfo.ticketType = 1;
      } else if (gameParam.isWXLogin) {
        loginInfo.ticketType = 2;
      } else if (gameParam.msdkVer == 3) {
        loginInfo.ticketType = 3;
      } else {
        loginInfo.ticketType = 6;
      }
      loginInfo.openId = gameParam.openid;
      loginInfo.source = gameParam.source;
      // Type 6 copies the itop-keyed msdk fields. The other types copy enc, openId and the int
      // timestamp widened to long, leaving the msdk fields at 0 or null.
      if(loginInfo.ticketType == 6){
        loginInfo.msdkGameId = gameParam.msdkGameId;
        loginInfo.msdkChannelId = gameParam.msdkChannelId;;
        loginInfo.msdkToken = gameParam.msdkToken;
        loginInfo.msdkSigKey = gameParam.msdkSigKey;
      } else {
        loginInfo.enc = gameParam.enc;
        loginInfo.openId = gameParam.openid;
        loginInfo.timestamp = gameParam.timestamp;
      }
    }
  }

  public void initUserInfo() {
    userInfo = new UserInfo();
    if (gameParam != null) {
      // msdkGameId turns from an int into text, so an absent itopGameId gives "0". systemId,
      // regionId and source are not copied and keep UserInfo's own defaults.
      userInfo.msdkGameId = String.valueOf(gameParam.msdkGameId);
      userInfo.gameId = gameParam.gameId;
      userInfo.partitionId = gameParam.partitionId;
      userInfo.roleId = gameParam.roleId;
      userInfo.platId = gameParam.platId;
      userInfo.areaId = gameParam.areaId;
      userInfo.hreadUrlStr = gameParam.headerUrlStr;
      userInfo.userName = gameParam.userName;
      userInfo.gameCode = gameParam.gameCode;
      userInfo.question = gameParam.question;
      userInfo.ext = gameParam.ext;
      userInfo.scene = gameParam.scene;
    }
  }

  /**
   * Null until a non-empty parameter string has been parsed.
   */
  public LoginInfo getLoginInfo(){
    return loginInfo;
  }
  public UserInfo getUserInfo(){
    return userInfo;
  }


  public class LoginInfo{
    public int loginType;
    public String sig;
    public String token;
    public String appId;
    public int ticketType;

    // open id
    public String openId;

    //qq/wx token
    public int enc;
    public long timestamp;

    //msdk
    public int msdkGameId;
    public int msdkChannelId;
    public String msdkSigKey;
    public String msdkToken;

    //source
    public String source;
  }


  public class UserInfo{
    public String msdkGameId;
    public String gameId;
    public String roleId;
    public String partitionId;
    public int platId;
    public int areaId;
    public int systemId = 1;
    public int regionId = 1;
    public String hreadUrlStr;
    public String userName;
    public String gameCode;
    public String question;
    public String ext;
    public String scene;
    public String source = "xy_sdk";
  }
}
