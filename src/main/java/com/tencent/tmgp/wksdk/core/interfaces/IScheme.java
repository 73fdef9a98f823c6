package com.tencent.tmgp.wksdk.core.interfaces;

import android.content.Intent;

/**
 * SCHEME传参的结果由注册者返回给对应的Activity进行处理
 */
public interface IScheme {

    /**
     * 将SCHEME中的所有参数信息组装为Intent，然后通过此函数将结果返回给对应的Activity, 期间会有Activity的生命周期问题
     * @param intent 启动参数
     */
    void handleIntent(Intent intent);

}
