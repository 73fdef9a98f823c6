/*
 * Process-wide static settings for device linking. Every field starts with a built-in value,
 * loadCloudConfig replaces most of them from a JSON object fetched by reflection from a helper
 * class, and the static getters give the current values to the rest of the code. Callers that read
 * before loadCloudConfig runs see the initial values. After that, each value is whatever the last
 * full or partial load wrote. Two other reflective lookups live here: whether wireless display is
 * active, and a link key that is fetched lazily and reused once it is non-empty.
 */
package com.belmeno.mgpa.bilink.base;

import android.text.TextUtils;

import com.belmeno.mgpa.turborx.thread.ExceptionMode;
import com.belmeno.mgpa.bilink.util.BiLinkLog;
import com.belmeno.mgpa.bilink.util.Reflect;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the class is abstract, so it is used through the class name and is
 * never instantiated directly.
 */
public abstract class BiLinkConfig {
    /**
     * Replaced only when bilink_file_list is a non-empty array, so an absent or empty array keeps
     * the earlier entries.
     */
    private static final ArrayList<Object> bilinkFileList = new ArrayList<>();
    /**
     * getConnectOverTimeList returns this same instance, which loadCloudConfig refills in place.
     */
    private static final ArrayList<Long> connectOverTimeList = new ArrayList<>();
    // 局域网连接超时时间
    private static long localnetConnectOverTime = 2000;
    // 连接方式
    private static int connectMode = -1;
    // cmd server port
    private static int cmdServerPort = 22025;
    // file server port
    private static int fileServerPort = 32025;
    // TransferServer Wifi p2p transferWorkerNum
    private static int transferWorkerNum = 4;
    // TransferServer Localnet transferWorkerNum
    private static int transferWorkerNum4 = 4;
    // TransferServer Worker timeout，ms
    private static int transferWorkerTimeout = 20_000;
    // 关闭上报异常开关
    private static boolean muteException = false;
    // 异常处理模式
    private static int exceptionMode = ExceptionMode.SILENT.getValue();
    // bilink 功能开关
    private static boolean biLinkEnabled = true;
    // 历史数据清理时机
    private static long historyOverTime = 30 * 1000 * 60L;
    // 传输前延时等待 ms
    private static int delayTimeSender = 5000;
    // 接收端 传输前延时等待 ms
    private static int delayTimeReceiver = 5000;
    /**
     * Read through getCmdServerStartTimes; default 10, overridden by cmd_server_start_times.
     */
    private static int cmdServerStartTimes = 10;
    // 文件传输失败时重试次数
    private static int transferRetryTimes = 3;
    /**
     * Starts empty, so the first getLinkKey call fetches the key by reflection. A load without
     * link_key resets it to empty and forces another fetch.
     */
    private static String linkKey = "";
    /**
     * Reconnect settings: both counts default to 10 and both gaps to 2. Each is overridden on load
     * by the key with the same name in snake_case.
     */
    private static int socketReconnectTimes = 10;
    private static int socketReconnectGapSeconds = 2;
    private static int deviceReconnectTimes = 10;
    private static int deviceReconnectGapSeconds = 2;
    // 接收端P2P设备发现间隔时间
    private static long discoveryGapTime = 15 * 1000L;
    // 发送端P2P设备发现间隔时间
    private static long discoveryGapTimeSender = 60 * 1000L;
    // 退出等待时间
    private static long exitWaitTime = 1000;
    // 是否开启多信道
    private static boolean allowExtendConnectMode = true;
    /**
     * Default 500, overridden by honor_wait_time.
     */
    private static long honorWaitTime = 500;
    // 是否开启Localnet模式
    private static boolean allowLocalnetConnectMode = true;

    // 开启localnet组播
    private static boolean enableLocalnetMulticast = true;
    // 开启Localnet单播
    private static boolean enableLocalnetUnicast = true;

    // 最大维护的局域网连接Channel数量
    private static int localnetMaxChannelSize = 52;
    // 存放单播消息线程池核心线程
    private static int localnetCorePoolSize = 5;
    // 存放单播消息线程池最大线程数
    private static int localnetMaxPoolSize = 50;
    // 单播消息队列大小
    private static int localnetWorkQueueSize = 300;
    // UDP发现超时时间
    private static int localnetUdpDiscoveryTimeOut = 200;
    // UDP发现Channel超时时间
    private static int localnetUdpDiscoveryChannelTimeOut = 3000;
    // 建立tcp连接时候的udp邀请连通超时时间，ms
    private static int localnetUdpConnectTimeOut = 5000;
    /**
     * 60 * 1000 = 60000 by default, overridden by tcp_client_timeout.
     */
    private static int tcpClientTimeout = 60 * 1000;

    // 局域网发送时间间隔
    private static final List<Integer> localnetSendTimeIntervals = new ArrayList<>();

    // 组播发送时间
    private static long localnetMulticastGapTime = 10 * 1000L;
    // UDP离线设备感知时间
    private static long localnetDiscoverGapTime = 10 * 1000L;
    // 组播地址默认值
    private static String localnetMulticastAddress = "224.0.0.167";
    // 发现端口
    private static int localnetDiscoverServerPort = 42025;
    // 接收端口
    private static int localnetReceiveServerPort = 42026;

    /**
     * Default 5000, overridden by wifi_p2p_connect_retry_time.
     */
    private static long wifiP2pConnectRetryTime = 5000;

    /**
     * 服务端名称.
     */
    private static String serverInstanceName = "_koh";

    // 传输时，如果wifip2p连接时候释放了bilink要忽略
    private static boolean ignoreReleaseWhenP2pUsing = true;

    /**
     * The last object returned by the helper's getConfig. It stays null until a load reaches that
     * step, and a null result replaces an earlier object before the method returns.
     */
    private static JSONObject cloudConfig = null;

    /**
     * Default 42026, overridden by localnet_receive_server_port.
     */
    public static int getLocalnetReceivePort() {
        return localnetReceiveServerPort;
    }

    public static int getSocketReconnectGapSeconds() {
        return socketReconnectGapSeconds;
    }

    public static int getLocalnetUdpConnectTimeOut() {
        return localnetUdpConnectTimeOut;
    }

    public static int getTcpClientTimeout() {
        return tcpClientTimeout;
    }

    public static boolean isAllowLocalnetConnectMode() {
        return allowLocalnetConnectMode;
    }

    public static boolean isAllowExtendConnectMode() {
        return allowExtendConnectMode;
    }

    public static boolean isEnableLocalnetMulticast() {
        return enableLocalnetMulticast;
    }

    public static boolean isEnableLocalnetUnicast() {
        return enableLocalnetUnicast;
    }

    /**
     * True until a load finds isFuncOpen returning false. A later load that finds it true turns it
     * back on.
     */
    public static boolean isBiLinkEnabled() {
        return biLinkEnabled;
    }

    public static boolean isIgnoreReleaseWhenP2pUsing() {
        return ignoreReleaseWhenP2pUsing;
    }

    /**
     * Default false, from mute_exception.
     */
    public static boolean isMuteException() {
        return muteException;
    }

    /**
     * Calls the helper's isWirelessDisplaying by reflection. Any throwable, including a missing
     * class or a null result that fails to unbox, is printed and gives false.
     */
    public static boolean isWirelessDisplaying() {
        try {
            Reflect r = Reflect.on("com.belmeno.mgpa.function.BiLinkHelper").call("isWirelessDisplaying");
            return (Boolean) r.get();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * 加载云控配置
     */
    public static void loadCloudConfig() {
        // Stays empty when the thrown exception has no message, so the log and the report then
        // carry an empty string.
        String errorMsg = "";
        try {
            // The on/off switch is checked first. When it is off, no other field is touched and
            // the earlier values remain.
            Reflect r = Reflect.on("com.belmeno.mgpa.function.BiLinkHelper").call("isFuncOpen");
            biLinkEnabled = (Boolean) r.get();
            if (!biLinkEnabled) {
                BiLinkLog.error("[BiLink][CloudConfig]", "[loadCloudConfig]: BiLink is disable!");
                BiLinkReporter.INSTANCE.reportGetConfig(true, 0, "func disable");
                return;
            }

            // Only reached when the switch is on.
            Reflect rObj = Reflect.on("com.belmeno.mgpa.function.BiLinkHelper").call("getConfig");
            cloudConfig = (JSONObject) rObj.get();
            if (cloudConfig == null) {
                BiLinkLog.error("[BiLink][CloudConfig]", "[loadCloudConfig]: configObj get from tgpa failed!");
                BiLinkReporter.INSTANCE.reportGetConfig(false, 0, "config obj is null.");
                return;
            }
            // bilink_file_list
            JSONArray fileListArray = cloudConfig.optJSONArray("bilink_file_list");
            // parseFileInfoList converts the entries. The clear runs only after the length check
            // passes, unlike the timeout list below.
            if (fileListArray != null && fileListArray.length() != 0) {
                bilinkFileList.clear();
                bilinkFileList.addAll(BiLinkTransferJsonUtil.parseFileInfoList(fileListArray));
            }
            // connect_over_time_list
            JSONArray connectOvertimes = cloudConfig.optJSONArray("connect_over_time_list");
            // Cleared before its length check, so a missing connect_over_time_list leaves no
            // timeouts.
            connectOverTimeList.clear();

            if (connectOvertimes != null && connectOvertimes.length() != 0) {
                for (int index = 0; index < connectOvertimes.length(); index++) {
                    // getLong throws for an element that is not a number, and the load then jumps
                    // to the catch below.
                    connectOverTimeList.add(connectOvertimes.getLong(index));
                }
            }
            // localnet_connect_over_time
            localnetConnectOverTime = cloudConfig.optInt("localnet_connect_over_time", 2000);
            // transfer_worker_num
            transferWorkerNum = cloudConfig.optInt("transfer_worker_num", 4);
            // transfer_worker_num4
            transferWorkerNum4 = cloudConfig.optInt("transfer_worker_num4", 4);
            // transfer_worker_timeout
            transferWorkerTimeout = cloudConfig.optInt("transfer_worker_timeout", 20_000);
            // mute_exception
            muteException = cloudConfig.optBoolean("mute_exception", false);
            // exception_mode
            exceptionMode = cloudConfig.optInt("exception_mode", ExceptionMode.SILENT.getValue());
            // history_over_time
            historyOverTime = cloudConfig.optLong("history_over_time", 1000 * 60 * 30L);
            // connect_mode
            connectMode = cloudConfig.optInt("connect_mode", -1);
            // cmd_server_port
            cmdServerPort = cloudConfig.optInt("cmd_server_port", 22025);
            // file_server_port
            fileServerPort = cloudConfig.optInt("file_server_port", 32025);
            // delay_time_sender
            delayTimeSender = cloudConfig.optInt("delay_time_sender", 10_000);
            // delay_time_receiver
            delayTimeReceiver = cloudConfig.optInt("delay_time_receiver", 15_000);
            // link_key
            linkKey = cloudConfig.optString("link_key", "");
            // device_reconnect_times
            deviceReconnectTimes = cloudConfig.optInt("device_reconnect_times", 10);
            // device_reconnect_gap_seconds
            deviceReconnectGapSeconds = cloudConfig.optInt("device_reconnect_gap_seconds", 2);
            // socket_reconnect_times
            socketReconnectTimes = cloudConfig.optInt("socket_reconnect_times", 10);
            // socket_reconnect_gap_seconds
            socketReconnectGapSeconds = cloudConfig.optInt("socket_reconnect_gap_seconds", 2);
            // cmd_server_start_times
            cmdServerStartTimes = cloudConfig.optInt("cmd_server_start_times", 10);
            // discovery_gap_time
            discoveryGapTime = cloudConfig.optLong("discovery_gap_time", 15 * 1000L);
            // discovery_gap_time_sender
            discoveryGapTimeSender = cloudConfig.optLong("discovery_gap_time_sender", 60 * 1000L);
            // transfer_retry_times
            transferRetryTimes = cloudConfig.optInt("transfer_retry_times", 3);
            // exit_wait_time
            exitWaitTime = cloudConfig.optLong("exit_wait_time", 1000);
            // allow_extend_connect_mode
            allowExtendConnectMode = cloudConfig.optBoolean("allow_extend_connect_mode", true);
            // allow_localnet_connect_mode
            allowLocalnetConnectMode = cloudConfig.optBoolean("allow_localnet_connect_mode", true);
            // enable_localnet_multicast
            enableLocalnetMulticast = cloudConfig.optBoolean("enable_localnet_multicast", true);
            // enable_localnet_unicast
            enableLocalnetUnicast = cloudConfig.optBoolean("enable_localnet_unicast", true);
            // honor_wait_time
            honorWaitTime = cloudConfig.optLong("honor_wait_time", 500);
            // localnet_max_channel_size
            localnetMaxChannelSize = cloudConfig.optInt("localnet_max_channel_size", 50);
            // localnet_core_pool_size
            localnetCorePoolSize = cloudConfig.optInt("localnet_core_pool_size", 20);
            // localnet_max_pool_size
            localnetMaxPoolSize = cloudConfig.optInt("localnet_max_pool_size", 50);
            // localnet_work_queue_size
            localnetWorkQueueSize = cloudConfig.optInt("localnet_work_queue_size", 300);
            // localnet_udp_discovery_time_out
            localnetUdpDiscoveryTimeOut = cloudConfig.optInt("localnet_udp_discovery_time_out", 200);
            // localnet_udp_discovery_channel_time_out
            localnetUdpDiscoveryChannelTimeOut = cloudConfig.optInt("localnet_udp_discovery_channel_time_out", 3000);
            // localnet_udp_connect_time_out
            localnetUdpConnectTimeOut = cloudConfig.optInt("localnet_udp_connect_time_out",  2000);
            // localnet_multicast_gap_time
            localnetMulticastGapTime = cloudConfig.optLong("localnet_multicast_gap_time", 10 * 1000L);
            // localnet_discover_gap_time
            localnetDiscoverGapTime = cloudConfig.optLong("localnet_discover_gap_time", 10 * 1000L);
            // localnet_multicast_address
            localnetMulticastAddress = cloudConfig.optString("localnet_multicast_address", "224.0.0.167");
            // localnet_discover_server_port
            localnetDiscoverServerPort = cloudConfig.optInt("localnet_discover_server_port", 42025);
            // localnet_receive_server_port
            localnetReceiveServerPort = cloudConfig.optInt("localnet_receive_server_port", 42026);
            // tcp_client_timeout
            tcpClientTimeout = cloudConfig.optInt("tcp_client_timeout", 60 * 1000);

            // Each opt call returns its fallback when the key is missing, so missing keys never
            // reach the catch block.
            wifiP2pConnectRetryTime = cloudConfig.optLong("wifi_p2p_connect_retry_time", 5000);

            serverInstanceName = cloudConfig.optString("server_instance_name", "_koh");

            ignoreReleaseWhenP2pUsing = cloudConfig.optBoolean("ignore_release_when_p2p_using", true);

            // Uses three built-in steps when the key is missing or empty; otherwise it uses the
            // configured values in array order.
            JSONArray intervals = cloudConfig.optJSONArray("localnet_send_time_intervals");
            localnetSendTimeIntervals.clear();
            if (intervals == null || intervals.length() == 0) {
                // 200, 2000 and 6000 are set only here. Until a load reaches this step, the list
                // is empty.
                localnetSendTimeIntervals.add(200);
                localnetSendTimeIntervals.add(2000);
                localnetSendTimeIntervals.add(6000);
            } else {
                for (int index = 0; index < intervals.length(); index++) {
                    // getInt throws on a non-numeric element. The list was already cleared, so it
                    // then holds only the elements parsed before the failure.
                    localnetSendTimeIntervals.add(intervals.getInt(index));
                }
            }

            // Logs the switch and the whole JSON object at debug level.
            BiLinkLog.debug("[BiLink][CloudConfig]", "[loadCloudConfig]: loadSuccess: Switch: " + biLinkEnabled + ";\n config: " + cloudConfig);

            BiLinkReporter.INSTANCE.reportGetConfig(true, 0, "");

        } catch (Throwable e) {
            // Catches any throwable from the reflective calls, casts or array parsing. Fields
            // assigned before the failure keep their new values, and those after it keep their old
            // ones.
            String message = e.getMessage();
            if (message != null) {
                errorMsg = message;
            }

            BiLinkLog.error("[BiLink][CloudConfig]", "[loadCloudConfig]: load fail! " + errorMsg);

            BiLinkReporter.INSTANCE.reportGetConfig(true, -10008, errorMsg);
        }
    }

    // get 各种云控系数，给外部使用

    public static int getCmdServerPort() {
        // Default 22025, overridden by cmd_server_port.
        return cmdServerPort;
    }

    /**
     * Default 32025, overridden by file_server_port.
     */
    public static int getFileServerPort() {
        return fileServerPort;
    }

    /**
     * Returns the live list that loadCloudConfig clears and refills in place, not a copy.
     */
    public static ArrayList<Long> getConnectOverTimeList() {
        return connectOverTimeList;
    }

    /**
     * Returns the live list, which stays empty until a load reaches the send-intervals step.
     */
    public static List<Integer> getLocalnetSendTimeIntervals() {
        return localnetSendTimeIntervals;
    }

    public static int getDeviceReconnectGapSeconds() {
        return deviceReconnectGapSeconds;
    }

    public static int getDeviceReconnectTimes() {
        return deviceReconnectTimes;
    }

    /**
     * Default 15000 from discovery_gap_time. The sender variant below defaults to 60000 from
     * discovery_gap_time_sender.
     */
    public static long getDiscoveryGapTime() {
        return discoveryGapTime;
    }

    public static long getDiscoveryGapTimeSender() {
        return discoveryGapTimeSender;
    }

    /**
     * Converts the stored int back to an ExceptionMode through the companion's fromValue. The
     * default is the SILENT value.
     */
    public static ExceptionMode getExceptionMode() {
        return ExceptionMode.Companion.fromValue(exceptionMode);
    }

    public static long getExitWaitTime() {
        return exitWaitTime;
    }

    public static int getDelayTimeSender() {
        return delayTimeSender;
    }

    public static long getHonorWaitTime() {
        return honorWaitTime;
    }

    /**
     * A non-empty linkKey is returned as is. Otherwise the result of MGPANative's getKey is stored
     * and returned, so an empty result causes another reflective call next time. This path has no
     * catch, so any throwable from the call reaches the caller.
     */
    public static String getLinkKey() {
        if (!TextUtils.isEmpty(linkKey)) {
            return linkKey;
        } else {
            Reflect r = Reflect.on("com.belmeno.mgpa.MGPANative").call("getKey");
            linkKey = (String) r.get();
            return linkKey;
        }
    }

    public static long getLocalnetConnectOverTime() {
        return localnetConnectOverTime;
    }

    public static long getLocalnetDiscoverGapTime() {
        return localnetDiscoverGapTime;
    }

    /**
     * Default 42025, overridden by localnet_discover_server_port.
     */
    public static int getLocalnetDiscoverServerPort() {
        return localnetDiscoverServerPort;
    }

    public static String getLocalnetMulticastAddress() {
        return localnetMulticastAddress;
    }

    public static long getLocalnetMulticastGapTime() {
        return localnetMulticastGapTime;
    }

    /**
     * Default 4 from transfer_worker_num. getTransferWorkerNum4 below reads transfer_worker_num4,
     * also default 4.
     */
    public static int getTransferWorkerNum() {
        return transferWorkerNum;
    }

    public static int getTransferWorkerNum4() {
        return transferWorkerNum4;
    }

    /**
     * Default _koh, overridden by server_instance_name. LocalNetDevice.fromInitInfo copies this
     * value into serverInstance.
     */
    public static String getServerInstanceName() {
        return serverInstanceName;
    }

    public static int getCmdServerStartTimes() {
        return cmdServerStartTimes;
    }

    public static int getSocketReconnectTimes() {
        return socketReconnectTimes;
    }

    public static int getTransferRetryTimes() {
        return transferRetryTimes;
    }

    /**
     * 20_000 by default, overridden by transfer_worker_timeout.
     */
    public static int getTransferWorkerTimeout() {
        return transferWorkerTimeout;
    }

    public static long getWifiP2pConnectRetryTime() {
        return wifiP2pConnectRetryTime;
    }

    /**
     * Default 30 * 1000 * 60 = 1,800,000, which is 30 minutes when read as milliseconds.
     * Overridden by history_over_time.
     */
    public static long getHistoryOverTime() {
        return historyOverTime;
    }
}
