/*
 * Turns integer result codes into the Chinese messages that callers see. Named constants cover
 * server errors about security devices, terminals and business rules, and also errors reported by
 * the security device itself. Bare numbers in the switch cover local SDK conditions such as
 * network, parsing, context and listener failures. ConfigInfoJsonListener calls describeErrorCode
 * to fill the errMsg field of its JSON, so that text depends only on the code.
 */
package com.tencent.igame.priority.sdk;

import com.tencent.igame.priority.sdk.common.task.ErrorCodes;

public class IGamePriorityRetFlag extends ErrorCodes {
    /**
     * 根据返回码获取对应的错误描述
     */
    static String describeErrorCode(int code){
        // Every branch, default included, assigns a string, so the method never returns null and
        // always returns exactly one message per code.
        String errorMsg;

        // Case labels must be distinct constant values. If a new Flag_ constant reuses a value
        // already matched here, such as 17 or 10001, the class no longer compiles.
        switch (code){
            case Flag_Server_Error_Security_Device_Not_Reg:
                errorMsg = "安全设备未注册";
                break;
            case Flag_Server_Error_Security_Device_Not_Match:
                errorMsg = "安全设备不匹配";
                break;
            case Flag_Server_Error_Security_Device_Info_Error:
                errorMsg = "安全设备特征信息有误";
                break;
            case Flag_Server_Error_Security_Device_Over_Count:
                errorMsg = "安全设备超限";
                break;
            case Flag_Server_Error_Security_Device_Already_Bind:
                errorMsg = "安全设备已绑定";
                break;
            case Flag_Server_Error_Security_Device_Not_Bind:
                errorMsg = "安全设备未绑定";
                break;
            case Flag_Server_Error_Security_Device_Already_Reg:
                errorMsg = "安全设备已注册";
                break;
            case Flag_Server_Error_Security_Device_Offline:
                errorMsg = "安全设备离线";
                break;
            case Flag_Server_Error_Mobile_Sig_Error:
                errorMsg = "签名信息无效";
                break;
            case Flag_Server_Error_Mobile_Illegal:
                errorMsg = "终端设备非法";
                break;
            case Flag_Server_Error_Mobile_Offline:
                errorMsg = "终端设备离线";
                break;
            case Flag_Server_Error_Mobile_Ticket_Error:
                errorMsg = "票据非法.";
                break;
            case Flag_Server_Error_Mobile_Key_Expired:
                errorMsg = "通信密钥过期";
                break;

            // Business errors use the 101xx range, apart from the 100xx device and terminal codes
            // above.
            case Flag_Server_Error_Business_Not_Match:
                errorMsg = "业务不匹配";
                break;
            case Flag_Server_Error_Business_Over_Count:
                errorMsg = "库存不足";
                break;

            // Errors reported by the security device use the 200xx range.
            case Flag_Security_Device_Error_Unknown:
                errorMsg = "安全设备无法识别命令字";
                break;
            case Flag_Security_Device_Error_Server_Connect:
                errorMsg = "安全设备和服务端通讯失败";
                break;
            case Flag_Security_Device_Error_Server_Response:
                errorMsg = "安全设备得到服务端错误响应";
                break;
            case Flag_Security_Device_Error_Param:
                errorMsg = "安全设备收到错误的请求格式";
                break;
            case Flag_Security_Device_Error_Decrypt:
                errorMsg = "安全设备解密失败";
                break;
            case Flag_Security_Device_Error_Operate_Failed:
                errorMsg = "安全设备操作失败";
                break;

            // Code 0 maps to empty text rather than a message, so the errMsg built from a 0 code
            // is blank.
            case 0:
                errorMsg = "";
                break;
            case 153:
                errorMsg = "未知错误";
                break;
            case 36:
                errorMsg = "Json格式解析错误";
                break;
            case 37:
                errorMsg = "解密失败";
                break;
            case 17:
                errorMsg = "本地缓存有效，未请求服务器";
                break;
            case 18:
                errorMsg = "您的请求过于频繁，请稍后再试";
                break;
            // These three codes share one network-connection message. Another code can join the
            // group by adding one more case label.
            case 33:
            case 34:
            case 35:
                errorMsg = "无法连接服务器，请检查网络连接是否正常";
                break;
            case 48:
                errorMsg = "Context为空, 请检查有没有初始化IGamePriority类";
                break;
            case 50:
                errorMsg = "当前网络环境不是wifi环境";
                break;
            case 64:
                errorMsg = "用户取消继续请求特权";
                break;
            case 49:
                errorMsg = "Listener为空或UnitySendMessage回调对象为空, 请检查有没有设置监听回调";
                break;
            // Every other code lands here, including Flag_Security_Device_Error_TOKEN_NEED_AUTH
            // and the 9000x permission codes below. For example, 90001 gives 请求特权错误（#90001）.
            default:
                errorMsg = "请求特权错误（#"+code+"）";
        }

        return errorMsg;
    }

    /**
     * Server codes for security devices and terminals in the 100xx range. Each one has a matching
     * case in describeErrorCode.
     */
    public final static int Flag_Server_Error_Security_Device_Not_Reg =		10001;			//安全设备未注册
    public final static int Flag_Server_Error_Security_Device_Not_Match =	10002;			//安全设备不匹配
    public final static int Flag_Server_Error_Security_Device_Info_Error =	10003;		//安全设备特征信息有误
    public final static int Flag_Server_Error_Security_Device_Over_Count =	10004;		//安全设备超限
    public final static int Flag_Server_Error_Security_Device_Already_Bind =	10005;		//安全设备已绑定
    public final static int Flag_Server_Error_Security_Device_Not_Bind =	10006;		//安全设备未绑定
    public final static int Flag_Server_Error_Security_Device_Already_Reg =	10007;		//安全设备已注册
    public final static int Flag_Server_Error_Security_Device_Offline =		10008;			//安全设备离线
    public final static int Flag_Server_Error_Mobile_Sig_Error =				10011;		//签名信息无效
    public final static int Flag_Server_Error_Mobile_Illegal =				10012;			//终端设备非法
    public final static int Flag_Server_Error_Mobile_Offline =				10013;			//终端设备离线
    public final static int Flag_Server_Error_Mobile_Ticket_Error=			10014;			//票据非法

    public final static int Flag_Server_Error_Mobile_Key_Expired=			10022;			//通信密钥过期

    public final static int Flag_Server_Error_Business_Not_Match =	10101;					//业务不匹配
    public final static int Flag_Server_Error_Business_Over_Count =	10102;				//库存不足

    //安全设备返回

    public final static int Flag_Security_Device_Error_Unknown=				20001;			//安全设备无法识别命令字
    public final static int Flag_Security_Device_Error_Server_Connect=		20002;			//安全设备和服务端通讯失败
    public final static int Flag_Security_Device_Error_Server_Response=		20003;			//安全设备得到服务端错误响应
    public final static int Flag_Security_Device_Error_Param=				20004;			//安全设备收到错误的请求格式
    public final static int Flag_Security_Device_Error_Decrypt=				20006;			//安全设备解密失败
    public final static int Flag_Security_Device_Error_Operate_Failed=		20005;			//安全设备操作失败
    /**
     * This code has no case in describeErrorCode, so it receives the default numbered message.
     */
    public final static int Flag_Security_Device_Error_TOKEN_NEED_AUTH = 200041014;

    /*
     *	SDK内部错误码
     */
    public final static int Flag_SDK_Error_Permission_Access_Network_State_Error = 90001;	//ACCESS_NETWORK_STATE 权限错误
    /**
     * The permission codes 90001 to 90004 also have no switch case and fall to the default
     * message.
     */
    public final static int Flag_SDK_Error_Permission_Access_Wifi_State_Error = 90002;	//ACCESS_WIFI_STATE 权限错误
    public final static int Flag_SDK_Error_Permission_Access_Coarse_Location_Error = 90003;	//ACCESS_COARSE_LOCATION 权限错误
    public final static int Flag_SDK_Error_Permission_Access_Fine_Location_Error = 90004;	//ACCESS_FINE_LOCATION 权限错误
}
