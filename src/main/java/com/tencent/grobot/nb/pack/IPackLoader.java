package com.tencent.grobot.nb.pack;

/**
 * 包信息加载器基类
 */
abstract class IPackLoader {
    /**
     * callback
     */
    protected PackListener listener = null;
    /**
     * game id
     */
    protected final String gameId;
    /**
     * user id
     */
    protected final String openId;
    /**
     * 现网和测试
     */
    protected final boolean isDebug;

    /**
     * 构造函数
     * @param gameId    gameId
     * @param openId    openId
     * @param isDebug   debug
     */
    protected IPackLoader(String gameId, String openId, boolean isDebug) {
        this.gameId = gameId;
        this.openId = openId;
        this.isDebug = isDebug;
    }

    /**
     * 设置监听
     * @param listener  listener
     */
    public void listener(PackListener listener) {
        this.listener = listener;
    }

    /**
     * 回调
     * @param code      error code
     * @param info      info
     * @param force     forced
     */
    protected void callListener(int code, PackageInfo info, boolean force) {
        if (this.listener != null) {
            this.listener.onReceivePackInfo(this, code, info, force);
        }
    }

    /**
     * 请求功能
     */
    public abstract void request();
}
