package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkDevice;
import com.belmeno.mgpa.bilink.request.RequestType;

/**
 * Builds the Wi-Fi P2P requests, each of the class that WifiP2pRequestHandler expects for its type.
 */
public class WifiP2PRequestFactory {

    public static CustomRequest cancelDiscoveryRequest() {
        return new CustomRequest(RequestType.WIFIP2P_DISCOVER_STOP);
    }

    public static DeviceRequest connectRequest(BiLinkDevice device) {
        return new DeviceRequest(RequestType.WIFIP2P_CONNECT_START, device);
    }

    public static WifiP2pCreateGroupRequest createGroupRequest() {
        return new WifiP2pCreateGroupRequest();
    }

    public static IntStringRequest disconnectRequest(int code, String message) {
        return new IntStringRequest(RequestType.WIFIP2P_DISCONNECT, code, message);
    }

    public static SelfInfoRequest selfInfoRequest() {
        return new SelfInfoRequest(RequestType.WIFIP2P_REQUEST_SELFINFO);
    }

    public static RemoveGroupRequest removeGroupRequest() {
        return new RemoveGroupRequest();
    }

    public static GetGroupInfoRequest groupInfoRequest() {
        return new GetGroupInfoRequest();
    }

    public static WifiP2pConnectionInfoRequest connectInfoRequest() {
        return new WifiP2pConnectionInfoRequest();
    }

    public static RegisterServiceRequest registerLocalServiceRequest() {
        return new RegisterServiceRequest();
    }

    public static RegisterServiceListenerRequest registerLocalServiceListRequest() {
        return new RegisterServiceListenerRequest();
    }

    public static WifiP2pDiscoverServiceRequest discoverLocalServiceRequest() {
        return new WifiP2pDiscoverServiceRequest();
    }

    public static TypedRequest newDiscoveryRequest() {
        return new TypedRequest(RequestType.WIFIP2P_DISCOVER_START);
    }

    public static RemoveServiceReqRequest clearServiceRequests() {
        return new RemoveServiceReqRequest();
    }

    public static RemoveServiceRequest removeAllServices() {
        return new RemoveServiceRequest();
    }

    /**
     * An error of the Wi-Fi P2P system, carried as a request of no type.
     */
    public static IntStringRequest errorRequest(int code, String message) {
        return new IntStringRequest(RequestType.UNDEFINE, code, message);
    }
}
