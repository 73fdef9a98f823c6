package com.belmeno.mgpa.bilink;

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
import android.os.Environment;
import android.os.HandlerThread;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.Dispatchers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Two devices on the LAN path, a sender (role 0) and a receiver (role 1), each with its own copy
 * of the SDK, on this machine's loopback network. Their UDP listeners bind the same two ports on
 * all addresses, where only the socket bound last receives unicast: the test plays the network
 * there (it changes a device's address, which makes that device bind again, and forwards two
 * handshake datagrams). Everything else, TCP command channel and file transfer included, runs
 * between the two devices as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class BiLinkLanTest {
    private Device sender;
    private Device receiver;

    @After
    public void tearDown() throws Exception {
        for (Device device : new Device[]{sender, receiver}) {
            if (device != null) {
                device.call("release");
            }
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(tcp.getLocalPort())) {
            return tcp.getLocalPort();
        }
    }

    private static void setIp(String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /**
     * The network becomes available to this device at the address set last; it binds its
     * listeners again when its address changed, each on a thread of its own; this waits until
     * they are bound.
     */
    private static void networkAvailable(Device device) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (callback.getClass().getClassLoader() == device.loader) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
                Object requests = Device.field(callback, "this$0", "requestManager");
                for (int i = 0; i < 500 && !(bound(requests, "udpServerListener") && bound(requests, "multicastListener")); i++) {
                    Thread.sleep(10);
                }
            }
        }
    }

    /**
     * True once the device's listener has bound its socket, or when it has none (the multicast
     * listener starts only on an address that an interface holds, here 127.0.0.1).
     */
    private static boolean bound(Object requests, String listener) throws Exception {
        DatagramSocket socket = (DatagramSocket) Device.field(requests, listener, "sender", "socket");
        return Device.field(requests, listener) == null || socket != null && socket.isBound();
    }

    private static DatagramSocket bind(String ip, int port) throws Exception {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.setSoTimeout(10_000);
        socket.bind(new InetSocketAddress(ip, port));
        return socket;
    }

    private static byte[] receive(DatagramSocket socket) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        socket.receive(packet);
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    private static String peerJson(Device device, String uuid) throws Exception {
        for (int i = 0; i < 50; i++) {
            device.call("driveLinkService");
            try {
                String callback = device.await("onPeersAvailable", uuid, 200);
                JsonElement args = JsonParser.parseString(callback.substring(callback.indexOf(' ') + 1));
                for (JsonElement peer : args.getAsJsonArray().get(0).getAsJsonArray()) {
                    if (uuid.equals(peer.getAsJsonObject().get("uuid").getAsString())) {
                        return peer.toString();
                    }
                }
            } catch (AssertionError notYet) {
                // not found yet
            }
        }
        throw new AssertionError("peer " + uuid + " not found");
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String fileJson(int indexId, File file, String md5, boolean crcCheck) {
        return "{\"indexId\":" + indexId + ",\"type\":1,\"filename\":\"" + file.getName() + "\",\"filepath\":\""
                + file.getAbsolutePath() + "\",\"sourceDir\":\"src\",\"destDir\":\"dl\",\"md5\":\"" + md5
                + "\",\"md5Check\":" + !md5.isEmpty() + ",\"size\":" + file.length() + ",\"crc32Check\":" + crcCheck + "}";
    }

    /**
     * The sender and the receiver find each other and connect.
     */
    private void connect() throws Exception {
        connect("\"localnet_connect_over_time\":30000,\"connect_over_time_list\":[30000]", false);
    }

    /**
     * The same with these connect timeouts. When the first request is lost, the receiver's first
     * try times out and the receiver tries again, and the test holds the second request until the
     * first try's whole wait is over: the second try goes on.
     */
    private void connect(String overTimes, boolean firstLost) throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        int discoverPort = freePort();
        int receivePort = freePort();
        System.setProperty("mgpa.bilink.config", "{\"exit_wait_time\":50,"
                + "\"link_key\":\"0123456789abcdef0123456789abcdef\","
                + "\"cmd_server_port\":" + freePort() + ",\"file_server_port\":" + freePort() + ","
                + "\"localnet_discover_server_port\":" + discoverPort + ","
                + "\"localnet_receive_server_port\":" + receivePort + ","
                + "\"localnet_multicast_address\":\"239.255.42.99\",\"enable_localnet_multicast\":false,"
                + overTimes + "}");
        System.clearProperty("mgpa.bilink.open");

        sender = new Device();
        receiver = new Device();
        assertEquals(0, sender.call("init", "{\"nickName\":\"sender\",\"uuid\":\"uuid-sender\",\"role\":0,\"modeFlag\":16}"));
        assertEquals(0, receiver.call("init", "{\"nickName\":\"receiver\",\"uuid\":\"uuid-receiver\",\"role\":1,\"modeFlag\":16}"));

        // Discover: the receiver's unicast sweep reaches the sender, whose answer reaches the
        // receiver.
        setIp("127.0.0.1");
        networkAvailable(sender);
        setIp("127.0.0.2");
        networkAvailable(receiver);
        sender.call("startDiscover");
        sender.await("onDiscoveryStart", "", 5000);
        receiver.call("startDiscover");
        receiver.await("onDiscoveryStart", "", 5000);
        String senderDevice = peerJson(receiver, "uuid-sender");

        // Connect: the receiver's request goes to the sender, the sender's answer to the receiver.
        setIp("127.0.0.3");
        networkAvailable(sender);
        try (DatagramSocket toSender = bind("127.0.0.1", receivePort);
             DatagramSocket relay = bind("127.0.0.4", receivePort)) {
            if (firstLost) {
                receiver.call("startConnect", senderDevice);
                receiver.call("driveLinkService");
                receive(toSender);
                receiver.await("onConnectionError", "uuid-sender", 15_000);
            }
            receiver.call("startConnect", senderDevice);
            receiver.call("driveLinkService");
            receiver.await("onConnectionStart", "uuid-sender", 5000);
            byte[] request = receive(toSender);
            if (firstLost) {
                Thread.sleep(3500);
                assertFalse("the first try's wait ended the second try", receiver.heard("onConnectionError"));
            }
            relay.send(new DatagramPacket(request, request.length, InetAddress.getByName("127.0.0.9"), receivePort));
            byte[] answer = receive(relay);
            setIp("127.0.0.5");
            networkAvailable(receiver);
            relay.send(new DatagramPacket(answer, answer.length, InetAddress.getByName("127.0.0.9"), receivePort));
        }
        sender.await("onConnectionSuccess", "uuid-receiver", 10_000);
        receiver.await("onConnectionSuccess", "uuid-sender", 10_000);
        receiver.await("onNoticePeerDeviceVersionInfo", "uuid-sender", 10_000);
        sender.await("onNoticePeerDeviceVersionInfo", "uuid-receiver", 10_000);
    }

    @Test
    public void discoverConnectTransferAndMessageBetweenTwoDevices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        connect();

        // Transfer: two files, one checked by CRC32 and one by MD5.
        File src = new File(app.getCacheDir(), "src");
        src.mkdirs();
        byte[] binary = new byte[200_000];
        new Random(1).nextBytes(binary);
        File a = new File(src, "a.bin");
        Files.write(a.toPath(), binary);
        File b = new File(src, "b.txt");
        Files.write(b.toPath(), "hello receiver".getBytes());
        String job = "{\"jobId\":\"job-1\",\"fileInfoList\":[" + fileJson(1, a, "", true) + ","
                + fileJson(2, b, md5(Files.readAllBytes(b.toPath())), false) + "]}";
        assertEquals(-303, sender.call("startTransfer", "{}"));
        assertEquals(-305, sender.call("startTransfer", "{\"jobId\":\"\",\"fileInfoList\":[]}"));
        assertEquals(0, sender.call("startTransfer", job));
        receiver.await("onTransferStart", "job-1", 10_000);
        String done = receiver.await("onTransferComplete", "job-1", 20_000);
        assertTrue(done, done.contains("a.bin") && done.contains("b.txt") && done.contains("\"errorCode\":0"));
        sender.await("onTransferComplete", "job-1", 20_000);
        // the job is queued on the command thread: once it has run, its id is taken
        assertEquals(-307, sender.call("startTransfer", job));
        assertArrayEquals(binary, Files.readAllBytes(new File(app.getFilesDir(), "dl/a.bin").toPath()));
        assertEquals("hello receiver", new String(Files.readAllBytes(new File(app.getFilesDir(), "dl/b.txt").toPath())));

        // The receiver's history holds the received files.
        Object database = receiver.field("com.belmeno.mgpa.bilink.base.BiLinkDatabase", "INSTANCE");
        String history = "";
        for (int i = 0; i < 50 && !history.contains("a.bin"); i++) {
            Thread.sleep(100);
            history = database.getClass().getMethod("getHistorySuccessFiles").invoke(database).toString();
        }
        assertTrue(history, history.contains("a.bin") && history.contains("b.txt"));

        // Message: delivered and acknowledged.
        assertEquals(0, sender.call("startTransferMessage", 7, 0, "hi"));
        receiver.await("onMessageReceive", "\"contentId\":7", 10_000);
        sender.await("onMessageResponse", "{\"contentId\":7,\"errorCode\":0}", 10_000);

        // A message that the receiver never acknowledges times out.
        ((HandlerThread) receiver.field("com.belmeno.mgpa.bilink.game.BiLinkGameManager",
                "INSTANCE", "transferManager", "commandThread")).quit();
        assertEquals(0, sender.call("startTransferMessage", 8, 0, "lost"));
        sender.await("onMessageResponse", "{\"contentId\":8,\"errorCode\":-50007}", 30_000);
    }

    @Test
    public void cancelConnectTellsThePeer() throws Exception {
        connect();
        sender.call("cancelConnect");
        sender.await("onConnectionError", ",-20000,", 10_000);
        receiver.await("onConnectionError", ",-20008,", 10_000);

        tearDown();
        connect();
        receiver.call("cancelConnect");
        receiver.await("onConnectionError", ",-20000,", 10_000);
        sender.await("onConnectionError", ",-20009,", 10_000);
    }

    @Test
    public void releaseClosesTheReceiversCommandConnection() throws Exception {
        connect();
        // The sender does not answer the receiver's exit notice by closing the connection.
        ((HandlerThread) sender.field("com.belmeno.mgpa.bilink.game.BiLinkGameManager",
                "INSTANCE", "transferManager", "commandThread")).quit();
        Object socket = receiver.field("com.belmeno.mgpa.bilink.game.BiLinkGameManager",
                "INSTANCE", "transferManager", "transferCmdClient", "socket");
        Method connected = socket.getClass().getMethod("isConnected");
        receiver.call("release");
        for (int i = 0; i < 50 && (boolean) connected.invoke(socket); i++) {
            Thread.sleep(100);
        }
        assertFalse((boolean) connected.invoke(socket));
    }

    @Test
    public void aConnectTriedAgainOutlivesTheFirstTry() throws Exception {
        connect("\"localnet_connect_over_time\":10000,\"connect_over_time_list\":[1000]", true);
    }

    @Test
    public void aSearchingReceiverKnocksOnEveryPass() throws Exception {
        int discoverPort = freePort();
        System.setProperty("mgpa.bilink.config", "{\"exit_wait_time\":50,\"enable_localnet_multicast\":false,"
                + "\"localnet_discover_server_port\":" + discoverPort + ",\"localnet_receive_server_port\":" + freePort()
                + ",\"localnet_discover_gap_time\":200}");
        receiver = new Device();
        assertEquals(0, receiver.call("init", "{\"nickName\":\"receiver\",\"uuid\":\"uuid-receiver\",\"role\":1,\"modeFlag\":16}"));
        setIp("127.0.0.2");
        networkAvailable(receiver);
        try (DatagramSocket knocked = bind("127.0.0.50", discoverPort)) {
            knocked.setSoTimeout(500);
            receiver.call("startDiscover");
            int knocks = 0;
            for (long end = System.currentTimeMillis() + 15_000; knocks < 3 && System.currentTimeMillis() < end; ) {
                receiver.call("driveLinkService");
                try {
                    receive(knocked);
                    knocks++;
                } catch (SocketTimeoutException noKnockYet) {
                    // the next pass comes after the discover gap
                }
            }
            assertEquals(3, knocks);
        }
    }

    @Test
    public void cancellingAllTransfersReportsTheJob() throws Exception {
        connect();
        // The receiver does not take the job, so it stays open on the sender.
        ((HandlerThread) receiver.field("com.belmeno.mgpa.bilink.game.BiLinkGameManager",
                "INSTANCE", "transferManager", "commandThread")).quit();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.txt");
        Files.write(file.toPath(), "cancelled".getBytes());
        assertEquals(0, sender.call("startTransfer", "{\"jobId\":\"job-c\",\"fileInfoList\":[" + fileJson(1, file, "", true) + "]}"));
        sender.await("onTransferStart", "job-c", 10_000);
        // The game's callbacks run on the coroutines' default threads: these are held busy until
        // the cancel has cleared the jobs, as when its callback comes late.
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        CountDownLatch busy = new CountDownLatch(threads);
        CountDownLatch free = new CountDownLatch(1);
        for (int i = 0; i < threads; i++) {
            Dispatchers.getDefault().dispatch(EmptyCoroutineContext.INSTANCE, () -> {
                busy.countDown();
                try {
                    free.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        try {
            assertTrue(busy.await(10, TimeUnit.SECONDS));
            sender.call("cancelTransfer");
            Object transferManager = sender.field("com.belmeno.mgpa.bilink.game.BiLinkGameManager",
                    "INSTANCE", "transferManager");
            Method jobs = transferManager.getClass().getMethod("getJobIds");
            for (int i = 0; i < 100 && !((List<?>) jobs.invoke(transferManager)).isEmpty(); i++) {
                Thread.sleep(50);
            }
        } finally {
            free.countDown();
        }
        String cancelled = sender.await("onTransferComplete", "job-c", 10_000);
        assertTrue(cancelled, cancelled.contains("\"errorCode\":-30012"));
    }
}
