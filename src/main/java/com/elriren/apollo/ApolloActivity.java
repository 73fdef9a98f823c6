/*
 * Loads the native libraries once, when the class is first initialized, then hands each activity
 * lifecycle event to the Apollo singleton and logs it. onCreate starts Apollo with whatever app
 * info was stored through setAppInfo. It then registers a connectivity-change receiver and
 * initializes the network helper.
 */
package com.elriren.apollo;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.elriren.tx.ConnectionChangeReceiver;

public class ApolloActivity extends Activity {

    static {
        // Loaded in this order; if any library fails to load, an UnsatisfiedLinkError stops class
        // initialization, so no instance can be created.
        System.loadLibrary("PcdnTegTransSdk");
        System.loadLibrary("TDataMaster");
        //加载TDM的so
        System.loadLibrary("apollo");
        //加载Apollo的so
    }
    private static final String tag = "tagApolloActivity";
    private Object info;

    /**
     * Only subclasses and same-package code can call this constructor.
     */
    protected ApolloActivity() {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(tag, "onConfigurationChanged");
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState(outState);
        Log.i(tag, "onSaveInstanceState");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifecycle logs use the literal "ApolloActivity" tag, while configuration and save-state
        // logs use the tag field, so filtering logcat on one tag misses the other.
        Log.i("ApolloActivity", "onCreate");
//        Initialize
        Apollo.Instance.Initialize(this, info);

        // The receiver is registered to this activity's context and receives CONNECTIVITY_ACTION
        // broadcasts.
        ConnectionChangeReceiver connReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(connReceiver, filter);

//        Helper
        NetInterfaceHelper.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("ApolloActivity", "onDestroy");
        Apollo.Instance.OnDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("ApolloActivity", "onNewIntent");
        // Only intents delivered to an already running instance reach Apollo here; the launching
        // intent is not passed to HandleCallback in onCreate.
        Apollo.Instance.HandleCallback(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ApolloActivity", "onPause");
        Apollo.Instance.OnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("ApolloActivity", "onResume");
        Apollo.Instance.OnResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("ApolloActivity", "onStart");
        Apollo.Instance.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("ApolloActivity", "onStop");
        Apollo.Instance.onStop();
    }

    /**
     * Takes effect only if called before onCreate; a later call changes the field but does not
     * reach Initialize again.
     */
    public void setAppInfo(Object appInfo) {
        info = appInfo;
    }
}
