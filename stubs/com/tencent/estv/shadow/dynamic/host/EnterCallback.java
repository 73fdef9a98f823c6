/*
 * Stand-in for the Tencent Shadow plugin framework (here under com.tencent.estv.shadow): what an
 * enter into the plugin reports back.
 */
package com.tencent.estv.shadow.dynamic.host;

import android.view.View;

import java.util.Map;

public interface EnterCallback {
    void onShowLoadingView(View view);

    void onCloseLoadingView();

    void onEnterComplete();

    void onEnterError(String message);

    void onLoadComplete(Map<String, Object> pluginConfig);
}
