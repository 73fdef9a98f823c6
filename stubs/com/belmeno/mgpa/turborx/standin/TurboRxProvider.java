/*
 * Stand-in for a TurboRx provider on the LAN: the box or PC app that shares the game's files with
 * the phones around it. It listens for consumers' announcements on the discovery port, on the
 * multicast group and on its own address; to each consumer of its package it answers (unicast, to
 * the port the consumer announced) with a signed and encrypted provider announcement, and it
 * serves its folder's files over HTTP at /api/download_file (file_name, md5, sign; byte ranges),
 * refusing a request without a sign it gave out (403) and one whose md5 is not the file's (404).
 * A real provider reads the consumer's session key from the announcement's secKey with the
 * maker's private RSA key, which is not here: this one is told the key.
 */
package com.belmeno.mgpa.turborx.standin;

import com.elriren.apollo.dolphin4tgpa.standin.UpdateCdn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TurboRxProvider implements Closeable {
    private static final int PROVIDER = 0;
    private static final int CONSUMER = 1;

    private final String pkg;
    private final String sessionKey;
    private final File folder;
    private final String uuid = "provider-" + hex(8);
    private final String fingerprint = hex(32);
    private final Set<String> givenSigns = ConcurrentHashMap.newKeySet();
    private final DatagramSocket socket;
    private final MulticastSocket groupSocket;
    private final HttpServer http;

    /**
     * @param address    this provider's address (a loopback one such as 127.0.0.2 on this machine)
     * @param port       the discovery port
     * @param group      the multicast group, joined on the interface that holds address (the
     *                   loopback interface for 127.x.y.z), never on a default one
     * @param sessionKey the consumer's session key
     */
    public TurboRxProvider(String address, int port, String group, String pkg, String sessionKey, File folder)
            throws IOException {
        this.pkg = pkg;
        this.sessionKey = sessionKey;
        this.folder = folder;
        InetAddress self = InetAddress.getByName(address);
        http = HttpServer.create(new InetSocketAddress(self, 0), 0);
        http.createContext("/api/download_file", this::download);
        http.start();
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(self, port));
        InetSocketAddress groupAddress = new InetSocketAddress(InetAddress.getByName(group), port);
        groupSocket = new MulticastSocket(groupAddress);
        NetworkInterface nic = NetworkInterface.getByInetAddress(
                self.isLoopbackAddress() ? InetAddress.getLoopbackAddress() : self);
        if (nic == null) {
            throw new IOException("no interface holds " + address);
        }
        groupSocket.joinGroup(groupAddress, nic);
        listen(socket);
        listen(groupSocket);
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    private void listen(DatagramSocket from) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (!from.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    from.receive(packet);
                    answer(new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8)),
                            packet.getAddress());
                } catch (Exception e) {
                    // a closed socket ends the loop; a datagram that isn't an announcement is dropped
                }
            }
        }, "TurboRxProvider");
        thread.setDaemon(true);
        thread.start();
    }

    private void answer(JSONObject announcement, InetAddress consumer) throws Exception {
        if (announcement.optInt("role", -1) != CONSUMER) {
            return;
        }
        JSONObject secData = new JSONObject(aes(Cipher.DECRYPT_MODE, announcement.getString("secData")));
        if (!pkg.equals(secData.optString("pkg"))) {
            return;
        }
        String sign = sha256(uuid + "|" + pkg + "|" + fingerprint + "|" + secData.optString("sign"));
        givenSigns.add(sign);
        JSONObject ownData = new JSONObject()
                .put("serverPort", httpPort())
                .put("programVersion", "1.0.0")
                .put("sourceVersion", "1.0.0")
                .put("pkg", pkg)
                .put("fingerprint", fingerprint)
                .put("uuid", uuid)
                .put("sign", sign);
        JSONObject reply = new JSONObject()
                .put("role", PROVIDER)
                .put("nickName", "provider")
                .put("versionName", "1.0.1")
                .put("versionCode", 101)
                .put("deviceModel", "standin")
                .put("deviceType", 7)
                .put("fingerprint", fingerprint)
                .put("protocol", 0)
                .put("port", httpPort())
                .put("download", true)
                .put("dataAction", 2)
                .put("secKey", announcement.optString("secKey"))
                .put("secData", aes(Cipher.ENCRYPT_MODE, ownData.toString()));
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(bytes, bytes.length, consumer, announcement.optInt("port")));
    }

    private void download(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String name = query.getOrDefault("file_name", "");
        File file = new File(folder, name);
        if (!givenSigns.contains(query.get("sign"))) {
            UpdateCdn.send(exchange, 403, "unknown sign");
        } else if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()
                || !md5(file).equals(query.get("md5"))) {
            UpdateCdn.send(exchange, 404, "no such file");
        } else {
            UpdateCdn.sendFile(exchange, file);
        }
    }

    private String aes(int mode, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(sessionKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(sessionKey.substring(0, 16).getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.DECRYPT_MODE) {
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        }
        return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String sha256(String s) throws Exception {
        return toHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    public static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                md.update(buffer, 0, n);
            }
            return toHex(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String hex(int digits) {
        byte[] bytes = new byte[digits / 2];
        new SecureRandom().nextBytes(bytes);
        return toHex(bytes);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Override
    public void close() {
        socket.close();
        groupSocket.close();
        http.stop(0);
    }
}
