/*
 * Drives Wi-Fi Direct for BiLink: finding peers and DNS-SD services, advertising a local service,
 * creating and removing groups, and connecting or cancelling. Each request method hands its
 * request object to one WifiP2pManager call and settles it from the result callback. On failure,
 * several of them call retryRequest, which posts the same request again after 1500 through
 * RequestCallback until its retryCount is used up. A broadcast receiver registered in init turns
 * system Wi-Fi and P2P changes into disconnect notices, error requests or connection checks. The
 * DNS-SD listeners pass discovered peers to DeviceManager, and release tears the channel down and
 * nulls the shared listeners.
 */
package com.belmeno.mgpa.bilink.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Build;
import android.os.Looper;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.BiLinkInitInfo;
import com.belmeno.mgpa.bilink.BiLinkStage;
import com.belmeno.mgpa.bilink.game.BiLinkGameManager;
import com.belmeno.mgpa.bilink.util.BiLinkLog;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps WifiP2pManager calls for BiLink. Each call reports back through the request's start,
 * complete and fail, and follow-up work is posted through RequestCallback. init must run first:
 * every method except stopPeerDiscovery uses wifiP2pManager and channel without a null check.
 */
public class WifiP2PRequestManager {
    private static final String TAG_WIFI = "[BiLink]|[WifiP2p]";

    /**
     * Both fields are set by init. release nulls channel but leaves wifiP2pManager set.
     */
    WifiP2pManager wifiP2pManager;
    WifiP2pManager.Channel channel;


    /**
     * Route for follow-up requests from notifyResult and notifyResultDelayed. After release nulls
     * it, those calls do nothing, and so does a retry scheduled through retryRequest.
     */
    private RequestCallback requestCallback;
    /**
     * Shared DeviceManager singleton that receives peer lists, TXT records and service responses
     * from the receiver and the DNS-SD listeners.
     */
    private final DeviceManager listenerRegistry = DeviceManager.INSTANCE;
    /**
     * Told of connections and disconnects. While it is null, requestGroupInfo only completes its
     * request and checkConnectionInfo does nothing.
     */
    private DeviceConnectListener connectListener;
    /**
     * Built once in init. addLocalService advertises it, and removeLocalService and release
     * withdraw it.
     */
    private WifiP2pDnsSdServiceInfo serviceInfo;
    /**
     * The same request object is added by addServiceRequest and removed by removeServiceRequest,
     * so the system can match the two calls.
     */
    private WifiP2pDnsSdServiceRequest serviceRequest;
    /**
     * Handles DNS-SD TXT records from peers. Only the label before the first dot is compared with
     * BiLinkConfig.getServerInstanceName(), so "abc._presence._tcp.local." is matched as "abc". A name
     * made only of dots splits to an empty array, which the length check rejects.
     */
    WifiP2pManager.DnsSdTxtRecordListener txtRecordListener = (serviceName, txtRecordMap, wifiP2pDevice) -> {
        // A record with no source device is dropped before its name is examined.
        if (wifiP2pDevice == null) {
            return;
        }
        String[] serviceNameArray = serviceName.split("\\.");
        if (serviceNameArray.length < 1) {
            return;
        }
        if (!serviceNameArray[0].equals(BiLinkConfig.getServerInstanceName())) {
            BiLinkLog.debugf(TAG_WIFI, "[WifiP2P]|[DnsSdTxtRecord] service name no same! self: %s, other:%s", BiLinkConfig.getServerInstanceName(), serviceNameArray[0]);
            return;
        }
        BiLinkLog.debugf(TAG_WIFI, "[WifiP2P]|[DnsSdTxtRecord] record: %s; device: %s ", txtRecordMap.toString(), wifiP2pDevice.deviceName);
        // Only records whose instance name matches reach DeviceManager, together with the device
        // that sent them.
        listenerRegistry.addP2pClientDevices(txtRecordMap, wifiP2pDevice);
    };
    /**
     * Forwards every DNS-SD service response that has a registration type to DeviceManager. Unlike
     * the TXT listener, it does not compare the instance name, so filtering is left to
     * onP2pDeviceEvent.
     */
    WifiP2pManager.DnsSdServiceResponseListener serviceResponseListener = (instanceName, registrationType, p2pDevice) -> {
        if (registrationType == null) {
            return;
        }

        BiLinkLog.debugf(TAG_WIFI, "[WifiP2P]|[onDnsSdServiceAvailable] device: %s:%s", p2pDevice.deviceName, p2pDevice.deviceAddress);

        listenerRegistry.onP2pDeviceEvent(instanceName, p2pDevice);
    };

    /**
     * The callback may be null. Then notifyResult, notifyResultDelayed and any retries do nothing.
     */
    public WifiP2PRequestManager(RequestCallback requestCallback) {
        this.requestCallback = requestCallback;
    }

    public void setConnectListener(DeviceConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * Gets the system P2P manager and opens a channel whose callbacks run on the given looper. It
     * then starts receiving broadcasts, and builds the service record to advertise and the request
     * used to find peers' records.
     */
    public void init(Looper looper) {
        Context context = AppContextProvider.getAppContext();
        wifiP2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        channel = wifiP2pManager.initialize(
                context, looper, new WifiP2pManager.ChannelListener() {
                    @Override
                    public void onChannelDisconnected() {
                        BiLinkLog.debug(TAG_WIFI, "[WifiP2P]|[onChannelDisconnected] channel disconnect");
                    }
                }
        );

        // Each call registers stateReceiver again. unregisterReceiver undoes one registration.
        registerReceiver(context);

        // The TXT record uses the short keys "0" to "4" plus "type". Without init info, the
        // service is advertised with an empty record.
        Map<String, String> kvs = new HashMap<>();
        BiLinkInitInfo initInfo = BiLinkGameManager.INSTANCE.getInitInfo();
        if (initInfo != null) {
            kvs.put("type", "TGPA");
            kvs.put("1", initInfo.currentProgramVersion);
            kvs.put("2", initInfo.currentSourceVersion);
            kvs.put("0", initInfo.currentExtraVersion);
            kvs.put("3", initInfo.uuid);
            kvs.put("4", initInfo.nickName);
        }

        // The instance name is the one txtRecordListener compares against. Only peers configured
        // with the same BiLinkConfig name get past that check.
        serviceInfo = WifiP2pDnsSdServiceInfo.newInstance(BiLinkConfig.getServerInstanceName(), "_presence._tcp", kvs);
        serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();
    }

    /**
     * Role 1 reads the connection info directly. Any other role, or missing init info, posts a
     * group-info request through the callback, so requestGroupInfo runs the check later.
     */
    public void handleConnectionChanged() {
        BiLinkInitInfo initInfo = BiLinkGameManager.INSTANCE.getInitInfo();
        if (initInfo != null && initInfo.role == 1) {
            checkConnectionInfo();
        } else {
            notifyResult(WifiP2PRequestFactory.groupInfoRequest());
        }
    }


    /**
     * The code is always 0. Errors travel inside the request itself, as the P2P-disabled branch of
     * stateReceiver shows with errorRequest.
     */
    public void notifyResult(BaseRequest request) {
        if (requestCallback != null) {
            requestCallback.onResult(0, request);
        }
    }

    /**
     * retryRequest uses this to post a failed request again after the given delay.
     */
    public void notifyResultDelayed(BaseRequest request, long delayed) {
        if (requestCallback != null) {
            requestCallback.onResultDelayed(0, delayed, request);
        }
    }

    /**
     * Success only means the scan has started. Found peers arrive later as
     * WIFI_P2P_PEERS_CHANGED_ACTION broadcasts, which stateReceiver passes to DeviceManager.
     */
    public void discoverPeers(TimedRequest request) {
        request.start();

        wifiP2pManager.discoverPeers(
                channel, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        BiLinkLog.debug(TAG_WIFI, "[WiFiP2P]|[StartDiscover]: success");
                        request.complete(null);
                    }

                    @Override
                    public void onFailure(int reason) {
                        BiLinkLog.debug(TAG_WIFI, "[WiFiP2P]|[StartDiscover]:failure: " + reason);
                        // Failure is retried while the request has retries left, then fails with
                        // the mapped reason.
                        retryRequest(request, reason);
                    }
                }
        );
    }

    /**
     * The only request method that checks for a manager before calling it. Without one, the system
     * call is skipped.
     */
    public void stopPeerDiscovery(CustomRequest request) {
        request.start();
        if (wifiP2pManager != null) wifiP2pManager.stopPeerDiscovery(
                channel, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        BiLinkLog.debug(TAG_WIFI, "stop discover success");
                        request.complete(null);
                    }

                    @Override
                    public void onFailure(int reason) {
                        BiLinkLog.debug(TAG_WIFI, "stop discover failure " + reason);
                        retryRequest(request, reason);
                    }
                }
        );
    }


    /**
     * Installs both DNS-SD listeners on the channel before adding the request, so the responses
     * from a later discoverServices reach them. Failure fails the request at once, without retry.
     */
    public void addServiceRequest(RegisterServiceListenerRequest request) {
        wifiP2pManager.setDnsSdResponseListeners(channel, serviceResponseListener, txtRecordListener);

        wifiP2pManager.addServiceRequest(
                channel, serviceRequest, new WifiP2pManager.ActionListener() {
                    @Override
                    public void onSuccess() {
                        BiLinkLog.debug(TAG_WIFI, "[WiFiP2P]|[addServiceRequest]: success");
                        request.complete(null);
                    }

                    @Override
                    public void onFailure(int i) {
                        BiLinkLog.debugf(TAG_WIFI, "[WiFiP2P]|[addServiceRequest]: failure: %d", i);
                        request.fail(ErrorCode.fromP2pReason(i), "");
                    }
                }
        );
    }



    public void removeServiceRequest(RemoveServiceReqRequest request) {
        wifiP2pManager.removeServiceRequest(channel, serviceRequest, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(int i) {

            }
        });
    }

    /**
     * Results do not come back here. They arrive through the DNS-SD listeners set in
     * addServiceRequest. A failure fails the request at once, without retry.
     */
    public void discoverServices(TimedRequest request) {
        request.start();
        wifiP2pManager.discoverServices(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                BiLinkLog.debug(TAG_WIFI, "[WiFiP2P]|[discoverServices] success");
                request.complete(null);
            }

            @Override
            public void onFailure(int i) {
                BiLinkLog.debugf(TAG_WIFI, "[WiFiP2P]|[discoverServices]: failure: %d", i);
                request.fail(ErrorCode.fromP2pReason(i), "");
            }
        });
    }

    /**
     * Publishes serviceInfo, built in init, so that peers running service discovery can see this
     * device.
     */
    public void addLocalService(TimedRequest request) {
        request.start();
        wifiP2pManager.addLocalService(channel, serviceInfo, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                BiLinkLog.debug(TAG_WIFI, "[WiFiP2P]|[addLocalService]: success");
                request.complete(null);
                // The request is completed first, and then a follow-up
                // registerLocalServiceListRequest is posted through the callback.
                notifyResult(WifiP2PRequestFactory.registerLocalServiceListRequest());
            }

            @Override
            public void onFailure(int i) {
                BiLinkLog.debugf(TAG_WIFI, "[WiFiP2P]|[addLocalService]: failure: %d", i);
                request.fail(ErrorCode.fromP2pReason(i), "");
            }
        });
    }

    /**
     * Withdraws the same serviceInfo object that addLocalService published. A failure is not
     * retried.
     */
    public void removeLocalService(TimedRequest request) {
        request.start();
        wifiP2pManager.removeLocalService(channel, serviceInfo, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                BiLinkLog.debug(TAG_WIFI, "[WiFiP2P]|[removeLocalService] success");
                request.complete(null);
            }

            @Override
            public void onFailure(int i) {
                BiLinkLog.debugf(TAG_WIFI, "[WiFiP2P]|[removeLocalService] failure: %d", i);
                request.fail(ErrorCode.fromP2pReason(i), "");
            }
        });
    }

    /**
     * The request is started before validation, so a null device or an empty wifiAddress still
     * settles it, as a failure with ERR_WIFI_ADDRESS_EMPTY.
     */
    public void connect(BiLinkDevice device, DeviceRequest request) {
        BiLinkLog.debugf(TAG_WIFI, "[internalConnect]: BiLinkDevice: %s", device);
        request.start();
        if (device == null || StringUtil.isEmpty(device.wifiAddress)) {
            BiLinkLog.error(TAG_WIFI, "[internalConnect]: BiLinkDevice is invalidate!");
            request.fail(BiLinkErrorCode.ERR_WIFI_ADDRESS_EMPTY, "");
            return;
        }

        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = device.wifiAddress;
        // Zero is WpsInfo.PBC, the push-button WPS setup.
        config.wps.setup = 0;

        wifiP2pManager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                BiLinkLog.debug(TAG_WIFI, "[WiFiP2P]|[internalConnect]: onSuccess");
                // Success only means the connect was accepted. checkConnectionInfo reads the link
                // as it stands, and the request completes with an ActiveRequest that wraps the
                // device for the next step.
                checkConnectionInfo();
                request.complete(new ActiveRequest(device));
            }

            @Override
            public void onFailure(int i) {
                BiLinkLog.debugf(TAG_WIFI, "[WiFiP2P]|[internalConnect]: onFailure:%d", i);
                retryRequest(request, i);
            }
        });

    }

    /**
     * The request carries the code and message to report. They reach connectListener only after
     * the system accepts the cancel, and retried attempts keep them unchanged.
     */
    public void cancelConnect(IntStringRequest request) {
        request.start();
        wifiP2pManager.cancelConnect(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                BiLinkLog.debug(TAG_WIFI, "[WiFiP2P]|[internalDisconnect]: success");
                if (connectListener != null) {
                    // The listener is told before the request completes, so whatever the
                    // completion triggers already sees the disconnect.
                    connectListener.onDisconnected(request.code, request.message);
                }
                request.complete(null);
            }

            @Override
            public void onFailure(int i) {
                BiLinkLog.debugf(TAG_WIFI, "[WiFiP2P]|[internalDisconnect]: failure: %d", i);
                retryRequest(request, i);
            }
        });

    }

    /**
     * A failure is retried while the request has retries left. Success only means the system
     * accepted the request.
     */
    public void createGroup(WifiP2pCreateGroupRequest request) {
        request.start();
        wifiP2pManager.createGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                BiLinkLog.debug(TAG_WIFI, "[WiFiP2P]|[createGroup]: success");
                request.complete(null);
            }

            @Override
            public void onFailure(int i) {
                BiLinkLog.debugf(TAG_WIFI, "[WiFiP2P]|[createGroup]: fail: %d", i);
                retryRequest(request, i);
            }
        });

    }

    /**
     * Removes the group unconditionally. Use removeGroupIfPresent when there may be no group.
     */
    public void removeGroup(RemoveGroupRequest request) {
        request.start();
        wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                BiLinkLog.debug(TAG_WIFI, "[WiFiP2P]|[removeGroup]: success");
                request.complete(null);
            }

            @Override
            public void onFailure(int reason) {
                BiLinkLog.debugf(TAG_WIFI, "[WiFiP2P]|[removeGroup]: fail; reason: %d", reason);

                retryRequest(request, reason);
            }
        });
    }

    /**
     * Asks for the current group first. If there is none, or release has nulled the channel, the
     * request completes as a success without calling removeGroup.
     */
    public void removeGroupIfPresent(RemoveGroupRequest request) {
        request.start();
        wifiP2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
            @Override
            public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
                if (wifiP2pGroup != null && channel != null) {
                    wifiP2pManager.removeGroup(channel, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onSuccess() {
                            BiLinkLog.debug(TAG_WIFI, "[WiFiP2P]|[removeGroup]: success");
                            request.complete(null);
                        }

                        @Override
                        public void onFailure(int reason) {
                            BiLinkLog.debugf(TAG_WIFI, "[WiFiP2P]|[removeGroup]: fail; reason: %d", reason);
                            retryRequest(request, reason);

                        }
                    });
                } else {
                    BiLinkLog.debug(TAG_WIFI, "[WiFiP2P]|[removeGroup]: no group found.");
                    request.complete(null);
                }

            }
        });
    }

    /**
     * In every branch the request completes with the group wrapped in ActiveRequest, even when the
     * group is null. Only role 0 with a listener also turns the group into a device and reports
     * it.
     */
    public void requestGroupInfo(GetGroupInfoRequest request) {
        BiLinkLog.debug(TAG_WIFI, "[requestGroupInfo]: Start");

        wifiP2pManager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
            @Override
            public void onGroupInfoAvailable(WifiP2pGroup wifiP2pGroup) {
                if (connectListener == null) {
                    request.complete(new ActiveRequest(wifiP2pGroup));
                    return;
                }
                BiLinkInitInfo initInfo = BiLinkGameManager.INSTANCE.getInitInfo();
                if (initInfo != null && initInfo.role == 0) {
                    BiLinkDevice p2pDevice = DeviceManager.INSTANCE.processGroupInfo(wifiP2pGroup);
                    // Once the stage is RECONNECTING_SOCKET or later, a missing device or one with
                    // status 0 is reported as a system disconnect. Before that stage, a missing
                    // device is ignored and only a found one is reported as connected.
                    if (BiLinkCore.getInstance().getStage().ordinal() >= BiLinkStage.RECONNECTING_SOCKET.ordinal() && (p2pDevice == null || p2pDevice.status == 0)) {
                        connectListener.onDisconnected(BiLinkErrorCode.ERR_DISCONNECT_BY_SYSTEM_UNKNOWN_REASON, "disconnect by system unknow reason.");
                    } else if (p2pDevice != null) {
                        p2pDevice.usedProtocol = 1;
                        connectListener.onConnected(p2pDevice);
                    }

                    request.complete(new ActiveRequest(wifiP2pGroup));
                    return;
                }
                request.complete(new ActiveRequest(wifiP2pGroup));
            }
        });
    }

    /**
     * Role-1 counterpart of the group check in requestGroupInfo. It builds the device from
     * connection info instead of group info and applies the same stage rule. Nothing happens for
     * other roles or without a listener.
     */
    public void checkConnectionInfo() {
        wifiP2pManager.requestConnectionInfo(channel, wifiP2pInfo -> {
            if (connectListener == null) {
                return;
            }
            BiLinkInitInfo initInfo = BiLinkGameManager.INSTANCE.getInitInfo();
            if (initInfo != null && initInfo.role == 1) {
                BiLinkDevice p2pDevice = DeviceManager.INSTANCE.processConnectionInfo(wifiP2pInfo);
                // Same rule as in requestGroupInfo. For example, at RECONNECTING_SOCKET a device
                // with status 0 gives ERR_DISCONNECT_BY_SYSTEM_UNKNOWN_REASON, while at an earlier
                // stage it is reported through onConnected.
                if (BiLinkCore.getInstance().getStage().ordinal() >= BiLinkStage.RECONNECTING_SOCKET.ordinal() && (p2pDevice == null || p2pDevice.status == 0)) {
                    connectListener.onDisconnected(BiLinkErrorCode.ERR_DISCONNECT_BY_SYSTEM_UNKNOWN_REASON, "disconnect by system unknown reason.");
                } else if (p2pDevice != null) {
                    p2pDevice.usedProtocol = 1;
                    connectListener.onConnected(p2pDevice);
                }
            }
        });
    }

    /**
     * retryCount is the number of retries left. With 2, the first two failures post the request
     * again after 1500 and the third fails it with the mapped P2P reason. The return value says
     * whether a retry was scheduled.
     */
    private boolean  retryRequest(BaseRequest request, int code) {
        if (request == null) {
            return false;
        }
        BiLinkLog.debugf(TAG_WIFI, "[retryRequest]: Request: %s  Fail!, retry: %d", request.name, request.retryCount);
        if (request.retryCount > 0) {
            request.retryCount--;
            notifyResultDelayed(request, 1500);
            return true;
        } else {
            request.fail(ErrorCode.fromP2pReason(code), "");
            return false;
        }
    }

    /**
     * Registered in init. release nulls this field, so unregisterReceiver must run before release
     * to remove the registration.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BiLinkLog.debugf(TAG_WIFI, "[onReceive]: action: %s extra: %s", intent.getAction(), intent.getExtras());
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION: {
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                    int preWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
                    BiLinkLog.debugf(TAG_WIFI, "wifi state changed state: %d", wifiState);
                    // Only a change from enabled or enabling to disabled or unknown counts as
                    // Wi-Fi being closed. For example, ENABLED to DISABLED reports
                    // ERR_WIFI_DISABLE, but DISABLING to DISABLED does not, because the previous
                    // state was not enabled or enabling.
                    if ((preWifiState == WifiManager.WIFI_STATE_ENABLED || preWifiState == WifiManager.WIFI_STATE_ENABLING) &&
                            (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_UNKNOWN) &&
                            connectListener != null) {
                        connectListener.onDisconnected(BiLinkErrorCode.ERR_WIFI_DISABLE, "WiFi is closed.");
                    }

                    break;
                }
                case WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION: {
                    // The peer list is passed on as received. DeviceManager gets it even when the
                    // extra is missing.
                    WifiP2pDeviceList p2pDeviceList = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                    listenerRegistry.addP2pDevices(p2pDeviceList);
                    break;
                }
                case WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION: {
                    int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                    BiLinkLog.debugf(TAG_WIFI, "wifi p2p state change state: %d", state);
                    // Any state other than enabled, including -1 when the extra is missing, posts
                    // an error request through the callback.
                    if (state != WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                        BaseRequest request = WifiP2PRequestFactory.errorRequest(BiLinkErrorCode.ERR_SYSTEM_STATE_DISABLE, "system p2p disable");
                        notifyResult(request);
                    }
                    break;
                }
                case WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION: {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    WifiP2pDevice wifiP2pDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                    WifiP2pInfo wifiP2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                    WifiP2pGroup wifiP2pGroup = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                    BiLinkLog.debugf(TAG_WIFI, "[onReceive]|[WIFI_P2P_CONNECTION_CHANGED_ACTION] EXTRA_NETWORK_INFO: %s", networkInfo);
                    BiLinkLog.debugf(TAG_WIFI, "[onReceive]|[WIFI_P2P_CONNECTION_CHANGED_ACTION] EXTRA_WIFI_P2P_DEVICE: %s", wifiP2pDevice);
                    BiLinkLog.debugf(TAG_WIFI, "[onReceive]|[WIFI_P2P_CONNECTION_CHANGED_ACTION] EXTRA_WIFI_P2P_INFO: %s", wifiP2pInfo);
                    BiLinkLog.debugf(TAG_WIFI, "[onReceive]|[WIFI_P2P_CONNECTION_CHANGED_ACTION] EXTRA_WIFI_P2P_GROUP: %s", wifiP2pGroup);
                    // Ignores the broadcast unless its network type is WIFI_P2P. The device, info
                    // and group extras are only logged, because handleConnectionChanged queries
                    // the system again.
                    if (networkInfo == null || (!networkInfo.getTypeName().equals("WIFI_P2P"))) {
                        return;
                    }
                    handleConnectionChanged();
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * NETWORK_STATE_CHANGED and THIS_DEVICE_CHANGED are subscribed, but stateReceiver sends them
     * to its default branch, where they are only logged. From API 33 the receiver is registered as
     * not exported.
     */
    public void registerReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, intentFilter);
        }
    }

    /**
     * A null context skips unregistering, and the receiver stays registered.
     */
    public void unregisterReceiver(Context context) {
        if (context != null) {
            context.unregisterReceiver(stateReceiver);
        }
    }

    /**
     * Only runs on API 29 and above. The device's uuid is taken from init info rather than from
     * the system, and the request completes only when the system returns a device.
     */
    public void requestDeviceInfo(SelfInfoRequest request) {
        if (Build.VERSION.SDK_INT >= 29) {
            wifiP2pManager.requestDeviceInfo(channel, wifiP2pDevice -> {
                BiLinkLog.debugf(TAG_WIFI, "[onDeviceInfoAvailable]: %s", wifiP2pDevice);
                if (wifiP2pDevice != null) {
                    BiLinkDevice biLinkDevice = BiLinkDevice.fromWifiP2pDevice(wifiP2pDevice);
                    BiLinkGameManager instance = BiLinkGameManager.INSTANCE;
                    if (instance.getInitInfo() != null) {
                        biLinkDevice.uuid = instance.getInitInfo().uuid;
                    }
                    request.complete(new ActiveRequest(biLinkDevice));
                }
            });
        }
    }


    /**
     * Detaches the DNS-SD listeners, cancels any connection, and drops the local service and
     * service requests, all without callbacks. The group is removed and the channel closed only
     * when BiLinkConfig does not ask to keep P2P while in use and no casting or wireless display
     * is active.
     */
    public void release() {
        BiLinkLog.debug(TAG_WIFI, "[WifiP2PRequestManager]: start release.");

        try {
            if (channel != null) {
                wifiP2pManager.setDnsSdResponseListeners(channel, null, null);
                wifiP2pManager.cancelConnect(channel, null);
                wifiP2pManager.removeLocalService(channel, serviceInfo, null);
                wifiP2pManager.clearLocalServices(channel, null);
                wifiP2pManager.clearServiceRequests(channel, null);
                if (!BiLinkConfig.isIgnoreReleaseWhenP2pUsing() && WirelessDisplayDetector.INSTANCE.isCastingActive() == false &&
                        BiLinkConfig.isWirelessDisplaying() == false) {
                    wifiP2pManager.removeGroup(channel, null);
                    if (Build.VERSION.SDK_INT >= 27) {
                        // Channel is AutoCloseable only from API 27, hence the version check.
                        IoUtils.closeQuietly(channel);
                    }
                }
                // Nulled even when the group is kept, so this manager stops using the channel from
                // here on.
                channel = null;
            }
            connectListener = null;
            serviceResponseListener = null;
            txtRecordListener = null;
            requestCallback = null;
            stateReceiver = null;
        } catch (Throwable throwable) {
            BiLinkLog.error(TAG_WIFI, "[WifiP2PRequestManager]|[release]: %s" + throwable.getMessage());
        }


    }
}
