/*
 * Handles a deep link whose scheme starts with tencentwksdk. It checks the Uri, passes the intent
 * to the observers registered in WKSchemeManager, and then relaunches the app's launcher Activity
 * with the Uri's query parameters as extras. Every path ends in finish(), so this Activity only
 * forwards the link and never stays open.
 */
package com.tencent.tmgp.wksdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.tmgp.wksdk.core.interfaces.WKSchemeManager;
import com.tencent.tmgp.wksdk.core.tools.WKLog;
import com.tencent.tmgp.wksdk.core.tools.WKTools;

public class WKSchemeActivity extends Activity {


    public static final String WKSDK_SCHEME = "tencentwksdk";
    public static final String FROM_WK_SCHEME_ACTIVITY = "fromWKShemeActivity";

    /**
     * Holds the last accepted Uri. It is set only when a launch intent is found, so a failed
     * relaunch leaves the earlier value.
     */
    public static Uri SCHEME_URI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WKLog.d("KSAgentActivity onCreate");

        Intent intent = getIntent();

        if(intent == null) {
            WKLog.e( "form scheme intent is null");

            finish();

            return;
        }

        Uri uri = intent.getData();
        if(null == uri) {
            finish();
            return;
        }

        String scheme = uri.getScheme();
        WKLog.d("Uri from scheme is : " + scheme);

        // The check is a prefix match, so a scheme such as "tencentwksdk2" also passes.
        if(WKTools.isEmpty(scheme) || scheme.startsWith(WKSDK_SCHEME) == false) {
            String msg = "scheme fail for Uri : " + scheme + ", SCHEME : " + WKSDK_SCHEME;
            WKLog.e(msg);
            finish();
            return;
        }

        // 先通知相关的组件，分发启动参数
        WKSchemeManager.getInstance().dispatchIntent(intent);

        // Observers have already received the original intent, so a failure in this block does not
        // undo their handling.
        try {
            // 然后启动接入层的游戏Activity
            String query = uri.getQuery();
            Bundle params = WKSchemeManager.getInstance().parseUrl2Bundle(query);
            // A marker extra that lets the launched Activity tell it was started from a scheme
            // link.
            params.putString(FROM_WK_SCHEME_ACTIVITY, "true");
            WKLog.d(params.toString());

            PackageManager packageManager = getPackageManager();
            String packageName = getPackageName();
            WKLog.d("Use packageName : " + packageName);

            // 获取指定包名的启动Activity
            intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.putExtras(params);

                SCHEME_URI = uri;

                WKLog.d("SCHEME_URI is : " + SCHEME_URI.toString());

                startActivity(intent);
            }

            finish();
        }  catch (Exception e) {
            finish();
            WKLog.e("SchemeActivity get startActivity catch error: " + e.getMessage());
        }
    }
}
