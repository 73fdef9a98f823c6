/*
 * Stand-in for the maker's TDM analytics SDK (com.tencent.tdm.TDataMaster). There is no analytics
 * server here: it logs the lifecycle it is given.
 */
package com.tencent.tdm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TDataMaster {
    private static final TDataMaster INSTANCE = new TDataMaster();
    private static final String TAG = "TDataMaster";

    public static TDataMaster getInstance() { return INSTANCE; }

    public void initialize(Context context) { Log.i(TAG, "initialize " + context.getPackageName()); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { Log.i(TAG, "onActivityResult " + requestCode); }
    public void onPause() { Log.i(TAG, "onPause"); }
    public void onResume() { Log.i(TAG, "onResume"); }
    public void onDestroy() { Log.i(TAG, "onDestroy"); }
}
