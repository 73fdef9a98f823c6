package com.tencent.glivetp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.tencent.glivetp.utils.PermissionUtil;
import com.tencent.glivetp.wificast.BonjourDnsHelper;
import com.tencent.glivetp.wificast.BonjourInfo;
import com.tencent.glivetp.wificast.BonjourListener;
import com.tencent.glivetp.wificast.ShadowBonjourDnsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BonjourDnsHelperTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity activity;
    private final List<String> browser = new ArrayList<>();
    private final List<List<BonjourInfo>> updates = new ArrayList<>();
    private final BonjourListener listener = new BonjourListener() {
        @Override
        public void onStartSearchNetServiceBrowser() {
            browser.add("start");
        }

        @Override
        public void onStopSearchNetServiceBrowser() {
            browser.add("stop");
        }

        @Override
        public void onControllerDnsUpdate(ArrayList<BonjourInfo> bonjourList) {
            updates.add(bonjourList);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private NsdManager nsd() {
        return (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
    }

    private static boolean lockHeld(BonjourDnsHelper helper) throws Exception {
        Field field = BonjourDnsHelper.class.getDeclaredField("multicastLock");
        field.setAccessible(true);
        WifiManager.MulticastLock lock = (WifiManager.MulticastLock) field.get(helper);
        return lock != null && lock.isHeld();
    }

    @Test
    public void scanFindsACastReceiverAndItsRtmpUrl() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        BonjourDnsHelper helper = new BonjourDnsHelper(activity, listener);
        helper.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lockHeld(helper));

        // A receiver on the LAN answers the scan.
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("Living room TV");
        found.setServiceType(ShadowBonjourDnsHelper.SERVICE_TYPE);
        shadowOf(nsd()).getDiscoveryListeners(ShadowBonjourDnsHelper.SERVICE_TYPE).get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("Living room TV");
        resolved.setHost(InetAddress.getByName("192.168.1.20"));
        resolved.setPort(1935);
        shadowOf(nsd()).getResolveListeners(found).get(0).onServiceResolved(resolved);

        BonjourInfo receiver = updates.get(updates.size() - 1).get(0);
        assertEquals("Living room TV", receiver.getName());
        assertEquals("rtmp://192.168.1.20:1935?sender_name=glivetp&device=Android", receiver.getRtmpUrl());

        helper.stopScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lockHeld(helper));
        assertEquals("start", browser.get(0));
        helper.onRelease();
    }

    @Test
    public void deniedStoragePermissionStartsNoScan() {
        // Android 9, the last that grants the storage permissions (the manifest declares write up to 28)
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        shadowOf(activity.getApplication()).denyPermissions(STORAGE);
        BonjourDnsHelper helper = new BonjourDnsHelper(activity, listener);
        helper.startScan();

        Intent request = shadowOf(activity).getNextStartedActivity();
        PermissionUtil.PermissionActivity asking =
                Robolectric.buildActivity(PermissionUtil.PermissionActivity.class, request).create().get();
        assertEquals(STORAGE.length, shadowOf(asking).getLastRequestedPermission().requestedPermissions.length);
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(asking.isFinishing());
        assertNull(shadowOf(nsd()).getDiscoveryListeners(ShadowBonjourDnsHelper.SERVICE_TYPE));
        assertTrue(browser.isEmpty());
        assertTrue(ShadowLog.getLogsForTag(BonjourDnsHelper.TAG).stream().anyMatch(l -> l.msg.contains("request permission")));
    }

    @Test
    public void scanStartsWithoutStoragePermissionOnCurrentAndroid() {
        // Android 15, where the storage permissions are not granted
        BonjourDnsHelper helper = new BonjourDnsHelper(activity, listener);
        helper.startScan();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, shadowOf(nsd()).getDiscoveryListeners(ShadowBonjourDnsHelper.SERVICE_TYPE).size());
        helper.onRelease();
    }
}
