/*
 * Stand-in for the Apollo SDK's MSDK plug-in (com.elriren.apollo.plugin.msdk.ApolloPluginMsdk): it
 * logs the platform description it is given.
 */
package com.elriren.apollo.plugin.msdk;

public class ApolloPluginMsdk {
    public static final ApolloPluginMsdk instance = new ApolloPluginMsdk();
    public void setMSDKInfo(ApolloPlatformInfo info) {
        android.util.Log.i("ApolloPluginMsdk", "setMSDKInfo " + info);
    }
}
