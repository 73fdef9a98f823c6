/*
 * Stand-in for the game's privilege servers (a game's server: not rebuilt), on 127.0.0.1 at a free
 * port. It serves what the privilege SDK calls, in the shapes the SDK parses:
 * - POST /SdkApi/enter?sign=&timestamp=[&type=]: the body must match the sign
 *   md5(splice + key + timestamp + body + splice + key). With type 2 the box lookup (the boxes
 *   added, {ret,err_msg,list[{local_ip,port}]}); type 5 a token for a signature and key that one of
 *   those boxes issued; type 6 the renewal of such a token. Without type, by api_name:
 *   RenewMrwdTokenReq renews a token for a partner Wi-Fi (by BSSID), GetEnterCfgReq answers the
 *   entry config set for a game id, EventReportReq and ReportTlogInfoReq are recorded.
 * - POST /LogCollection: an AES-encrypted (upload key), Base64, gzip log batch; its entries are
 *   recorded, and the answer is encrypted the same way.
 * Every api body received is kept in requests, every log entry in logs.
 */
package com.tencent.igame.priority.standin;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.igame.priority.sdk.common.g.crypto.AesCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivilegeServer {
    private final String signSplice;
    private final String signKey;
    private final String uploadKey;
    private final List<VenueBox> boxes = Collections.synchronizedList(new ArrayList<>());
    private final Map<VenueBox, Integer> advertisedPorts = Collections.synchronizedMap(new HashMap<>());
    private final Set<String> partnerBssids = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final Map<Integer, JSONObject> entries = Collections.synchronizedMap(new HashMap<>());
    /** Every api body received, with the url path under "_path" and the url type under "_type". */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());
    /** Every uploaded log entry {lev,time,msg}. */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public PrivilegeServer(String signSplice, String signKey, String uploadKey) {
        this.signSplice = signSplice;
        this.signKey = signKey;
        this.uploadKey = uploadKey;
    }

    public PrivilegeServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The url of path on this server, e.g. url("/SdkApi/enter?"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A box the lookup returns, at 127.0.0.1 with the port it is known under. */
    public void addBox(VenueBox box, int advertisedPort) {
        boxes.add(box);
        advertisedPorts.put(box, advertisedPort);
    }

    public void addPartnerWifi(String bssid) {
        partnerBssids.add(bssid);
    }

    public void removePartnerWifi(String bssid) {
        partnerBssids.remove(bssid);
    }

    /** The entry config of game gid; the red dot shows to a check older than redDotSince (s). */
    public void setEntry(int gid, boolean show, long redDotSince, String extra) throws JSONException {
        entries.put(gid, new JSONObject().put("show", show ? 10 : 0).put("since", redDotSince).put("extra", extra));
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            byte[] answer;
            if (path.endsWith("/LogCollection")) {
                answer = AesCipher.encrypt(collectLogs(body).toString(), uploadKey);
            } else {
                answer = api(path, query(exchange.getRequestURI().getRawQuery()), new String(body, StandardCharsets.UTF_8))
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONObject collectLogs(byte[] body) throws IOException, JSONException {
        byte[] gzip = Base64.decode(AesCipher.decrypt(body, uploadKey), Base64.DEFAULT);
        JSONObject batch = new JSONObject(new String(readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(gzip))), StandardCharsets.UTF_8));
        requests.add(new JSONObject(batch.toString()).put("_path", "/LogCollection"));
        JSONArray array = batch.getJSONArray("array");
        for (int i = 0; i < array.length(); i++) {
            logs.add(array.getJSONObject(i));
        }
        return new JSONObject().put("r", 0).put("msg", "");
    }

    private JSONObject api(String path, Map<String, String> query, String body) throws JSONException {
        JSONObject request = new JSONObject(body);
        int type = query.containsKey("type") ? Integer.parseInt(query.get("type")) : 0;
        requests.add(new JSONObject(body).put("_path", path).put("_type", type));
        String apiName = request.optString("api_name");
        String timestamp = query.get("timestamp");
        boolean signed = timestamp != null
                && md5(signSplice + signKey + timestamp + body + signSplice + signKey).equals(query.get("sign"));
        if (type == 2) {
            if (!signed) {
                return new JSONObject().put("ret", 10011).put("err_msg", "");
            }
            JSONArray list = new JSONArray();
            synchronized (boxes) {
                for (VenueBox box : boxes) {
                    list.put(new JSONObject().put("local_ip", "127.0.0.1").put("port", advertisedPorts.get(box)));
                }
            }
            return new JSONObject().put("ret", 0).put("err_msg", "").put("list", list);
        }
        if ("ReportTlogInfoReq".equals(apiName)) {
            return new JSONObject().put("r", signed ? 0 : 10011).put("msg", "");
        }
        int result = 0;
        JSONObject resInfo = null;
        if (!signed) {
            result = 10011;
        } else if (type == 5) {
            result = boxIssued(request) ? 0 : 10022;
        } else if (type == 6) {
            result = tokens.contains(request.optString("box_token")) ? 0 : 10014;
        } else if ("RenewMrwdTokenReq".equals(apiName)) {
            JSONObject lbs = new JSONObject(request.getString("req_info")).getJSONObject("lbsinfo");
            result = partnerBssids.contains(lbs.optString("bssid")) ? 0 : 10101;
        } else if ("GetEnterCfgReq".equals(apiName)) {
            JSONObject reqInfo = request.getJSONObject("req_info");
            JSONObject entry = entries.get(reqInfo.getInt("gid"));
            resInfo = new JSONObject().put("show", entry == null ? 0 : entry.getInt("show"))
                    .put("reddot", entry != null && reqInfo.optLong("ckdottm") < entry.getLong("since") ? 10 : 0)
                    .put("extra", entry == null ? "" : entry.getString("extra"));
        }
        if (result == 0 && (type == 5 || type == 6 || "RenewMrwdTokenReq".equals(apiName))) {
            String token = md5(request.optString("deviceid") + body + System.nanoTime());
            tokens.add(token);
            resInfo = new JSONObject().put("token", token).put("expire", 7200).put("wash_url", url("/auth?token=" + token));
        }
        JSONObject answer = new JSONObject().put("result", result).put("errmsg", "");
        return resInfo == null ? answer : answer.put("res_info", resInfo);
    }

    private boolean boxIssued(JSONObject request) {
        synchronized (boxes) {
            for (VenueBox box : boxes) {
                if (box.issuedSignature(request.optString("signature")) && box.issuedKey(request.optString("key"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
