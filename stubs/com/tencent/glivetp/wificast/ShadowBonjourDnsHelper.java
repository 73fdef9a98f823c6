/*
 * Stand-in for BonjourDnsHelper's natives in the push library libGLiveTP (its mDNS scan, not
 * rebuilt), as a Robolectric shadow on the platform's DNS-SD, NsdManager: it browses for cast
 * receivers of the service type SERVICE_TYPE, resolves each one found, and hands the listener the
 * whole list of receivers (name, IP, port) after every change.
 */
package com.tencent.glivetp.wificast;

import android.app.Activity;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(BonjourDnsHelper.class)
public class ShadowBonjourDnsHelper {
    private static final String TAG = "GLiveTP";
    /** The DNS-SD type that cast receivers announce. */
    public static final String SERVICE_TYPE = "_rtmp._tcp.";

    @RealObject
    private BonjourDnsHelper helper;

    private NsdManager nsd;
    private NsdManager.DiscoveryListener discovery;
    private final Map<String, BonjourInfo> receivers = new LinkedHashMap<>();

    @Implementation
    protected void nativeStartScan(BonjourListener listener) {
        if (discovery != null) {
            return;
        }
        nsd = (NsdManager) activity().getSystemService(Context.NSD_SERVICE);
        discovery = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                listener.onStartSearchNetServiceBrowser();
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                listener.onStopSearchNetServiceBrowser();
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "mDNS scan failed: " + errorCode);
                discovery = null;
                listener.onStopSearchNetServiceBrowser();
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.e(TAG, "mDNS scan stop failed: " + errorCode);
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                nsd.resolveService(service, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo info, int errorCode) {
                        Log.w(TAG, "mDNS resolve of " + info.getServiceName() + " failed: " + errorCode);
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo info) {
                        if (info.getHost() == null) {
                            return;
                        }
                        receivers.put(info.getServiceName(), new BonjourInfo(info.getServiceName(),
                                info.getHost().getHostAddress(), String.valueOf(info.getPort())));
                        listener.onControllerDnsUpdate(new ArrayList<>(receivers.values()));
                    }
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                if (receivers.remove(service.getServiceName()) != null) {
                    listener.onControllerDnsUpdate(new ArrayList<>(receivers.values()));
                }
            }
        };
        nsd.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discovery);
    }

    @Implementation
    protected void nativeStopScan(BonjourListener listener) {
        if (discovery != null) {
            nsd.stopServiceDiscovery(discovery);
            discovery = null;
        }
    }

    @Implementation
    protected void nativeRelease() {
        nativeStopScan(null);
        receivers.clear();
    }

    private Activity activity() {
        try {
            Field field = BonjourDnsHelper.class.getDeclaredField("activity");
            field.setAccessible(true);
            return (Activity) field.get(helper);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
