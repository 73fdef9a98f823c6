/*
 * Reports whether Bluetooth and Wi-Fi are switched on and whether the app holds the permissions
 * needed to use them. The ForTarget methods pick a permission set by the app's target SDK, and
 * each list check then chooses individual permissions by the device's running SDK and stops and
 * logs at the first one not granted. All checks read the context from AppContextProvider at call
 * time, and the switch checks and the ForTarget checks return false when it is null.
 */
package com.belmeno.mgpa.bilink.base;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 一个工具类，用于检查设备的蓝牙和 Wi-Fi 权限与功能状态。
 */
public abstract class PermissionChecker {
    /**
     * 检查蓝牙是否已开启。
     * @return 如果蓝牙已开启则为 true，否则为 false。
     */
    public static boolean isBluetoothEnabled() {
        Context context = AppContextProvider.getAppContext();
        if (context == null) {
            return false;
        }
        // A device whose manager has no adapter reports Bluetooth as disabled instead of failing.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService("bluetooth");
        return bluetoothManager.getAdapter() != null && bluetoothManager.getAdapter().isEnabled();
    }

    /**
     * 根据目标 SDK 版本，检查蓝牙权限。
     * 使用新的或旧的 BLE 权限检查方法。
     * @return 如果所有必需的蓝牙权限都已授予则为 true，否则为 false。
     */
    public static boolean checkBlePermissionsForTarget() {
        Context context = AppContextProvider.getAppContext();
        if (context == null) {
            return false;
        }
        // A target SDK of 31 or higher selects checkBlePermissions and anything lower selects
        // checkLegacyBlePermissions. Both then build their list from the running SDK, so the
        // result also depends on the device's API level.
        return context.getApplicationInfo().targetSdkVersion >= 31 
            ? checkBlePermissions() 
            : checkLegacyBlePermissions();
    }

    /**
     * 检查蓝牙权限。
     * 对于 API 级别 31 或更高，检查 SCAN/ADVERTISE/CONNECT 权限；
     * 对于旧版本，检查 BLUETOOTH/BLUETOOTH_ADMIN/ACCESS_FINE_LOCATION 权限。
     * @return 如果所有必需的蓝牙权限都已授予则为 true，否则为 false。
     */
    public static boolean checkBlePermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        // Running API 31 or higher needs the three newer Bluetooth permissions, while older
        // systems need BLUETOOTH, BLUETOOTH_ADMIN and fine location.
        if (Build.VERSION.SDK_INT >= 31) {
            permissions.add("android.permission.BLUETOOTH_SCAN");
            permissions.add("android.permission.BLUETOOTH_ADVERTISE");
            permissions.add("android.permission.BLUETOOTH_CONNECT");
        } else {
            permissions.add("android.permission.BLUETOOTH");
            permissions.add("android.permission.BLUETOOTH_ADMIN");
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        }
        
        Context context = AppContextProvider.getAppContext();
        Iterator<String> it = permissions.iterator();
        // The check returns false at the first permission not granted and logs only that one, so
        // later missing permissions go unreported.
        while (it.hasNext()) {
            String permission = it.next();
            if (!hasPermission(context, permission)) {
                BiLinkLog.errorf("check Ble Permission failed: " + permission, new Object[0]);
                return false;
            }
        }
        return true;
    }

    /**
     * 与 checkBlePermissions() 的逻辑相同。
     * @return 如果所有必需的蓝牙权限都已授予则为 true，否则为 false。
     */
    public static boolean checkLegacyBlePermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        // The choice here follows the running SDK exactly as in checkBlePermissions, so both
        // methods give the same result on any given device.
        if (Build.VERSION.SDK_INT >= 31) {
            permissions.add("android.permission.BLUETOOTH_SCAN");
            permissions.add("android.permission.BLUETOOTH_ADVERTISE");
            permissions.add("android.permission.BLUETOOTH_CONNECT");
        } else {
            permissions.add("android.permission.BLUETOOTH");
            permissions.add("android.permission.BLUETOOTH_ADMIN");
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        }
        
        Context context = AppContextProvider.getAppContext();
        Iterator<String> it = permissions.iterator();
        while (it.hasNext()) {
            String permission = it.next();
            if (!hasPermission(context, permission)) {
                BiLinkLog.errorf("check Ble Permission failed: " + permission, new Object[0]);
                return false;
            }
        }
        return true;
    }

    /**
     * 根据目标 SDK 版本，检查 Wi-Fi 权限。
     * 使用新的或旧的 Wi-Fi 权限检查方法。
     * @return 如果所有必需的 Wi-Fi 权限都已授予则为 true，否则为 false。
     */
    public static boolean checkWifiPermissionsForTarget() {
        Context context = AppContextProvider.getAppContext();
        if (context == null) {
            return false;
        }
        // A target SDK of 33 or higher selects checkWifiPermissions, and lower targets use the
        // fixed list that includes fine location.
        return context.getApplicationInfo().targetSdkVersion >= 33 
            ? checkWifiPermissions() 
            : checkLegacyWifiPermissions();
    }

    /**
     * 检查 Wi-Fi 权限。
     * 对于 API 级别 33 或更高，会检查 NEARBY_WIFI_DEVICES 权限；
     * 对于旧版本，会检查 ACCESS_FINE_LOCATION 权限。
     * @return 如果所有必需的 Wi-Fi 权限都已授予则为 true，否则为 false。
     */
    public static boolean checkWifiPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        // The four network and Wi-Fi state permissions are required on every API level, and only
        // the fifth entry varies.
        permissions.add("android.permission.ACCESS_NETWORK_STATE");
        permissions.add("android.permission.CHANGE_NETWORK_STATE");
        permissions.add("android.permission.ACCESS_WIFI_STATE");
        permissions.add("android.permission.CHANGE_WIFI_STATE");
        // Running API 33 or higher asks for NEARBY_WIFI_DEVICES in place of fine location, so a
        // device on API 32 still needs ACCESS_FINE_LOCATION even when the app targets 33.
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add("android.permission.NEARBY_WIFI_DEVICES");
        } else {
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
        }
        
        Context context = AppContextProvider.getAppContext();
        Iterator<String> it = permissions.iterator();
        while (it.hasNext()) {
            String permission = it.next();
            if (!hasPermission(context, permission)) {
                BiLinkLog.errorf("check Wifi Permission failed: " + permission, new Object[0]);
                return false;
            }
        }
        return true;
    }

    /**
     * 检查旧版本 Wi-Fi 权限。
     * @return 如果所有必需的旧版本 Wi-Fi 权限都已授予则为 true，否则为 false。
     */
    public static boolean checkLegacyWifiPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add("android.permission.ACCESS_NETWORK_STATE");
        permissions.add("android.permission.CHANGE_NETWORK_STATE");
        permissions.add("android.permission.ACCESS_WIFI_STATE");
        permissions.add("android.permission.CHANGE_WIFI_STATE");
        // Unlike checkWifiPermissions, this method requires fine location on every running API
        // level.
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        
        Context context = AppContextProvider.getAppContext();
        Iterator<String> it = permissions.iterator();
        while (it.hasNext()) {
            String permission = it.next();
            // Any denied permission ends the check with false after its name is logged.
            if (!hasPermission(context, permission)) {
                BiLinkLog.errorf("check Wifi Permission failed: " + permission, new Object[0]);
                return false;
            }
        }
        return true;
    }

    /**
     * 检查 Wi-Fi 是否已开启。
     * @return 如果 Wi-Fi 已开启则为 true，否则为 false。
     */
    public static boolean isWifiEnabled() {
        Context context = AppContextProvider.getAppContext();
        if (context == null) {
            return false;
        }
        // This reports only whether the Wi-Fi radio is on, not whether the app holds the Wi-Fi
        // permissions.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
        return wifiManager.isWifiEnabled();
    }

    /**
     * 检查给定上下文是否拥有特定的权限。
     * @param context 应用的上下文。
     * @param permission 要检查的权限字符串。
     * @return 如果权限已授予则为 true，否则为 false。
     */
    public static boolean hasPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install, so the check always passes; from API 23
        // on, 0 is PackageManager.PERMISSION_GRANTED.
        return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(permission) == 0;
    }
}
