package com.tencent.slugsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;

import com.tencent.slugsdk.config.SlugConfig;
import com.tencent.slugsdk.newest.webview.SlugWebActivityMethod;
import com.tencent.slugsdk.util.SlugUtil;

/**
 * The community browser's screen, opened by SlugWebAdapter. Its work is the current browser's,
 * SlugWebActivityMethod; this activity hands it each lifecycle step and tells the page's video
 * overlay of them through the SDK's local broadcast. On close the game's callback object (the
 * gameCallObjName/gameCallObjMethod the game passed) hears "onDestroy".
 */
public class SlugWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The browser reads the SDK's config from its first line on, also when the game opened it
        // before initIngameCommunityConfig had run.
        SlugConfig.newSlugConfig(getApplicationContext());
        SlugConfig.getInstance().initMsdkInfo();
        SlugWebActivityMethod.onCreateMethod(getIntent(), this, this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SlugWebActivityMethod.onSaveInstanceStateMethod(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SlugWebActivityMethod.onActivityResultMethod(requestCode, resultCode, data);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        SlugWebActivityMethod.onCreateContextMenuMethod(menu, v, menuInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SlugWebActivityMethod.onRequestPermissionsResultMethod(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SlugWebActivityMethod.onConfigurationChangedMethod(newConfig);
    }

    /** Back goes back in the page's history, or closes the screen (the back button's click). */
    @Override
    public void onBackPressed() {
        SlugWebActivityMethod.onBackPressedMethod();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SlugUtil.sendLocalBroadcast("onRestart", this);
        SlugWebActivityMethod.onRestartMethod();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SlugUtil.sendLocalBroadcast("onStop", this);
        SlugWebActivityMethod.onStopMethod();
    }

    @Override
    public void finish() {
        SlugWebActivityMethod.finishMethod();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        SlugUtil.sendLocalBroadcast("onDestroy", this);
        SlugWebActivityMethod.onDestroyMethod();
        SlugConfig config = SlugConfig.getInstance();
        SlugUtil.sendToUnity(this, config.getClassName(), config.getMethodName(), "onDestroy");
        super.onDestroy();
    }
}
