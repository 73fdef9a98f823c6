package com.tencent.gamehelper.open;

import android.content.Context;

/**
 * Gives the context from which CampOpenAPI starts Camp or the browser.
 */
public interface ContextCallback {

    Context getContext();
}
