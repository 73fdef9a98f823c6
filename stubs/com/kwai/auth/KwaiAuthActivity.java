/*
 * Stand-in for the Kuaishou login SDK's answer activity, which the SDK declares in the app's
 * manifest: the Kuaishou app starts it with the answer to a sign-in.
 */
package com.kwai.auth;

import android.app.Activity;
import android.os.Bundle;

public class KwaiAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KwaiAuthAPI.dispatch(getIntent());
        finish();
    }
}
