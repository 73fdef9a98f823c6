/*
 * Turns a JSON payment request from the Unity side into a Midas request, launches the Midas
 * payment screen and reports the outcome back to Unity as a JSON event. callMidasPay parses the
 * input, fills a game-currency or goods request, and uses the MSDK login result for any field the
 * caller left empty. It then posts launchPay to the main thread. The same parsed params object
 * travels to payCallBack, which uses it both to echo paySign and to find the Unity object and
 * method that receive the result.
 */
package com.tencent.tv.core.pay

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.itop.gcloud.msdk.api.login.MSDKLoginRet
import com.itop.gcloud.msdk.pixui.core.MSDKPlatform
import com.tencent.midas.api.APMidasPayAPI
import com.tencent.midas.api.APMidasResponse
import com.tencent.midas.api.IAPMidasPayCallBack
import com.tencent.midas.api.request.APMidasBaseRequest
import com.tencent.midas.api.request.APMidasGameRequest
import com.tencent.midas.api.request.APMidasGoodsRequest
import com.tencent.tv.core.TVSDK
import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.getSoftValue
import com.unity3d.player.UnityPlayer
import org.json.JSONObject

/**
 * @description: 支付工具类
 */
object MidasUtils {
    private const val TAG = "MidasUtils"

    //===========================================================================================================
    // sdk支付入参
    private const val KEY_ZONE_ID = "zoneId"                // 区
    private const val KEY_PF = "pf"                         // pf
    private const val KEY_PF_KEY = "pfKey"                  // pfKey
    private const val KEY_OFFER_ID = "offerId"              // 应用在平台的分配的ID
    private const val KEY_OPEN_ID = "openId"                // 你的登录用户OpenID
    private const val KEY_OPEN_KEY = "openKey"              // 你的登录用户openkey
    private const val KEY_GOODS_TOKEN_URL = "goodsTokenUrl" // 道具直购
    private const val KEY_SESSION_TYPE = "sessionType"      // kp_actoken或wc_actoken
    private const val KEY_SESSION_ID = "sessionId"          // hy_gameid或openid
    private const val KEY_ACCT_TYPE = "acctType"            // 账户类型
    private const val KEY_PAY_NUM = "payNum"                // 充值数量
    private const val KEY_RESERV = "reserv"                 // 透传给支付服务器通知使用
    /**
     * Selects the request type: false or missing builds a game-currency request, true builds a
     * goods request that also carries goodsTokenUrl.
     */
    private const val KEY_IS_BUY_GOODS = "isBuyGoods"       // 是否道具商品充值

    //===========================================================================================================
    // sdk支付结果回调
    private const val KEY_RESULT_CODE = "resultCode"        // 支付结果码
    private const val KEY_RESULT_MSG = "resultMsg"          // 支付结果消息
    private const val KEY_PAY_SIGN = "paySign"              // 支付签名

    /**
     * Event name passed with every result, so the Unity side can tell payment results apart from
     * other SDK events.
     */
    private const val KEY_EVENT_NAME = "MidasPayResult"     // 支付回调事件名

    /**
     * Returns 6 when no Unity activity exists, 5 when info is not valid JSON, 1 when building the
     * request throws, and 0 once launch is queued. A 0 does not mean the payment succeeded; the
     * outcome arrives later through payCallBack.
     */
    fun callMidasPay(info: String): Long {
        TVLog.d(TAG, "callMidasPay info == $info")
        val activity = UnityPlayer.currentActivity ?: return 6
        var params: JSONObject? = null;
        try {
            params = JSONObject(info)
        } catch (e: Throwable) {
        }

        // A parse failure has no params to read the Unity target or paySign from, so the THROW
        // event goes out with those fields empty.
        if (params == null) {
            payCallBack(JSONObject(), PayResult.THROW, "支付出错")
            return 5;
        }
        val isBuyGoods = params.optBoolean(KEY_IS_BUY_GOODS)
        try {
            //=================================================================================
            // 初始化支付相关参数
            val payData = if (!isBuyGoods) {
                // 非道具商品充值
                APMidasGameRequest()
            } else {
                // 道具直购
                val goods = APMidasGoodsRequest()
                goods.tokenType = 1
                goods.goodsTokenUrl = params.optString(KEY_GOODS_TOKEN_URL)
                goods
            }
            // 登陆信息
            val loginRet = MSDKPlatform.Login.getLoginRet()
            // OpenId
            val paramsOpenId = params.optString(KEY_OPEN_ID)
            // Each field below prefers the caller's value and falls back to login data only when
            // the caller's value is missing or empty.
            payData.openId = if (paramsOpenId.isEmpty()) loginRet.openID else paramsOpenId
            // 申请时的offerid
            payData.offerId = params.optString(KEY_OFFER_ID)
            // 区
            payData.zoneId = params.optString(KEY_ZONE_ID)
            // OpenKey
            val paramsOpenKey = params.optString(KEY_OPEN_KEY)
            payData.openKey = if (paramsOpenKey.isEmpty()) getPayToken(loginRet) else paramsOpenKey
            // kp_actoken(qq) or wc_actoken(wx)
            val paramsSessionType = params.optString(KEY_SESSION_TYPE)
            // When the caller gives no session type, a QQ login channel gives kp_actoken and any
            // other channel gives wc_actoken. sessionId follows the same rule, giving openid or
            // hy_gameid.
            payData.sessionType =
                if (paramsSessionType.isEmpty()) if ("QQ" == loginRet.channel) "kp_actoken" else "wc_actoken" else paramsSessionType
            // sessionId
            val paramsSessionId = params.optString(KEY_SESSION_ID)
            payData.sessionId = if (paramsSessionId.isEmpty()) if ("QQ" == loginRet.channel) "openid" else "hy_gameid" else paramsSessionId
            // pf
            val pfValue = params.optString(KEY_PF).let { if (it.isEmpty()) loginRet.pf else it } + "-tv"
            TVLog.d(TAG, "pf == $pfValue")
            payData.pf = pfValue
            // pfKey
            val paramsPfKey = params.optString(KEY_PF_KEY)
            payData.pfKey = if (paramsPfKey.isEmpty()) loginRet.pfKey else paramsPfKey
            // 账户类型
            val acctType = params.optString(KEY_ACCT_TYPE)
            payData.acctType = if (acctType.isEmpty()) "common" else acctType
            // 充值数量
            payData.saveValue = params.optInt(KEY_PAY_NUM).toString()
            // 是否能修改支付的金额
            payData.isCanChange = false
            // 透传给支付服务器通知
            val reserv = params.optString(KEY_RESERV)
            if (reserv.isNotEmpty()) {
                payData.reserv = reserv
            }
            if (TVSDK.isDebug) {
                TVLog.d(TAG, "Midas is Debug")
                APMidasPayAPI.setEnv("test")
                APMidasPayAPI.setLogEnable(true)
            }
            //=================================================================================
            // 开启支付界面
            Handler(Looper.getMainLooper()).post {
                try {
                    // 开启支付
                    launchPay(params, activity, payData)
                } catch (e: Throwable) {
                    TVLog.e(TAG, "callMidasPay error ", e)
                    payCallBack(params, PayResult.THROW, "支付出错")
                }
            }
        } catch (e: Throwable) {
            TVLog.e(TAG, "callMidasPay error ", e)
            payCallBack(params, PayResult.THROW, "支付出错")
            return 1
        }
        return 0
    }

    /**
     * WeChat logins use the login token directly. QQ logins read pay_token from the channelInfo
     * JSON, falling back to empty when that JSON fails to parse. Any other channel yields empty.
     */
    private fun getPayToken(lr: MSDKLoginRet): String {
        return when (lr.channel) {
            "WeChat" -> lr.token
            "QQ" -> kotlin.runCatching {
                JSONObject(lr.channelInfo).optString("pay_token")
            }.getOrElse { "" }
            else -> ""
        }
    }

    /**
     * 开启支付
     */
    private fun launchPay(params: JSONObject, activity: Activity, payData: APMidasBaseRequest) {
        // The anonymous callback captures params, so each launch reports to the Unity target named
        // in its own request.
        APMidasPayAPI.launchPay(activity, payData, object : IAPMidasPayCallBack {

            override fun MidasPayNeedLogin() {
                payCallBack(params, PayResult.TOKEN_ERROR, "登录票据过期，请重新登录")
            }


            override fun MidasPayCallBack(response: APMidasResponse?) {
                TVLog.d(TAG, "resultCode == ${response?.resultCode}   msg == ${response?.resultMsg}")
                // Midas codes are translated, not passed through: Midas 2 becomes CANCEL (3),
                // Midas -1 and unknown codes become ERROR (2), and Midas 0 stays SUCCESS. A null
                // response falls into the unknown branch.
                when (response?.resultCode) {
                    -1 -> {
                        val msg = response?.resultMsg.getSoftValue()
                        payCallBack(params, PayResult.ERROR, msg.ifEmpty { "支付出错" })
                    }
                    PayResult.SUCCESS.value -> {
                        val msg = response?.resultMsg.getSoftValue()
                        payCallBack(params, PayResult.SUCCESS, msg.ifEmpty { "支付成功" })
                    }
                    2 -> {
                        val msg = response?.resultMsg.getSoftValue()
                        payCallBack(params, PayResult.CANCEL, msg.ifEmpty { "用户取消" })
                    }
                    else -> {
                        val msg = response?.resultMsg.getSoftValue()
                        // Unknown codes fall back to a message that includes the raw code and
                        // message, for example "支付其他问题 5-xyz".
                        payCallBack(params, PayResult.ERROR, msg.ifEmpty { "支付其他问题 ${response?.resultCode}-${response?.resultMsg}" })
                    }
                }
            }
        })
    }


    /**
     * Builds the result JSON and hands it to TVSDK. gameCallObjName and gameCallObjMethod in the
     * original request choose the Unity receiver, and paySign is copied unchanged so the game can
     * match the result to its request.
     */
    internal fun payCallBack(params: JSONObject, code: PayResult, msg: String) {
        TVLog.d(TAG, "payCallBack code::$code   msg::$msg")
        val data = JSONObject()
        data.put(KEY_RESULT_CODE, code.value)
        data.put(KEY_RESULT_MSG, msg)
        data.put(KEY_PAY_SIGN, params.optString(KEY_PAY_SIGN))
        val gameObj = params.optString("gameCallObjName")
        val gameMethod = params.optString("gameCallObjMethod")
        TVSDK.sendToUnity(gameObj, gameMethod, "midasPay", KEY_EVENT_NAME, data)
    }

    /**
     * The values here are what Unity receives as resultCode. TOKEN_ERROR and THROW come only from
     * this class, when Midas asks for login or when an exception or invalid input occurs.
     */
    enum class PayResult(val value: Int) {
        SUCCESS(0), ERROR(2), CANCEL(3),
        TOKEN_ERROR(-998), THROW(-999)
    }
}
