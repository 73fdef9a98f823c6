/*
 * Package-name constants for the client app and the game; the default client package reuses the
 * first client name.
 */
package com.tencent.tgp.wzry.gameplugin;

public interface Constant {

    String CLIENT_GAME_HELPER_ZALVETRA_PKG = "com.tencent.gamehelper.zalvetra";

    String CLIENT_GAME_HELPER_PKG = "com.tencent.gamehelper";

    String GAME_PKG = "com.tencent.tmgp.sgame";

    String DEFAULT_CLIENT_PKG = CLIENT_GAME_HELPER_ZALVETRA_PKG;

}
