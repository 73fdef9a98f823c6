/*
 * Process-wide singleton that keeps shared configuration objects and strings in public fields and
 * forwards calls to a GameCaller set through setGameCaller. Until a caller is registered, every
 * callGameProcess and callGameEngine call does nothing. The shorter callGameProcess overloads fill
 * in an empty param and null bytes.
 */
package com.tencent.estv.shadow.common.whitelist;

public class PluginDataHolder {
    public InitParamBean  initParam;
    public LocalSwitchBean  localSwitch;
    public AuthBean         authBean;
    public TabConfigBean    tabConfigBean;
    public String           productId;
    public String appConfig;
    public String popupWinCfg;      // 窗口化配置
    public SlugPopupBean    slugPopupBean;
    public boolean          shouldSpBroadcasting;
    public String procResetData;
    public CommonInfo       commonInfo;

    private GameCaller mGameCaller;

    private PluginDataHolder() {
    }

    /**
     * The JVM initializes this nested class once, on the first getInstance call, so the single
     * instance is created lazily without explicit locking.
     */
    private final static class Holder {
        private final static PluginDataHolder INSTANCE = new PluginDataHolder();
    }

    public static PluginDataHolder getInstance() {
        return PluginDataHolder.Holder.INSTANCE;
    }

    public void setGameCaller(GameCaller gameCaller) {
        mGameCaller = gameCaller;
    }

    public void callGameProcess(String method, String param, byte[] bytes, PluginCallback callback) {
        // Reads the field once into a local, so the null check and the call use the same reference
        // even if setGameCaller runs meanwhile. When no caller is set, the callback is not invoked
        // here.
        GameCaller gameCaller = mGameCaller;
        if (gameCaller != null) {
            gameCaller.callGameProcess(method, param, bytes, callback);
        }
    }

    public void callGameProcess(String method, String param, PluginCallback callback) {
        callGameProcess(method, param, null, callback);
    }

    public void callGameProcess(String method, PluginCallback callback) {
        callGameProcess(method, "", null, callback);
    }

    public void callGameEngine(String method, PluginCallback callback) {
        GameCaller gameCaller = mGameCaller;
        if (gameCaller != null) {
            gameCaller.callGameEngine(method, callback);
        }
    }

    @Override public String toString() {
        return "PluginDataHolder{" +
                "initParam=" + initParam +
                ", localSwitch=" + localSwitch +
                ", authBean=" + authBean +
                ", tabConfigBean=" + tabConfigBean +
                ", productId=" + productId +
                ", appConfig='" + appConfig + '\'' +
                ", popupWinCfg='" + popupWinCfg + '\'' +
                ", slugPopupBean='" + slugPopupBean + '\'' +
                ", shouldSpBroadcasting='" + shouldSpBroadcasting + '\'' +
                ", procResetData='" + procResetData + '\'' +
                '}';
    }
}
