package com.elriren.apollo.dolphin4tgpa;

import static com.elriren.apollo.dolphin4tgpa.downloader.TkdDownloadTest.freshDownloader;
import static com.elriren.apollo.dolphin4tgpa.downloader.TkdDownloadTest.randomFile;
import static com.elriren.apollo.dolphin4tgpa.downloader.TkdDownloadTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elriren.apollo.dolphin4tgpa.downloader.TkdDownload;
import com.elriren.apollo.dolphin4tgpa.downloader.dns.DefaultDnsManager;
import com.elriren.apollo.dolphin4tgpa.standin.UpdateCdn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** A Dolphin update session as its host service and the native engine drive it. */
@RunWith(RobolectricTestRunner.class)
public class Dolphin4TGPATest {
    /** The host's service, which starts the session. */
    public static class UpdateService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private final List<String> observed = new CopyOnWriteArrayList<>();
    private UpdateCdn cdn;
    private File cdnDir;
    private File saveDir;
    private final Dolphin4TGPA dolphin = Dolphin4TGPA.getInstance();

    @Before
    public void setUp() throws Exception {
        freshDownloader();
        Service service = Robolectric.setupService(UpdateService.class);
        cdnDir = new File(service.getCacheDir(), "cdn");
        cdnDir.mkdirs();
        saveDir = new File(service.getFilesDir(), "update");
        cdn = new UpdateCdn(cdnDir);
        System.setProperty(DefaultDnsManager.DNS_SERVER_PROPERTY, cdn.httpDnsUrl());
        dolphin.onCreate(service);
        dolphin.setDolphinObserver(new DolphinObserver4TGPA_V2() {
            public void onProgress(int stage, int versionStage, long totalSize, long nowSize) {
                observed.add("progress " + stage + " " + nowSize + "/" + totalSize);
            }

            public void onError(long errorCode) {
                observed.add("error " + errorCode);
            }

            public void onSuccess(String versionMd5) {
                observed.add("success " + versionMd5);
            }

            public boolean onGetNewVersion(int stage, long toVersion, long needDownloadSize, String versionMd5) {
                observed.add("new version " + needDownloadSize + " " + versionMd5);
                return true;
            }
        });
        dolphin.startDolphin();
    }

    @After
    public void tearDown() {
        dolphin.onDestroy();
        cdn.close();
    }

    /** The engine calls the session's private methods through JNI. */
    private Object engineCalls(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = Dolphin4TGPA.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(dolphin, args);
    }

    private boolean startDownload(String name) throws Exception {
        return (Boolean) engineCalls("StartDownload", new Class<?>[]{String.class, String.class, String.class},
                cdn.url(name), saveDir.getPath(), name);
    }

    private static List<String> toEngine() {
        return ShadowLog.getLogsForTag("DolphinNative").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void theEnginesDownloadIsPolledToItsEnd() throws Exception {
        randomFile(new File(cdnDir, "res.ifs"), 300_000);
        assertTrue(ShadowLog.getLogsForTag("Beacon").stream().anyMatch(item -> item.msg.startsWith("start YOUR_BEACON_APP_KEY")));
        engineCalls("updateVersion", new Class<?>[]{String.class, String.class}, "1.0.0.0", "1.0.1.0");
        engineCalls("onGetNewVersion", new Class<?>[]{int.class, long.class, long.class, String.class}, 5, 1010L, 300_000L, "md5");

        assertTrue(startDownload("res.ifs"));
        waitFor("the engine told", () -> {
            dolphin.pollCallback();
            return !toEngine().isEmpty();
        });

        assertEquals("OnFileDownloadSucc " + 300_000 / 1024, toEngine().get(0));
        assertTrue(dolphin.IsFinish(cdn.url("res.ifs")));
        engineCalls("onSuccess", new Class<?>[]{String.class}, "md5");
        assertEquals(List.of("new version 300000 md5", "success md5"), observed);
        assertTrue(ShadowLog.getLogsForTag("Beacon").stream().anyMatch(item -> item.msg.contains("OfflineDownloadReport")
                && item.msg.contains("type=getNewVersion") && item.msg.contains("toVersion=1.0.1.0")));
    }

    @Test
    public void aPollWithoutTheTaskWaitsForIt() throws Exception {
        randomFile(new File(cdnDir, "gone.ifs"), 1000);
        startDownload("gone.ifs");
        TkdDownload.downloader().deleteDownload(cdn.url("gone.ifs"));
        waitFor("deleted", () -> TkdDownload.downloader().getDownload(cdn.url("gone.ifs")) == null);

        for (int frame = 0; frame < 10; frame++) {
            dolphin.pollCallback();
        }

        assertTrue(toEngine().isEmpty());
    }
}
