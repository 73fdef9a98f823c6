package com.tencent.gamehelper.open;

/**
 * Opens the browser page in the app's own browser when Camp is not installed.
 */
public interface OpenInnerBrowserHandler {

    void onOpenBrowser(String url);
}
