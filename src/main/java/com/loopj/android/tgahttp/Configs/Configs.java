/*
 * Holds the HTTP and runtime settings as public static fields, with no methods, so any code in the
 * process can read or overwrite them and the latest write is what others see; the values given
 * here are only the defaults at class load.
 */
package com.loopj.android.tgahttp.Configs;

public class Configs {
    /**
     * HTTP请求参数
     */

    public static final int ENVIRONMENT_DEV = 1;
    public static final int ENVIRONMENT_TEST = 2;
    public static final int ENVIRONMENT_ADAPT = 3;
    public static final int ENVIRONMENT_TIYAN = 4;
    public static final int ENVIRONMENT_PRE = 5;
    public static final int ENVIRONMENT_NORMAL = 6;


    /**
     * Picks one of the six environment codes above, 1 through 6, and starts at ENVIRONMENT_NORMAL
     * (6); nothing here checks that a later assignment stays in that range.
     */
    public static int ENVIRONMENT = ENVIRONMENT_NORMAL;

    public static String domain_http = "";
    public static int CLIENT_TYPE = 0;

    public static int plugin_version = -1;

    public static int HTTP_SEQ = 0;
    public static String HTTP_KEY = "";
    public static String HTTP_KEY_NEW = "YOUR_HTTP_KEY_NEW";

    /*
     * 控制调试日志信息
     */
    public static boolean Debug;
    public static String GAME_ID = "";
    public static boolean isProcess = false; // 是否采用多进程播放
    /*
     * 是否支持新网路库，默认不支持
     */
    public static boolean isUseNewNet = false;
    /*
    强制转发
     */
    public static int POP_TO_TV = -1;
    /**
     * Like POP_TO_TV above, each of these forwarding settings starts at -1 until something assigns
     * it.
     */
    public static int NOTICE_TO_TV = -1;
    public static int PIC_TO_TV = -1;
    public static int UNITY_TO_TV = -1;
    public static int UNITY_TO_POP = -1;
    public static int UNITY_INVITE_TO_TV = -1;

    public static int ACTIVITY_TO_TV = -1;//androidTv转发函数
    /**
     * 类似于语音命令一样,模拟POP发TV的包,模拟tv数数
     */
    public static int simulate_POP_TO_TV = -1;
    public static int simulate_UNITY_TO_POP = -1;
    public static boolean isTXPlayerLog = false;
    /*
     * 域名连接信息
     */
    public static String domain_conn = "";
    public static boolean isP2P = false;
    public static boolean isLocalUpdate = false;

    public static boolean isUseTestIP = false;

    public static boolean isOnline = false;
}
