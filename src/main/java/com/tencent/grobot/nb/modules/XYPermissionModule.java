/*
 * Exposes Android runtime permission checks and requests to Hippy script as a native module, and
 * answers each call through a Promise. There are two request paths. requestPermission posts a
 * request with code 100 on the main thread and keeps its promise in authPromiseCache.
 * setPermission requests with PERMISSION_CODE and keeps only a weak reference in promiseCache.
 * Both settle only when onRequestPermissionsResult is called with the matching request code, and
 * requests are made only when GRobotApplication.self() is an Activity. The encodings differ:
 * checkState gives 1 for granted, 0 for denied and 2 below API 23, while getPermission,
 * setPermission and getAllPermission report granted as 0.
 */
package com.tencent.grobot.nb.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@HippyNativeModule(name = XYPermissionModule.CLASSNAME)
public class XYPermissionModule extends HippyNativeModuleBase {
    static final String CLASSNAME = "XYPermissionModule";
    /**
     * Request code that marks setPermission requests, kept apart from the code 100 used by
     * requestPhotoAuth and requestMicrophoneAuth so onRequestPermissionsResult can route each
     * result to the right cache.
     */
    private static final int PERMISSION_CODE = 1001;
    /**
     * Pending setPermission promises, keyed by permission name and held weakly. A promise that is
     * collected before the result arrives is dropped unsettled, and a second request for the same
     * permission replaces the earlier entry.
     */
    private final Map<String, WeakReference<Promise>> promiseCache = new HashMap<>();
    /**
     * Pending requestPermission promises, held strongly until onRequestPermissionsResult removes
     * them. A second request for the same permission before a result replaces the earlier promise.
     */
    private final Map<String, Promise> authPromiseCache = new HashMap<>();
    /**
     * Maps the integer type used by getPermission and setPermission to a manifest permission. Any
     * key other than the two put in the constructor returns null, which those methods reject as an
     * invalid type.
     */
    private final SparseArray<String> systemPermissions = new SparseArray<>(26);

    public XYPermissionModule(HippyEngineContext context) {
        super(context);
        // The types of checkState and requestPermission: 0 is the microphone, 1 photo storage.
        systemPermissions.put(0, Manifest.permission.RECORD_AUDIO);
        systemPermissions.put(1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @HippyMethod(name = "checkState")
    public void checkState(int type, Promise promise) {
        // Any type other than 1 falls through to the microphone, so type 5, for example, is
        // answered as if it were 0.
        if (type != 1) {
            promise.resolve(checkMicrophoneAuth());
        } else {
            promise.resolve(checkPhotoAuth());
        }
    }

    @HippyMethod(name = "requestPermission")
    public void requestPermission(int type, Promise promise) {
        // Same routing as checkState: only 1 selects storage, and every other value requests the
        // microphone.
        if (type != 1) {
            requestMicrophoneAuth(promise);
        } else {
            requestPhotoAuth(promise);
        }
    }

    @HippyMethod(name = "openSetting")
    public void openSetting() {
        // With no context this does nothing, and no result goes back to script either way.
        Context context = GRobotApplication.self();
        if (context != null) {
            Intent intent = new Intent();
            String packageName = context.getPackageName();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // NEW_TASK lets the settings screen start even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package URI with this app's own package name selects this app's details page.
            intent.setData(Uri.fromParts("package", packageName, null));
            context.startActivity(intent);
        }
    }

    @HippyMethod(name = "getAllPermission")
    public void getAllPermission(Promise promise) {
        HippyMap hippyMap = new HippyMap();
        Context context = GRobotApplication.self();
        if (context == null) {
            hippyMap.pushInt("code", 1);
            hippyMap.pushString("msg", "Context is null.");
            promise.reject(hippyMap);
            return;
        }
        String pkgName = context.getPackageName();
        try {
            // GET_PERMISSIONS fills requestedPermissions and, from API 16,
            // requestedPermissionsFlags as parallel arrays, so index i of both refers to the same
            // permission.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
            HippyMap permission = new HippyMap();
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The result map is keyed by permission name, with 0 for granted and 1 for not
                    // granted; a granted RECORD_AUDIO, for example, is pushed as 0.
                    if ((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                        permission.pushInt(packageInfo.requestedPermissions[i], 0);
                    } else {
                        permission.pushInt(packageInfo.requestedPermissions[i], 1);
                    }
                } else {
                    // Before API 16 there are no grant flags, so every requested permission is
                    // reported as 0.
                    permission.pushInt(packageInfo.requestedPermissions[i], 0);
                }
            }
            hippyMap.pushInt("code", 0);
            hippyMap.pushMap("permission", permission);
            promise.resolve(hippyMap);
        } catch (PackageManager.NameNotFoundException e) {
            hippyMap.pushInt("code", 1);
            hippyMap.pushString("msg", "no app info, package=" + pkgName);
            promise.reject(hippyMap);
            return;
        }

    }

    @HippyMethod(name = "getPermission")
    public void getPermission(String type, Promise promise) {
        HippyMap hippyMap = new HippyMap();
        Context context = GRobotApplication.self();
        if (context == null) {
            hippyMap.pushInt("code", 1);
            hippyMap.pushString("msg", "Context is null.");
            promise.reject(hippyMap);
            return;
        }
        try {
            // A non-numeric type such as "abc" throws NumberFormatException, and the catch below
            // rejects it with the same message as an unknown number.
            int intType = Integer.parseInt(type);
            String permissionName = systemPermissions.get(intType);
            if (TextUtils.isEmpty(permissionName)) {
                hippyMap.pushInt("code", 1);
                hippyMap.pushString("msg", "type is invalid, type=" + type);
                promise.reject(hippyMap);
                return;
            }
            int permission = ContextCompat.checkSelfPermission(context, permissionName);
            // The state is inverted twice: granted becomes 1 here and then 0 in the pushed
            // permission_state, and denied becomes 0 then 1. Script therefore sees 0 for granted,
            // as in getAllPermission.
            int permissionState = permission == PackageManager.PERMISSION_GRANTED ? 1 : 0;
            hippyMap.pushInt("code", 0);
            hippyMap.pushInt("permission_state", permissionState == 0 ? 1 : 0);
            promise.resolve(hippyMap);
        } catch (NumberFormatException e) {
            hippyMap.pushInt("code", 1);
            hippyMap.pushString("msg", "type is invalid, type=" + type);
            promise.reject(hippyMap);
            return;
        }

    }

    @HippyMethod(name = "setPermission")
    public void setPermission(String type, Promise promise) {
        HippyMap hippyMap = new HippyMap();
        Context context = GRobotApplication.self();
        if (context == null) {
            hippyMap.pushInt("code", 1);
            hippyMap.pushString("msg", "Context is null.");
            promise.reject(hippyMap);
            return;
        }
        try {
            int intType = Integer.parseInt(type);
            String permissionName = systemPermissions.get(intType);
            if (TextUtils.isEmpty(permissionName)) {
                hippyMap.pushInt("code", 1);
                hippyMap.pushString("msg", "type is invalid, type=" + type);
                promise.reject(hippyMap);
                return;
            }
            int permission = ContextCompat.checkSelfPermission(context, permissionName);
            // An already granted permission resolves at once with permission_state 0, without
            // showing a dialog.
            if (permission == PackageManager.PERMISSION_GRANTED) {
                hippyMap.pushInt("code", 0);
                hippyMap.pushInt("permission_state", 0);
                promise.resolve(hippyMap);
                return;
            }
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // onRequestPermissionsResult settles this promise later, looking it up by
                    // permissionName in promiseCache.
                    activity.requestPermissions(new String[]{permissionName}, PERMISSION_CODE);
                    this.promiseCache.put(permissionName, new WeakReference<>(promise));
                } else {
                    // Below API 23 permissions are granted at install time, so state 0 is reported
                    // without a request.
                    hippyMap.pushInt("code", 0);
                    hippyMap.pushInt("permission_state", 0);
                    promise.resolve(hippyMap);
                }
            } else {
                // Without an Activity no dialog can be shown, yet this still resolves with code 0,
                // but with permission_state -1.
                hippyMap.pushInt("code", 0);
                hippyMap.pushInt("permission_state", -1);
                promise.resolve(hippyMap);
            }
        } catch (NumberFormatException e) {
            hippyMap.pushInt("code", 1);
            hippyMap.pushString("msg", "type is invalid, type=" + type);
            promise.reject(hippyMap);
            return;
        }

    }


    //麦克风权限检测
    public int checkMicrophoneAuth() {
        // Returns 1 when granted, 0 when denied, and 2 below API 23, where no runtime check is
        // made. The value goes straight to checkState's promise.
        Context applicationContext = GRobotApplication.self();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                return 1;
            }
            else {
                return 0;
            }
        }
        return 2;
    }

    //相册权限检测
    public int checkPhotoAuth() {
        // Uses the same encoding as checkMicrophoneAuth, for WRITE_EXTERNAL_STORAGE.
        Context applicationContext = GRobotApplication.self();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return 1;
            }
            else {
                return 0;
            }
        }
        return 2;
    }

    //启动相册权限授权的授权
    public void requestPhotoAuth(final Promise promise) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && GRobotApplication.self() instanceof Activity) {
            // On API 23 and above, requesting needs an Activity; otherwise 0 is resolved.
            final Activity activity = (Activity) GRobotApplication.self();
            // The request is posted to the main thread. Storing the promise before calling
            // requestPermissions makes sure the entry exists when the result comes back.
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Request code 100 is settled by onRequestPermissionsResult with 1 or 0.
                    authPromiseCache.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, promise);
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
            });
            return;
        }
        // This 0 equals checkState's value for denied, so script receives the same value as for a
        // refusal.
        promise.resolve(0);
    }

    //启动麦克风权限的授权
    public void requestMicrophoneAuth(final Promise promise) {
        // Mirrors requestPhotoAuth for RECORD_AUDIO: it posts the request on the main thread with
        // code 100, stores the promise in authPromiseCache first, and resolves 0 at once below API
        // 23 or without an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && GRobotApplication.self() instanceof Activity) {
            final Activity activity = (Activity) GRobotApplication.self();
            HandlerUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    authPromiseCache.put(Manifest.permission.RECORD_AUDIO, promise);
                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                }
            });
            return;
        }
        promise.resolve(0);
    }

    /**
     * Handles results of setPermission requests: PERMISSION_CODE with exactly one permission.
     * Requests made with code 100 by requestPhotoAuth and requestMicrophoneAuth resolve 1 or 0.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 results are matched by the single permission name. Removing the entry settles
        // each cached promise at most once, and an empty grantResults, as for a cancelled request,
        // resolves 0.
        if (requestCode == 100 && permissions.length == 1) {
            Promise authPromise = authPromiseCache.remove(permissions[0]);
            if (authPromise != null) {
                authPromise.resolve(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? 1 : 0);
            }
            return;
        }
        // Any other result, such as one with several permissions or another request code, is
        // ignored.
        if (requestCode != PERMISSION_CODE || permissions.length != 1 || grantResults.length != 1) {
            return;
        }
        HippyMap hippyMap = new HippyMap();
        // get leaves the entry in promiseCache after use.
        WeakReference<Promise> promiseWeakReference = this.promiseCache.get(permissions[0]);
        if (promiseWeakReference == null || promiseWeakReference.get() == null) {
            return;
        }
        Promise promise = promiseWeakReference.get();
        // A grant resolves with permission_state 0, while a denial rejects with code 1 rather than
        // resolving a denied state.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            hippyMap.pushInt("code", 0);
            hippyMap.pushInt("permission_state", 0);
            promise.resolve(hippyMap);
        } else {
            hippyMap.pushInt("code", 1);
            hippyMap.pushString("msg", "setPermission failed");
            promise.reject(hippyMap);
        }

    }

}
