/*
 * Prepares the HTTP layer by copying the game's identity fields into HttpBaseProxy's statics,
 * which every request URL uses, and then starting the thread pool. Requests made before this call
 * are dropped.
 */
package com.tencent.tmes.mix.http;

import com.tencent.tmes.mix.base.Constants;
import com.tencent.tmes.mix.base.GameBean;

public class HttpUtil {

    /**
     * 初始化http参数和线程池
     */
    static public void initHttp(GameBean gameBean) {

        initHttpParams(gameBean);
        HttpThreadPoolMgr.getInstance().init();
    }

    private static void initHttpParams(GameBean bean) {
        HttpBaseProxy.APPID = bean.appid;
        HttpBaseProxy.UID = bean.gameUid;
        HttpBaseProxy.OPENID = bean.openid;
        HttpBaseProxy.AREAID = bean.areaid;
        // A snapshot: later changes to Constants.sourceId do not reach this URL field.
        HttpBaseProxy.SOURCEID = Constants.sourceId;
    }


}
