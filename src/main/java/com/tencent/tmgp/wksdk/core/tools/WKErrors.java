/*
 * Result codes passed as errorCode to the native result callbacks. 0 means success, the small
 * positive values name SDK-level failure kinds, and 9999 marks a failure whose detail comes from
 * the third-party side.
 */
package com.tencent.tmgp.wksdk.core.tools;

public class WKErrors {
	/**
	 * Sits outside the 0 to 11 range used by the named categories.
	 */
	public static final int ERROR_UNKNOWN = -1; // 未知错误
	public static final int ERROR_SUCCESS = 0; // 操作成功
	public static final int ERROR_NO_ASSIGN = 1; // 预留
	public static final int ERROR_CANCEL = 2; // 用户取消
	public static final int ERROR_SYSTEM_ERROR = 3; // 系统错误
	public static final int ERROR_NETWORK_ERROR = 4; // 网络错误
	public static final int ERROR_SERVER_ERROR = 5; // 服务端返回错误
	public static final int ERROR_TIMEOUT = 6; // 请求超时
	public static final int ERROR_NOT_SUPPORT = 7; // 功能不支持
	public static final int ERROR_NEED_PLUGIN = 8; // 需要插件
	public static final int ERROR_INVALID_ARGUMENT = 9; // 参数错误
	public static final int ERROR_NEED_CONFIG = 10; // 需要配置
	public static final int ERROR_NEED_INSTALL_APP = 11; // 需要安装App

	// 除以上错误码以外的其他错误
	public static final int ERROR_THIRD_ERROR = 9999; // 第三方错误
}
