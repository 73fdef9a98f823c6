package com.rallaria.pandora.live.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions. A check answers at once for the permissions already granted and asks the
 * user for the others; the activity's onRequestPermissionsResult, handed on through
 * dispatchPermissionResult, answers those.
 */
public final class PermissionUtil {
    private static final int REQUEST_CODE_BASE = 0x5052;
    private static final Map<Integer, OnCheckPermissionListener> sPending = new HashMap<>();
    private static int sNextRequestCode = REQUEST_CODE_BASE;

    public interface OnCheckPermissionListener {
        void onResult(String permission, boolean isGrant);
    }

    private PermissionUtil() {
    }

    public static boolean hasPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkSystemPermission(final Activity activity, OnCheckPermissionListener listener,
                                             String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (hasPermission(activity, permission)) {
                listener.onResult(permission, true);
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        final int requestCode;
        synchronized (sPending) {
            requestCode = sNextRequestCode++;
            sPending.put(requestCode, listener);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.requestPermissions(missing.toArray(new String[0]), requestCode);
            }
        });
    }

    /** Answers the check that asked under requestCode; other request codes are not this module's. */
    public static void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        OnCheckPermissionListener listener;
        synchronized (sPending) {
            listener = sPending.remove(requestCode);
        }
        if (listener == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            listener.onResult(permissions[i], granted);
        }
    }
}
