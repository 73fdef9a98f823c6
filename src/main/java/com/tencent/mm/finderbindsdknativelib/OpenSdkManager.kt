/*
 * Registers the app with the WeChat OpenSDK and sends its auth and channel-bind requests. appId
 * must be set before regToWx, and openId before sendBindReq. The requests do nothing until regToWx
 * has created the api.
 */
package com.tencent.mm.finderbindsdknativelib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.tencent.mm.opensdk.modelbiz.WXChannelBind
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object OpenSdkManager {
    var api: IWXAPI? = null
    var appId: String = ""
    var openId: String = ""
    /**
     * Registers once immediately, then again whenever the refresh broadcast arrives, so the
     * registration is renewed without the caller doing anything.
     */
    fun regToWx(context: Context) {
        api = WXAPIFactory.createWXAPI(context, appId, false)
        api?.registerApp(appId)

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                api?.registerApp(appId)
            }
        }
        val filter = object : IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP") {}
        // WeChat sends it: exported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later a receiver must declare whether it is exported, and it must
            // be exported for broadcasts from another app to reach it.
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    fun sendTdiReq() {
        val req = SendAuth.Req()
        req.scope = GameBindInterface.FinderSDKAuthScope()
        // The fixed state string is sent with the request and can be matched against the auth
        // reply.
        req.state = "_finder_sdk_ilink_auth_"
        api?.sendReq(req)
    }

    fun sendBindReq() {
        val bindReq = WXChannelBind.Req()
        bindReq.openId = openId
        api?.sendReq(bindReq)
    }
}
