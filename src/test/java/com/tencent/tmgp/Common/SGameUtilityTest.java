package com.tencent.tmgp.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.tencent.tmgp.sgame.SGameActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;

/** What the engine asks SGameUtility about the device and the app. */
@RunWith(RobolectricTestRunner.class)
public class SGameUtilityTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Apps.forgetFileProviderRoots();
        activity = Robolectric.buildActivity(SGameActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
        assertEquals(250L * ShadowStatFs.BLOCK_SIZE, SGameUtility.GetFreeDiskSpace());
        assertTrue(SGameUtility.getAvailMemory() >= 0);
        assertEquals("com.tencent.tmgp.sgame", SGameUtility.GetPackageName());
        assertEquals(activity.getApplicationInfo().sourceDir, SGameUtility.GetApkAbsPath());
        assertTrue(SGameUtility.IsFileExistInStreamingAssets("fonts/Ex_GameFont.ttf"));
        assertFalse(SGameUtility.IsFileExistInStreamingAssets("fonts/none.ttf"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, SGameUtility.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(4, SGameUtility.GetNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, SGameUtility.GetNetworkType());

        SGameUtility.cpuUsage = -1;
        SGameUtility.pssTotal = -1;
        SGameUtility.startGetPssTotalThread();
        for (int i = 0; i < 300 && SGameUtility.getPssTotal() < 0; i++) {
            Thread.sleep(10);
        }
        SystemClock.sleep(1000); // the device's clock moves on by the sample's second
        for (int i = 0; i < 300 && SGameUtility.getCpuUsage() < 0; i++) {
            Thread.sleep(10);
        }
        assertTrue("the sampler ran", SGameUtility.getCpuUsage() >= 0);
        assertEquals(SGameUtility.getPssTotalImmediately(), SGameUtility.getPssTotal());

        assertEquals("content://com.tencent.tmgp.sgame.fileProvider/files/a.txt",
                SGameUtility.getUriForFile(activity, new File(activity.getFilesDir(), "a.txt").getPath()));
    }

    @Test
    public void crashRecordsAreReadOnceAndTheLogKeepsItsTail() throws Exception {
        File dir = activity.getDir("bugly", 0);
        Files.write(new File(dir, "reg_record.txt").toPath(), Arrays.asList("header", "r0", "r1"));
        Files.write(new File(dir, "map_record.txt").toPath(), Arrays.asList("header", "lib.so 0x1000"));
        LinkedHashMap<String, String> extra = SGameUtility.getExtraDatas(activity);
        assertEquals("  r0" + "                ".substring(0, 16) + "r1\n", extra.get("regInfos"));
        assertEquals("  lib.so 0x1000\n", extra.get("mapInfos"));
        assertFalse(new File(dir, "reg_record.txt").exists());
        assertTrue(SGameUtility.getExtraDatas(activity).isEmpty());
        assertNull(SGameUtility.getExtraDatas(null));

        SGameUtility.g_logBuffer.setLength(0);
        char[] line = new char[6000];
        Arrays.fill(line, 'x');
        SGameUtility.dtLog(new String(line));
        SGameUtility.dtLog(new String(line));
        SGameUtility.dtLog("last");
        assertEquals(SGameUtility.MAX_LEN, SGameUtility.g_logBuffer.length());
        assertTrue(SGameUtility.g_logBuffer.toString().endsWith("x\nlast\n"));
    }

    @Test
    public void crashRecordsWithLongEntriesKeepTheirColumns() throws Exception {
        File dir = activity.getDir("bugly", 0);
        Files.write(new File(dir, "reg_record.txt").toPath(), Arrays.asList("header", "r0", "libGameCore.so@12345", "r2"));
        LinkedHashMap<String, String> extra = SGameUtility.getExtraDatas(activity);
        assertEquals("  r0" + " ".repeat(26) + "libGameCore.so@12345" + " ".repeat(8) + "r2\n", extra.get("regInfos"));
    }

    @Test
    public void restartStartsTheGameAgainAndEndsTheProcess() {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            SGameUtility.RestartApp();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SGameActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void withoutTheGppsLibraryTuningIsOff() {
        SGameUtility.deviceDirectControlInit();
        ShadowLog.clear();
        assertEquals(0, SGameUtility.deviceDirectControl(1, "cpu", 2));
        assertTrue(ShadowLog.getLogsForTag("GPPS").isEmpty());
    }
}
