/*
 * Checks runtime permissions and whether notifications are allowed, and opens system settings
 * screens for the app. The notification check picks an API by SDK level and treats any failure, or
 * a device older than KitKat, as enabled. Both openers start their screen with
 * FLAG_ACTIVITY_NEW_TASK. If that throws, they start the general settings screen instead.
 */
package com.tencent.tv.core.utils

import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.ContextCompat

object PermissionHelper {
    /**
     * True only when the permission is currently granted.
     */
    fun checkPermission(context: Context, permission: String) = ContextCompat.checkSelfPermission(context, permission) ==
            PackageManager.PERMISSION_GRANTED

    fun areNotificationsEnabled(context: Context):Boolean{
        return runCatching{
            when{
                // Android N and later expose the app's notification switch directly.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).areNotificationsEnabled()
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT->{
                    (context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager).let {manager ->
                        context.applicationInfo.let {info ->
                            context.applicationContext.let {
                                // checkOpNoThrow and OP_POST_NOTIFICATION are hidden, so they are reached by reflection
                                val appopsClass = Class.forName(AppOpsManager::class.java.name)
                                // Reflection finds the hidden checkOpNoThrow(op, uid, packageName)
                                // method.
                                val checkOp = appopsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String::class.java)
                                // The field is static, so the argument passed to get is ignored. A
                                // result of 0 is AppOpsManager.MODE_ALLOWED.
                                val field = appopsClass.getDeclaredField("OP_POST_NOTIFICATION")
                                (checkOp.invoke(manager, field.get(Integer.TYPE) as Int, info.uid, it.packageName) as Int) == 0
                            }
                        }
                    }
                }
                else->true
            }
        }.getOrDefault(true)
    }

    fun openPermissionPage(context: Context){
        runCatching {
            Intent().also {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                it.data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(it)
                true
            }
        }.getOrElse {
            // Any exception, such as no activity handling the details screen, leads to the general
            // settings screen. An exception thrown by this fallback reaches the caller.
            context.startActivity(Intent(Settings.ACTION_SETTINGS))
            false
        }
    }

    fun openNotificationSetting(context: Context){
        runCatching {
            Intent().apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                when{
                    // Android O and later take the package through the documented
                    // EXTRA_APP_PACKAGE extra.
                    Build.VERSION.SDK_INT>=Build.VERSION_CODES.O->{
                        action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    }
                    Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP->{
                        action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        // From Lollipop up to O, the notification screen reads the package and uid
                        // from these plain string extras.
                        putExtra("app_package", context.packageName)
                        putExtra("app_uid", context.applicationInfo.uid)
                    }
                    else->{
                        // Below Lollipop there is no notification settings action, so the app
                        // details page is shown instead.
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                }
            }.also {
                context.startActivity(it)
                true
            }
        }.getOrElse{
            // Uses the same fallback as openPermissionPage when starting the chosen screen throws.
            context.startActivity(Intent(Settings.ACTION_SETTINGS))
            false
        }
    }
}
