package com.belmeno.mgpa.turborx;

import static com.elriren.apollo.dolphin4tgpa.downloader.TkdDownloadTest.freshDownloader;
import static com.elriren.apollo.dolphin4tgpa.downloader.TkdDownloadTest.randomFile;
import static com.elriren.apollo.dolphin4tgpa.downloader.TkdDownloadTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.turborx.base.DeviceLostEvent;
import com.belmeno.mgpa.turborx.base.DiscoverConfig;
import com.belmeno.mgpa.turborx.base.LogFileManager;
import com.belmeno.mgpa.turborx.base.ScopedExceptionHandler;
import com.belmeno.mgpa.turborx.device.DeviceManager;
import com.belmeno.mgpa.turborx.standin.TurboRxProvider;
import com.belmeno.mgpa.turborx.state.EventPublisher;
import com.belmeno.mgpa.turborx.thread.ExceptionMode;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadStatus;
import com.elriren.apollo.dolphin4tgpa.downloader.DownloadTaskInfo;
import com.elriren.apollo.dolphin4tgpa.downloader.TkdDownload;
import com.elriren.apollo.dolphin4tgpa.downloader.TkdDownloaderConfig;
import com.elriren.apollo.dolphin4tgpa.downloader.dns.DefaultDnsManager;
import com.elriren.apollo.dolphin4tgpa.standin.UpdateCdn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * TurboRx as the engine drives it, on a phone whose Wi-Fi address is 127.0.0.1, with a provider
 * at 127.0.0.2 on this machine; the discovery port is the setting DiscoverConfig.port.
 */
@RunWith(RobolectricTestRunner.class)
public class TurboRxManagerTest {
    private static final String INIT = "{\"nickName\":\"phone\",\"uuid\":\"player-1\",\"role\":1,"
            + "\"currentProgramVersion\":\"1.0.0\",\"currentSourceVersion\":\"1.0.0\"}";

    private final TurboRxManager manager = new TurboRxManager();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<TurboDevice> found = new CopyOnWriteArrayList<>();
    private Application app;
    private File shared;
    private TurboRxProvider provider;
    private UpdateCdn httpDns;

    private final TurboRxListener listener = new TurboRxListener() {
        public void onDiscoverStart() { heard.add("discover start"); }
        public void onDiscoverStop() { heard.add("discover stop"); }
        public void onDeviceFound(TurboDevice device) { found.add(device); }
        public void onDeviceLost(TurboDevice device) { heard.add("lost " + device.getHostAddress()); }
        public void onDownloadStart(TurboRxDownloadInfo info) { heard.add("start " + info.getFileName()); }
        public void onDownloadProgressInfo(TurboRxDownloadInfo info) { heard.add("progress " + info.getFileName()); }
        public void onDownloadComplete(TurboRxDownloadInfo info) { heard.add("complete " + info.getFileName()); }
        public void onDownloadError(TurboRxDownloadInfo info) { heard.add("error " + info.getFileName() + " " + info.getError()); }
        public void onDownloadPause(TurboRxDownloadInfo info) { heard.add("pause " + info.getFileName()); }
    };

    @Before
    public void setUp() throws Exception {
        freshDownloader();
        app = RuntimeEnvironment.getApplication();
        LogFileManager.application = app;
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        try (DatagramSocket free = new DatagramSocket(0)) {
            DiscoverConfig.port = free.getLocalPort();
        }
        shared = new File(app.getCacheDir(), "shared");
        shared.mkdirs();
        httpDns = new UpdateCdn(shared);
        System.setProperty(DefaultDnsManager.DNS_SERVER_PROPERTY, httpDns.httpDnsUrl());
    }

    @After
    public void tearDown() {
        manager.stopDiscover();
        manager.release();
        if (provider != null) {
            provider.close();
        }
        httpDns.close();
        DiscoverConfig.exceptionMode = ExceptionMode.SILENT.getValue();
        DiscoverConfig.enabled = true;
    }

    /** Android tells the registered callback that Wi-Fi is up. */
    private void wifiAvailable() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
    }

    private TurboDevice discover() throws Exception {
        assertEquals(0, manager.init(INIT));
        manager.registerCallback(listener);
        provider = new TurboRxProvider("127.0.0.2", DiscoverConfig.port, DiscoverConfig.multicastGroup,
                app.getPackageName(), DeviceManager.INSTANCE.getAesKey(), shared);
        manager.startDiscover();
        wifiAvailable();
        waitFor("the provider", () -> !found.isEmpty());
        return found.get(0);
    }

    private static String fileInfo(String name, String md5) throws Exception {
        return new JSONObject().put("fileName", name).put("md5", md5).put("totalSize", 0).toString();
    }

    private File saved(String name) {
        return new File(app.getExternalFilesDir(null), "nas_download/" + name);
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void initPreparesItsFoldersOnceAndNotWhenDisabled() throws Exception {
        File temp = new File(app.getExternalFilesDir(null), "TurboRx/Temp/old.tmp");
        temp.getParentFile().mkdirs();
        temp.createNewFile();

        assertEquals(0, manager.init(INIT));

        assertFalse(temp.exists());
        assertTrue(new File(app.getExternalFilesDir(null), "TGPA/Log").isDirectory());
        assertEquals(-2, manager.init(INIT));
        DiscoverConfig.enabled = false;
        assertEquals(-1, new TurboRxManager().init(INIT));
    }

    @Test
    public void discoveryFindsTheProviderOnceAndReportsIt() throws Exception {
        TurboDevice device = discover();
        Thread.sleep(1500);

        assertEquals("discover start", heard.get(0));
        assertEquals(1, found.size());
        assertEquals("127.0.0.2", device.getHostAddress());
        assertEquals(provider.httpPort(), device.getPort());
        assertEquals(64, device.getSign().length());
        waitFor("the report", () -> logs("Reporter").stream().anyMatch(msg -> msg.startsWith("turborx_device_finded")
                && msg.contains("turborx_device_ip=127.0.0.2")));
    }

    @Test
    public void releaseLetsGoOfThePortAndAllowsANewInit() throws Exception {
        discover();
        provider.close();
        provider = null;

        assertEquals(0, manager.release());

        // release, like the provider's close, closes sockets that a thread is blocked on in
        // receive(); the system frees the port once that thread has left it, a moment later.
        waitFor("the port", () -> {
            try (DatagramSocket socket = new DatagramSocket(DiscoverConfig.port)) {
                return true;
            } catch (BindException e) {
                return false;
            } catch (SocketException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(0, manager.init(INIT));
    }

    @Test
    public void stoppingDiscoveryForgetsWhatItFound() throws Exception {
        assertEquals(0, manager.init(INIT));
        TurboDevice device = new TurboDevice();
        device.setFingerprint("f00");
        DeviceManager.INSTANCE.onFoundDevice(device);

        manager.stopDiscover();

        assertTrue(DeviceManager.INSTANCE.getCache().devices.isEmpty());
        assertTrue(DeviceManager.INSTANCE.getCache().deviceInfo.isEmpty());
    }

    @Test
    public void wifiComingBackKeepsOneListener() throws Exception {
        discover();
        wifiAvailable();
        Thread.sleep(500);

        long listeners = ShadowLog.getLogs().stream()
                .filter(item -> item.msg.equals("start to listen local net device by unicast!")).count();
        assertEquals(1, listeners);
    }

    @Test
    public void anUnsignedAnnouncementIsRejected() throws Exception {
        assertEquals(0, manager.init(INIT));
        manager.registerCallback(listener);
        manager.startDiscover();
        wifiAvailable();
        byte[] forged = new JSONObject().put("role", 0).put("fingerprint", "f00").put("port", 80).toString()
                .getBytes(StandardCharsets.UTF_8);
        waitFor("rejected", () -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(forged, forged.length, InetAddress.getByName("127.0.0.1"), DiscoverConfig.port));
                Thread.sleep(100);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals("ignore invalid multicast data!"));
        });

        assertTrue(found.isEmpty());
    }

    @Test
    public void aFileComesFromTheFoundDevice() throws Exception {
        byte[] content = randomFile(new File(shared, "map.pak"), 500_000);
        TurboDevice device = discover();

        assertEquals(0, manager.startDownload(device.toJson(), fileInfo("map.pak", FileUtil.calcMD5(new File(shared, "map.pak")))));
        waitFor("complete", () -> heard.contains("complete map.pak"));

        assertTrue(heard.contains("start map.pak"));
        assertArrayEquals(content, Files.readAllBytes(saved("map.pak").toPath()));
    }

    @Test
    public void aFileWhoseMd5IsNotTheProvidersFailsAfterThreeTries() throws Exception {
        randomFile(new File(shared, "map.pak"), 1000);
        TurboDevice device = discover();

        manager.startDownload(device.toJson(), fileInfo("map.pak", "0123456789abcdef0123456789abcdef"));
        waitFor("error", () -> heard.stream().anyMatch(event -> event.startsWith("error")));
        Thread.sleep(1500);

        assertEquals(List.of("error map.pak 404"), heard.stream().filter(event -> event.startsWith("error")).collect(java.util.stream.Collectors.toList()));
        assertFalse(saved("map.pak").exists());
    }

    @Test
    public void pausedByMd5ThenAllDeletedByAnEmptyList() throws Exception {
        // the host's downloader, shared with TurboRx, is slow
        TkdDownload.init(app, new TkdDownloaderConfig.Builder().limitedSpeed(100 * 1024).build());
        randomFile(new File(shared, "big.pak"), 2_000_000);
        TurboDevice device = discover();
        String md5 = FileUtil.calcMD5(new File(shared, "big.pak"));

        manager.startDownload(device.toJson(), fileInfo("big.pak", md5));
        waitFor("under way", () -> !TkdDownload.downloader().getAllDownloadList().isEmpty()
                && TkdDownload.downloader().getAllDownloadList().get(0).downloadedSize > 0);
        manager.pauseDownload("[" + fileInfo("big.pak", md5) + "]");
        waitFor("pause", () -> heard.contains("pause big.pak"));
        manager.deleteDownload("[]");
        waitFor("deleted", () -> TkdDownload.downloader().getAllDownloadList().isEmpty());

        assertFalse(heard.contains("complete big.pak"));
    }

    @Test
    public void pauseAndDeleteOfAllLeaveTheUpdateDownloadAlone() throws Exception {
        // Dolphin's update runs on the same slow downloader, as Dolphin4TGPA starts it
        TkdDownload.init(app, new TkdDownloaderConfig.Builder().limitedSpeed(100 * 1024).build());
        randomFile(new File(shared, "update.ifs"), 300_000);
        assertEquals(0, manager.init(INIT));
        manager.registerCallback(listener);
        String url = httpDns.url("update.ifs");
        TkdDownload.downloader().startDownload(new DownloadInfo.Builder(url)
                .folderPath(app.getFilesDir().getPath()).fileName("update.ifs").build());
        waitFor("under way", () -> TkdDownload.downloader().getDownload(url) != null
                && TkdDownload.downloader().getDownload(url).downloadedSize > 0);

        manager.pauseDownload("[]");
        manager.deleteDownload("[]");
        waitFor("complete", () -> {
            DownloadTaskInfo task = TkdDownload.downloader().getDownload(url);
            return task != null && task.downloadStatus == DownloadStatus.COMPLETE;
        });

        assertTrue(heard.isEmpty());
    }

    @Test
    public void unityHearsTheDiscoveryAsJson() throws Exception {
        assertEquals(0, manager.init(INIT));
        manager.registerCallback(2);
        manager.startDiscover();

        String message = logs("Unity").get(0);
        assertTrue(message, message.startsWith("UnitySendMessage TGPATurboRxGameObject.NotifyTurboRxInfoToGame("));
        JSONObject json = new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
        assertEquals(1001, json.getInt("actionType"));
    }

    @Test
    public void aLostDeviceReachesTheListener() throws Exception {
        assertEquals(0, manager.init(INIT));
        manager.registerCallback(listener);
        TurboDevice device = new TurboDevice();
        device.setHostAddress("127.0.0.2");

        EventPublisher.INSTANCE.publishEvent(new DeviceLostEvent(device));

        assertEquals(List.of("lost 127.0.0.2"), heard);
    }

    @Test
    public void anExistingLogFileTurnsOnTheDebugLogAndIsRotated() throws Exception {
        File log = new File(app.getExternalFilesDir(null), "TGPA/Log/turborx.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "old run\n".getBytes(StandardCharsets.UTF_8));

        assertEquals(0, manager.init(INIT));

        assertEquals("old run\n", new String(Files.readAllBytes(new File(log.getParentFile(), "turborx-1.log").toPath())));
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("found log file. print log to file!"));
    }

    @Test
    public void inReportModeACoroutineCrashIsPosted() throws Exception {
        DiscoverConfig.exceptionMode = ExceptionMode.REPORT.getValue();
        assertEquals(0, manager.init(INIT));

        new ScopedExceptionHandler("Tx-Download").handleException(EmptyCoroutineContext.INSTANCE, new IllegalStateException("boom"));

        assertTrue(logs("CrashSight").get(0).startsWith("postException(4) java.lang.IllegalStateException: java.lang.IllegalStateException: boom"));
    }
}
