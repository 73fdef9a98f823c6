/*
 * Groups the integer constants used across the link layer as source-retained IntDef annotations,
 * which let lint check arguments but leave plain ints at runtime. isModeSupported is the only
 * logic: it tests a connect-mode bit set built from ConnectModeFlag values.
 */
package com.belmeno.mgpa.bilink;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BiLinkConstants {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            Role.SENDER,
            Role.RECEIVER
    })
    public @interface Role {
        int SENDER = 0;
        int RECEIVER = 1;
    }

    /**
     * These values differ from the ConnectModeFlag bits except BLE, which is 2 in both.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            ConnectMode.MODE_UNKNOWN,
            ConnectMode.MODE_P2P_SERVICE,
            ConnectMode.MODE_P2P_GROUP,
            ConnectMode.MODE_BLE,
            ConnectMode.MODE_HONOR,
            ConnectMode.MODE_LOCAL_NET,
    })
    public @interface ConnectMode {
        int MODE_UNKNOWN = -1;
        int MODE_P2P_SERVICE = 0;
        int MODE_P2P_GROUP = 1;
        int MODE_BLE = 2;
        int MODE_HONOR = 3;
        int MODE_LOCAL_NET = 4;
    }

    /**
     * Returns false for zero or negative flags and true when the flags equal ALL; otherwise it
     * ANDs the bits. Example: flags BLE|LOCAL_NET = 2|16 = 18 support mode 16 but not mode 4.
     * Because ALL is the single bit 1, flags 1|16 = 17 are not treated as ALL and only match modes
     * whose bit is set, such as 1 or 16. The mode argument is read as a ConnectModeFlag bit:
     * ConnectMode.MODE_LOCAL_NET is 4, which tests the P2P_SERVICE bit.
     */
    public static boolean isModeSupported(int modeFlags, int mode) {
        if(modeFlags <= 0) {
            return false;
        }

        if(modeFlags == ConnectModeFlag.ALL) {
            return true;
        }

        return (modeFlags & mode) != 0;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DeviceStatus.INVALID, DeviceStatus.NORMAL, DeviceStatus.FIND,
            DeviceStatus.CONNECTING_DEVICE, DeviceStatus.CONNECTED_DEVICE,
            DeviceStatus.CONNECTING_SOCKET, DeviceStatus.CONNECTED_SOCKET,
    })
    public @interface DeviceStatus {
        int INVALID = -1;
        int NORMAL = 0;
        int FIND = 1;
        int CONNECTING_DEVICE = 2;
        int CONNECTED_DEVICE = 3;
        int CONNECTING_SOCKET = 4;
        int CONNECTED_SOCKET = 5;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MulticastStatus.SCAN, MulticastStatus.CONNECT, MulticastStatus.CONNECTING,
    })
    public @interface MulticastStatus {
        int SCAN = 0;
        int CONNECT = 1;
        int CONNECTING = 2;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PlatformType.MOBILE_ANDROID, PlatformType.MOBILE_IOS, PlatformType.MOBILE_HARMONY,
            PlatformType.DESKTOP_LINUX, PlatformType.DESKTOP_MAC, PlatformType.DESKTOP_WIN,
            PlatformType.WEB, PlatformType.HEADLESS, PlatformType.SERVER})
    public @interface PlatformType {
        int MOBILE_ANDROID = 0;
        int MOBILE_IOS = 1;
        int MOBILE_HARMONY = 2;
        int DESKTOP_LINUX = 3;
        int DESKTOP_MAC = 4;
        int DESKTOP_WIN = 5;
        int WEB = 6;
        int HEADLESS = 7;
        int SERVER = 8;
    }

    /**
     * These are the values BiLinkDevice stores in type and supportProtocol.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DeviceType.UNKNOWN, DeviceType.BLE, DeviceType.WIFI_P2P, DeviceType.HONOR, DeviceType.LOCAL_NET, DeviceType.NAS_LIKE})
    public @interface DeviceType {
        int UNKNOWN = -1;
        int BLE = 0;
        int WIFI_P2P = 1;
        int HONOR = 2;
        int LOCAL_NET = 3;
        int NAS_LIKE = 4;
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ScanLevel.HIGH, ScanLevel.LOW})
    public @interface ScanLevel {
        int HIGH = 0;
        int LOW = 1;
    }

    /**
     * flag = true lets lint accept OR-combined values; NONE is 0, which isModeSupported rejects.
     * Unlike the other annotations it declares no Retention, so the default class retention
     * applies.
     */
    @IntDef(flag = true,
            value = {ConnectModeFlag.NONE, ConnectModeFlag.ALL, ConnectModeFlag.P2P_SERVICE, ConnectModeFlag.BLE, ConnectModeFlag.HONOR, ConnectModeFlag.LOCAL_NET})
    public @interface ConnectModeFlag{
        int NONE = 0;
        int ALL = 1;
        int P2P_SERVICE = 4;
        int BLE = 2;
        int HONOR = 8;
        int LOCAL_NET = 16;
    }

}
