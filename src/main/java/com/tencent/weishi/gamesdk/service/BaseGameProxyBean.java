package com.tencent.weishi.gamesdk.service;

import com.tencent.weishi.gamesdk.core.gametemplate.newmodel.GameBaseInfo;

/** The game information of the loaded template, possibly none. */
public class BaseGameProxyBean {
    private final GameBaseInfo gameBaseInfo;

    public BaseGameProxyBean(GameBaseInfo gameBaseInfo) {
        this.gameBaseInfo = gameBaseInfo;
    }
}
