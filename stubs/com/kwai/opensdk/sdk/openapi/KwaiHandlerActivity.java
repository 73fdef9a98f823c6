/*
 * Stand-in for the Kuaishou open SDK's answer activity, which the SDK declares in the app's
 * manifest: the Kuaishou app starts it with the answer, which goes to the API's listeners.
 */
package com.kwai.opensdk.sdk.openapi;

import android.app.Activity;
import android.os.Bundle;

public class KwaiHandlerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KwaiOpenAPI.dispatch(getIntent());
        finish();
    }
}
