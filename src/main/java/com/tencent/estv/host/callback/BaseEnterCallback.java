package com.tencent.estv.host.callback;

import android.view.View;

import com.tencent.estv.shadow.dynamic.host.EnterCallback;

/**
 * An EnterCallback that shows no loading view.
 */
public abstract class BaseEnterCallback implements EnterCallback {
    @Override
    public void onShowLoadingView(View view) {
    }

    @Override
    public void onCloseLoadingView() {
    }
}
