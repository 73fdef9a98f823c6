/*
 * Installs the live plugin APK, after first working out its path and version.
 * doCopyApkAndFireRequest copies the bundled asset APK into a given directory, records its MD5 and
 * version code, and sets Configs.plugin_version. doCopyLocalApk instead points the account bean at
 * a fixed file on external storage. Both store the chosen path in PluginAccountBean.apkPath and
 * report through an EventFinish callback. doInstallApk later reads that path, checks and parses
 * the file, then loads it through DLPluginManager with Configs.plugin_version, either on the given
 * executor or on the calling thread.
 */
package com.tencent.tga.livesdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.loopj.android.tgahttp.Configs.Configs;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.utils.DLUtils;
import com.ryg.utils.LOG;
import com.tencent.tga.livesdk.pluginmanger.SpManager;
import com.tencent.tga.livesdk.uitl.FileUtils;
import com.tencent.tga.livesdk.uitl.MD5;
import com.tencent.tga.livesdk.uitl.SignUitl;
import com.tencent.tga.livesdk.uitl.TGAPluginConstant;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class TGAPluginInstallTool {
    private static final String TAG = TGAPluginConstant.TGA_LOG_PREFIX + "TGAPluginInstallTool";
    /**
     * Fixed location under the external storage root, ending in tgaLivePlugin/local/plugin.apk.
     * doCopyLocalApk always uses it, and doInstallApk uses it when Configs.isLocalUpdate is set.
     */
    public static final String localApkPath = Environment.getExternalStorageDirectory().toString() + File.separator + "tgaLivePlugin" + File.separator + "local" + File.separator + "plugin.apk";

    /**
     * The meaning of the arguments depends on the caller: doCopyApkAndFireRequest passes the MD5
     * and the version code, doCopyLocalApk passes the path and the version code, and doInstallApk
     * passes nothing.
     */
    public interface EventFinish {
        void onFinish(String... args);
    }

    /**
     * 真正开始安装apk
     */
    public static void doInstallApk(final PluginAccountBean pluginAccountBean, final Context context, boolean needThread
            , Executor executor, final EventFinish callBack) {
        LOG.e(TAG, "doInstallApk");
        // Local update mode overrides any path set earlier, so in that mode the install always
        // reads localApkPath.
        if (Configs.isLocalUpdate) {
            pluginAccountBean.apkPath = localApkPath;
        }
        if (!pluginAccountBean.available) {
            return;
        }
        if (pluginAccountBean.installed) {
            return;
        }
        // The bean is marked installed before any work, so a repeated call returns at the check
        // above. Only a Throwable inside the runnable clears the flag again; the missing-file and
        // unparsable-package returns leave it set.
        pluginAccountBean.installed = true;
        LOG.e(TAG, "install APk");
        if (pluginAccountBean.apkPath == null) {
            LOG.e(TAG, "apk Path is null");
            // A null path disables the plugin for this bean, so later calls stop at the available
            // check.
            pluginAccountBean.available = false;
            TGAPluginRestoreManager.getInstance().reset();
            TGAPluginReportUtils.newBuilder().setPosition("init_load_plugin").setError("apkPath is null").report();
            return;
        }
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    File file = new File(pluginAccountBean.apkPath);
                    if (!file.exists()) {
                        LOG.e(TAG,
                                String.format("apk file %s not exists.", pluginAccountBean.apkPath));
                        TGAPluginReportUtils.newBuilder().setPosition("init_load_plugin").setError("apk file not exists").report();
                        return;
                    }
                    PackageInfo packageInfo = DLUtils
                            .getPackageInfo(context, pluginAccountBean.apkPath);
                    if (packageInfo == null) {
                        TGAPluginReportUtils.newBuilder().setPosition("init_load_plugin").setError("parsing apk file error").report();
                        LOG.e(TAG,
                                String.format("parsing apk file %s error",
                                        pluginAccountBean.apkPath));
                        return;
                    }
                    // Loading uses Configs.plugin_version, which doCopyApkAndFireRequest sets from
                    // the asset APK's version code.
                    pluginAccountBean.dlPluginPackage = DLPluginManager.getInstance(
                            context).loadApk(
                            pluginAccountBean.apkPath, Configs.plugin_version);
                    LOG.e(TAG, "install apk finish");
                    TGAPluginReportUtils.newBuilder().setPosition("init_load_plugin").report();
                    // A caller waiting on the install is notified directly, with no arguments;
                    // otherwise the restore manager resumes its pending work.
                    if(pluginAccountBean.waitingInstallFinish){
                        callBack.onFinish();
                    }else{
                        TGAPluginRestoreManager.getInstance().restoreFromInstall();
                    }
                } catch (Throwable e) {
                    pluginAccountBean.installed = false;
                    LOG.e(TAG, "install apk exc" + e.getMessage());
                }
            }
        };
        // When needThread is false, parsing and loading run synchronously on the caller's thread.
        if (needThread) {
            executor.execute(runnable);
        } else {
            runnable.run();
        }
    }

    public static void doCopyLocalApk(String path, final PluginAccountBean pluginAccountBean, Context context, EventFinish eventFinish) throws IOException {
        LOG.e(TAG, "doCopyLocalApk");
        String requestMd5 = SignUitl.getApkSignatureMD5(UnityPlayer.currentActivity, localApkPath);
        LOG.e(TAG, String.format("local update localApkPath = %s localApkMD5 = %s", localApkPath, requestMd5));
        String updateVersionNew = "0";
        PackageInfo packageInfo = null;
        if (context != null && context.getPackageManager() != null) {
            // Flag 1 is PackageManager.GET_ACTIVITIES. A null result, whether from a missing or
            // unparsable file or from no context, keeps the version at "0".
            packageInfo = context.getPackageManager().getPackageArchiveInfo(localApkPath, 1);
        }
        if (packageInfo != null) {
            updateVersionNew = "" + packageInfo.versionCode;
        }
        pluginAccountBean.apkPath = localApkPath;
        if (eventFinish != null)
            eventFinish.onFinish(localApkPath, updateVersionNew);
    }

    /**
     * 从asset 目录下拷贝插件包，并回调其md5与版本号
     */
    public static void doCopyApkAndFireRequest(String path,
                                        final PluginAccountBean pluginAccountBean, Context context, EventFinish eventFinish) throws IOException {
        LOG.e(TAG, "doCopyApkAndFireRequest");
        String updateVersionNew = "0";
        // The asset is always copied to baseApk.apk inside the given directory, replacing any
        // earlier copy of that name.
        final File apkFile = new File(path + "/baseApk.apk");
        InputStream inputStream = context.getAssets().open(
                "livesdk/plugin.apk");
        OutputStream out = new FileOutputStream(apkFile);
        FileUtils.copyStream(inputStream, out);
        LOG.e(TAG, "copy baseApk finish, start reqUpdate");


        String requestPath = apkFile.getPath();
        String requestMd5 = MD5.bufferToString(MD5.digest(apkFile));
        PackageInfo packageInfo = null;
        if (context != null && context.getPackageManager() != null) {
            packageInfo = context.getPackageManager().getPackageArchiveInfo(requestPath, 1);
        }
        if (packageInfo != null) {
            updateVersionNew = "" + packageInfo.versionCode;
            // Path, version and MD5 are persisted, and Configs.plugin_version is updated, only
            // when the archive parses. Otherwise the callback still fires, with version "0".
            SpManager.setNewApkInfo(context, requestPath, String.valueOf(updateVersionNew), 1, requestMd5);
            Configs.plugin_version = packageInfo.versionCode;
        }
        pluginAccountBean.apkPath = requestPath;
        if (eventFinish != null) {
            eventFinish.onFinish(requestMd5, updateVersionNew);
        }
    }
}
