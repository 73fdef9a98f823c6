/*
 * Passes queued Wi-Fi P2P requests to WifiP2PRequestManager. handleMessage unwraps the request and
 * dispatchRequest casts it to the subclass for its requestType, then calls the matching manager
 * method. setDispatcher must be called before any request arrives. A Throwable while dispatching,
 * including a cast that does not match the type, fails the request with ERR_INTERNAL_EXCEPTION so
 * the looper thread is not ended.
 */
package com.belmeno.mgpa.bilink.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

/**
 * Runs queued Wi-Fi P2P requests on its looper. Only what == 0 is handled, and obj must be a
 * BaseRequest.
 */
public class WifiP2pRequestHandler extends Handler {

    /**
     * Set by setDispatcher; every case in dispatchRequest calls it without a null check.
     */
    private WifiP2PRequestManager requestDispatcher;

    public WifiP2pRequestHandler(Looper looper) {
        super(looper);
    }

    public void setDispatcher(WifiP2PRequestManager dispatcher) {
        this.requestDispatcher = dispatcher;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what != 0) {
            return;
        }
        BaseRequest originRequest = (BaseRequest) msg.obj;
        // A null obj is logged and dropped; no request object exists to fail.
        if (originRequest == null) {
            // msg type arg may be not match
            BiLinkLog.debug("WifiP2pRequestHandler", "[RequestHandler]: msg type arg may be not match, ple check!");
            return;
        }
        try {
            BiLinkLog.debug("WifiP2pRequestHandler", "[RequestHandler]: current request type: " + originRequest.requestType);
            dispatchRequest(originRequest);
        } catch(Throwable t) {
            BiLinkLog.error("WifiP2pRequestHandler", "[RequestHandler]: execute fail: " + t.getMessage());
            // The request fails with an empty message, so only the error code tells why.
            originRequest.fail(BiLinkErrorCode.ERR_INTERNAL_EXCEPTION, "");
        }
    }

    private void dispatchRequest(BaseRequest baseRequest) {
        // Each case casts to the request class its manager method takes; a request of another
        // class throws, and handleMessage then fails it.
        switch (baseRequest.requestType) {
            case WIFIP2P_DISCOVER_START:
                requestDispatcher.discoverPeers((TimedRequest)baseRequest);
                break;
            case WIFIP2P_DISCOVER_STOP:
                requestDispatcher.stopPeerDiscovery((CustomRequest)baseRequest);
                break;
            case WIFIP2P_CREATE_GROUP:
                requestDispatcher.createGroup((WifiP2pCreateGroupRequest)baseRequest);
                break;
            case WIFIP2P_REQUEST_SELFINFO:
                requestDispatcher.requestDeviceInfo((SelfInfoRequest)baseRequest);
                break;
            case WIFIP2P_REMOVE_GROUP:
                RemoveGroupRequest removeGroupRequest = (RemoveGroupRequest) baseRequest;
                // removing chooses a plain removeGroup; otherwise removeGroupIfPresent is used.
                if (removeGroupRequest.removing) {
                    requestDispatcher.removeGroup(removeGroupRequest);
                } else {
                    requestDispatcher.removeGroupIfPresent(removeGroupRequest);
                }
                break;
            case WIFIP2P_GET_GROUP_INFO:
                requestDispatcher.requestGroupInfo((GetGroupInfoRequest)baseRequest);
                break;
            case WIFIP2P_DISCONNECT:
                requestDispatcher.cancelConnect((IntStringRequest)baseRequest);
                break;
            case WIFIP2P_CONNECT_START:
                DeviceRequest deviceRequest = (DeviceRequest) baseRequest;
                // connect takes the target device separately from the request that receives the
                // result.
                requestDispatcher.connect(deviceRequest.getDevice(), deviceRequest);
                break;
            case WIFIP2P_REGISTER_SERVICE:
                requestDispatcher.addLocalService((RegisterServiceRequest)baseRequest);
                break;
            case WIFIP2P_REGISTER_SERVICE_LISTENER:
                requestDispatcher.addServiceRequest((RegisterServiceListenerRequest)baseRequest);
                break;
            case WIFIP2P_REMOVE_SERVICE:
                requestDispatcher.removeLocalService((RemoveServiceRequest)baseRequest);
                break;
            case WIFIP2P_DISCOVER_SERVICE:
                requestDispatcher.discoverServices((WifiP2pDiscoverServiceRequest) baseRequest);
                break;
            case WIFIP2P_REMOVE_SERVICE_REQ:
                requestDispatcher.removeServiceRequest((RemoveServiceReqRequest) baseRequest);
                break;
            case WIFI_P2P_REQUEST_CONNECTION_INFO:
                // This call takes no request, so the request object is neither passed on nor
                // completed here.
                requestDispatcher.checkConnectionInfo();
                break;
            default:
                // Request types without a case are reported as unsupported rather than ignored.
                baseRequest.notifyUnsupported();
                break;
        }
    }
}
