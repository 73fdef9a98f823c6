/*
 * Stand-in for a venue "value-added box" on the LAN, the device the privilege SDK's box path talks
 * to (a device: not rebuilt). It answers on 127.0.0.1 at one port number, over TCP and UDP:
 * - UDP discovery probes (4-byte header: length, sequence; JSON {ip,gid,rand}) with {result,msg,rand};
 * - TCP request lines {"name","type","data","sign"}, whose sign must be md5(data + signKey):
 *   type 1 (auth, {ip,mac,rand}) gives the merchant, a signature over the rand and the heartbeat
 *   interval; type 2 (key, {merchant_id,signature,deviceid}) gives a key for a signature this box
 *   issued, unless the box refuses keys (20005).
 * The privilege server stand-in asks it whether it issued a signature or a key.
 */
package com.tencent.igame.priority.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueBox {
    private final String signKey;
    private final String merchantId;
    private final int heartSeconds;
    private final Set<String> signatures = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> keys = Collections.synchronizedSet(new HashSet<>());
    /** Every TCP request received: {"type":..., "data":{...}}. */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean refuseKeys = false;
    private ServerSocket tcp;
    private DatagramSocket udp;

    public VenueBox(String signKey, String merchantId, int heartSeconds) {
        this.signKey = signKey;
        this.merchantId = merchantId;
        this.heartSeconds = heartSeconds;
    }

    public VenueBox start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(0, 50, loopback);
        udp = new DatagramSocket(new InetSocketAddress(loopback, tcp.getLocalPort()));
        daemon(this::serveTcp);
        daemon(this::serveUdp);
        return this;
    }

    public int getPort() {
        return tcp.getLocalPort();
    }

    public void stop() throws IOException {
        tcp.close();
        udp.close();
    }

    public void setRefuseKeys(boolean refuse) {
        refuseKeys = refuse;
    }

    public boolean issuedSignature(String signature) {
        return signatures.contains(signature);
    }

    public boolean issuedKey(String key) {
        return keys.contains(key);
    }

    private static void daemon(Runnable body) {
        Thread thread = new Thread(body, "VenueBox");
        thread.setDaemon(true);
        thread.start();
    }

    private void serveTcp() {
        while (!tcp.isClosed()) {
            try (Socket socket = tcp.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                String answer = line == null ? "" : answer(new JSONObject(line)).toString();
                OutputStream out = socket.getOutputStream();
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | JSONException e) {
                // closed, or a client that went away
            }
        }
    }

    private JSONObject answer(JSONObject frame) throws JSONException {
        String data = frame.getString("data");
        JSONObject request = new JSONObject(data);
        requests.add(new JSONObject().put("type", frame.getInt("type")).put("data", request));
        JSONObject answer = new JSONObject();
        if (!PrivilegeServer.md5(data + signKey).equals(frame.optString("sign"))) {
            return answer.put("result", 20004).put("msg", "");
        }
        switch (frame.getInt("type")) {
            case 1: {
                String signature = PrivilegeServer.md5(merchantId + request.getString("rand") + signKey);
                signatures.add(signature);
                return answer.put("result", 0).put("msg", "").put("merchant_id", merchantId)
                        .put("netbar_account", "netbar-" + merchantId).put("signature", signature)
                        .put("rand", request.getString("rand")).put("sdk_heart_time", heartSeconds);
            }
            case 2: {
                if (refuseKeys) {
                    return answer.put("result", 20005).put("msg", "");
                }
                if (!signatures.contains(request.optString("signature"))) {
                    return answer.put("result", 20004).put("msg", "");
                }
                String key = PrivilegeServer.md5(request.optString("signature") + request.optString("deviceid") + System.nanoTime());
                keys.add(key);
                return answer.put("result", 0).put("msg", "").put("key", key);
            }
            default:
                return answer.put("result", 20001).put("msg", "");
        }
    }

    private void serveUdp() {
        byte[] buffer = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                int length = ((buffer[0] & 0xFF) << 8) | (buffer[1] & 0xFF);
                JSONObject probe = new JSONObject(new String(buffer, 4, length - 4, StandardCharsets.UTF_8));
                byte[] payload = new JSONObject().put("result", 0).put("msg", "").put("rand", probe.optString("rand"))
                        .toString().getBytes(StandardCharsets.UTF_8);
                byte[] reply = new byte[payload.length + 4];
                reply[0] = (byte) (reply.length >> 8);
                reply[1] = (byte) reply.length;
                reply[2] = buffer[2];
                reply[3] = buffer[3];
                System.arraycopy(payload, 0, reply, 4, payload.length);
                udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException | JSONException | RuntimeException e) {
                // closed, or a malformed probe
            }
        }
    }
}
