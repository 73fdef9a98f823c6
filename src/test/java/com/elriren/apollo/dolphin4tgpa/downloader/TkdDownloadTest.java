package com.elriren.apollo.dolphin4tgpa.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elriren.apollo.dolphin4tgpa.downloader.core.IDownloadWorker;
import com.elriren.apollo.dolphin4tgpa.downloader.db.DownloadDBStore;
import com.elriren.apollo.dolphin4tgpa.downloader.dns.DefaultDnsManager;
import com.elriren.apollo.dolphin4tgpa.standin.UpdateCdn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The Dolphin downloader against an update CDN on loopback. */
@RunWith(RobolectricTestRunner.class)
public class TkdDownloadTest {
    private UpdateCdn cdn;
    private File cdnDir;
    private File saveDir;
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final DownloadListener listener = (status, info) -> events.add(status + " " + info.fileName);

    /**
     * The downloader and its task store are process-wide and first-wins; each test starts a fresh
     * one on its own application. Wi-Fi is up, as the default tasks wait for it.
     */
    public static void freshDownloader() throws Exception {
        Method reset = TkdDownload.class.getDeclaredMethod("resetForTest");
        reset.setAccessible(true);
        reset.invoke(null);
        Field store = DownloadDBStore.class.getDeclaredField("sInstance");
        store.setAccessible(true);
        store.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static byte[] randomFile(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    @Before
    public void setUp() throws Exception {
        freshDownloader();
        Context context = RuntimeEnvironment.getApplication();
        cdnDir = new File(context.getCacheDir(), "cdn");
        cdnDir.mkdirs();
        saveDir = new File(context.getFilesDir(), "Predownload");
        cdn = new UpdateCdn(cdnDir);
        System.setProperty(DefaultDnsManager.DNS_SERVER_PROPERTY, cdn.httpDnsUrl());
    }

    @After
    public void tearDown() {
        TkdDownload.downloader().removeDownloadListener(listener);
        cdn.close();
    }

    private ITkdDownloader downloader(TkdDownloaderConfig config) {
        ITkdDownloader downloader = TkdDownload.downloader(RuntimeEnvironment.getApplication(), config);
        downloader.addDownloadListener(listener);
        return downloader;
    }

    private DownloadStatus status(ITkdDownloader downloader, String url) {
        DownloadTaskInfo info = downloader.getDownload(url);
        return info == null ? null : info.downloadStatus;
    }

    private int start(ITkdDownloader downloader, String name) {
        return downloader.startDownload(new DownloadInfo.Builder(cdn.url(name))
                .folderPath(saveDir.getPath()).fileName(name).build());
    }

    @Test
    public void downloadsAFileIntoItsFolderAndKeepsTheTask() throws Exception {
        byte[] content = randomFile(new File(cdnDir, "game.pak"), 300_000);
        ITkdDownloader downloader = downloader(new TkdDownloaderConfig.Builder().build());

        assertEquals(0, start(downloader, "game.pak"));
        waitFor("complete", () -> status(downloader, cdn.url("game.pak")) == DownloadStatus.COMPLETE);

        assertArrayEquals(content, Files.readAllBytes(new File(saveDir, "game.pak").toPath()));
        DownloadTaskInfo info = downloader.getAllDownloadList().get(0);
        assertEquals(cdn.url("game.pak"), info.url);
        assertEquals(300_000, info.downloadedSize);
        waitFor("listener", () -> events.contains("COMPLETE game.pak"));
        assertTrue(events.contains("START game.pak"));
        assertEquals(-10025, downloader.startDownload("ftp://127.0.0.1/game.pak"));
    }

    @Test
    public void aFileOneByteOverTheBufferComesWhole() throws Exception {
        byte[] content = randomFile(new File(cdnDir, "tail.pak"), 64 * 1024 + 1);
        ITkdDownloader downloader = downloader(new TkdDownloaderConfig.Builder().build());

        start(downloader, "tail.pak");
        waitFor("complete", () -> status(downloader, cdn.url("tail.pak")) == DownloadStatus.COMPLETE);

        assertArrayEquals(content, Files.readAllBytes(new File(saveDir, "tail.pak").toPath()));
    }

    @Test
    public void aFileOf20MbComesInTwoParallelRanges() throws Exception {
        int size = 21 * 1024 * 1024;
        byte[] content = randomFile(new File(cdnDir, "big.pak"), size);
        ITkdDownloader downloader = downloader(new TkdDownloaderConfig.Builder().build());

        start(downloader, "big.pak");
        waitFor("complete", () -> status(downloader, cdn.url("big.pak")) == DownloadStatus.COMPLETE);

        assertArrayEquals(content, Files.readAllBytes(new File(saveDir, "big.pak").toPath()));
        List<String> requests = cdn.requests;
        assertEquals(requests.toString(), 2, requests.size());
        assertTrue(requests.contains("GET /big.pak"));
        String second = requests.get(0).contains("Range") ? requests.get(0) : requests.get(1);
        long from = Long.parseLong(second.replaceAll(".*bytes=(\\d+)-.*", "$1"));
        assertTrue(second, from > size / 2 && second.endsWith("-" + (size - 1)));
    }

    @Test
    public void aPausedDownloadResumesWhereItStopped() throws Exception {
        byte[] content = randomFile(new File(cdnDir, "patch.pak"), 1_000_000);
        ITkdDownloader downloader = downloader(new TkdDownloaderConfig.Builder().limitedSpeed(200 * 1024).build());
        String url = cdn.url("patch.pak");

        start(downloader, "patch.pak");
        waitFor("progress", () -> downloader.getDownload(url) != null && downloader.getDownload(url).downloadedSize > 0);
        downloader.pauseDownload(url);
        waitFor("pause", () -> status(downloader, url) == DownloadStatus.PAUSE);
        long done = downloader.getDownload(url).downloadedSize;
        assertTrue(done > 0 && done < 1_000_000);

        start(downloader, "patch.pak");
        waitFor("complete", () -> status(downloader, url) == DownloadStatus.COMPLETE);

        assertArrayEquals(content, Files.readAllBytes(new File(saveDir, "patch.pak").toPath()));
        String resumed = cdn.requests.get(cdn.requests.size() - 1);
        assertTrue(resumed, resumed.contains("Range: bytes=") && !resumed.contains("bytes=0-"));
    }

    @Test
    public void aWaitingTaskThatIsPausedOrDeletedNeverStarts() throws Exception {
        randomFile(new File(cdnDir, "first.pak"), 2_000_000);
        randomFile(new File(cdnDir, "second.pak"), 1000);
        randomFile(new File(cdnDir, "third.pak"), 1000);
        ITkdDownloader downloader = downloader(new TkdDownloaderConfig.Builder()
                .maxDownloadCountSameTime(1).limitedSpeed(200 * 1024).build());

        start(downloader, "first.pak");
        start(downloader, "second.pak");
        start(downloader, "third.pak");
        waitFor("waiting", () -> status(downloader, cdn.url("third.pak")) == DownloadStatus.WAITING);
        downloader.pauseDownload(cdn.url("second.pak"));
        downloader.deleteDownload(cdn.url("third.pak"));
        waitFor("paused and deleted", () -> status(downloader, cdn.url("second.pak")) == DownloadStatus.PAUSE
                && downloader.getDownload(cdn.url("third.pak")) == null);
        // the running task makes room
        downloader.deleteDownload(cdn.url("first.pak"));
        waitFor("first deleted", () -> downloader.getDownload(cdn.url("first.pak")) == null);
        Thread.sleep(500);

        assertEquals(DownloadStatus.PAUSE, status(downloader, cdn.url("second.pak")));
        assertEquals(cdn.requests.toString(), 1, cdn.requests.size());
    }

    @Test
    public void aFailedDownloadNamesItsError() throws Exception {
        ITkdDownloader downloader = downloader(new TkdDownloaderConfig.Builder().build());

        start(downloader, "missing.pak");
        waitFor("failed", () -> status(downloader, cdn.url("missing.pak")) == DownloadStatus.FAILED);

        DownloadErrorDetail error = downloader.getDownload(cdn.url("missing.pak")).errorDetail;
        assertEquals(404, error.errCode);
        assertTrue(error.toString(), error.toString().contains("err=[HTTP_ERR]"));
        assertTrue(new DownloadErrorDetail(DownloadErrorCode.ERR_TIMEOUT, "").toString().contains("err=[ERR_TIMEOUT]"));
        assertFalse(new File(saveDir, "missing.pak").exists());
    }

    @Test
    public void aResultOfAWorkerFromBeforeASliceErrorRestartIsIgnored() throws Exception {
        randomFile(new File(cdnDir, "redo.pak"), 1000);
        List<Runnable> runs = new CopyOnWriteArrayList<>();
        ITkdDownloader downloader = downloader(new TkdDownloaderConfig.Builder().executor(runs::add).build());
        start(downloader, "redo.pak");
        waitFor("worker", () -> runs.size() == 1);
        IDownloadWorker old = (IDownloadWorker) runs.get(0);
        Field field = old.getClass().getDeclaredField("mResultCallback");
        field.setAccessible(true);
        IDownloadWorker.IDownloadResultCallback runner = (IDownloadWorker.IDownloadResultCallback) field.get(old);
        old.stopWorker(PauseReason.MANUAL);

        runner.onTryDownloadSliceError(old, new DownloadErrorDetail(-1, "slice"));
        runner.onDownloadResult(old.getWorkerId(), old.getResult());
        runs.get(1).run();

        assertEquals(DownloadStatus.COMPLETE, status(downloader, cdn.url("redo.pak")));
    }
}
