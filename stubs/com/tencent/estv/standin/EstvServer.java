/*
 * Stand-in for the live-video box SDK's servers (com.tencent.estv): an HTTP server on 127.0.0.1.
 * The SDK's setting is the system property estv.server (Environment); after auth the SDK uses the
 * API host that auth answers (api_ap_list), this server again. Each /v1 request must be signed
 * (X-ESTV-Token: HMAC-SHA256 with the app's secret key over path, "?"query and body, hex), and
 * each /v1 request but auth must carry an auth token that auth issued (X-ESTV-AuthToken); else the
 * answer is HTTP 401. Answers are {result:0, data}:
 *   POST /v1/core/auth                     {config_key: each asked key that `config` holds,
 *                                           auth_token, api_ap_list: [base()]}
 *   POST /v1/messagebox/pull_entry_msgbox  {seq, is_remain:0, message_list: the messages after the
 *                                           seq asked}; requestLogUpload adds one
 *   POST /v1/core/get_product_tab_list     {product_tab_list: `products`}
 *   POST /v1/popup/get_popup_win_cfg       `popupWinCfg`
 *   POST /v1/popup/get_popup_h5_win_cfg    {popup_cfg_list: `slugPopups`}
 *   POST /v1/anchor/get_anchor_bus_list    `anchorBusList`
 *   GET  /files/<name>                     the bytes given to putFile (plugin and skin zips)
 *   POST /upload?upload_key=<key>&...      a multipart upload; its file is kept in `uploads`
 * Every request's path is kept in `requests`.
 */
package com.tencent.estv.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EstvServer {
    /** Values of the config keys that auth answers. */
    public final Map<String, String> config = new ConcurrentHashMap<>();
    public volatile JSONArray products = new JSONArray();
    public volatile JSONObject popupWinCfg = new JSONObject();
    public volatile JSONArray slugPopups = new JSONArray();
    public volatile JSONObject anchorBusList = new JSONObject();
    /** Uploaded files by upload_key. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    private final Set<String> authTokens = ConcurrentHashMap.newKeySet();
    private final String sdkAppId;
    private final String secretKey;
    private final HttpServer server;

    private EstvServer(String sdkAppId, String secretKey) throws IOException {
        this.sdkAppId = sdkAppId;
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the app sdkAppId, whose requests are signed with secretKey. */
    public static EstvServer start(String sdkAppId, String secretKey) throws IOException {
        return new EstvServer(sdkAppId, secretKey);
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves the bytes at the returned URL. */
    public String putFile(String name, byte[] data) {
        files.put(name, data);
        return base() + "/files/" + name;
    }

    /** Adds a message that asks the SDK for its logs, to be uploaded under the key. */
    public void requestLogUpload(String key) throws Exception {
        JSONObject content = new JSONObject().put("upload_url", URLEncoder.encode(base() + "/upload", "UTF-8"))
                .put("upload_key", key);
        messages.add(new JSONObject().put("message_type", 1).put("message_content", content.toString()));
    }

    public static String sha256(byte[] data) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(data));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.startsWith("/files/")) {
                byte[] file = files.get(path.substring("/files/".length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            } else if (path.equals("/upload")) {
                uploads.put(queryValue(exchange, "upload_key"), filePart(exchange, body));
                send(exchange, 200, "{\"result\":0}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v1/")) {
                String text = new String(body, StandardCharsets.UTF_8);
                String query = exchange.getRequestURI().getRawQuery();
                String sign = hmac(path + "?" + query + text);
                String authToken = exchange.getRequestHeaders().getFirst("X-ESTV-AuthToken");
                if (!sdkAppId.equals(queryValue(exchange, "sdk_appid")) || !sign.equals(exchange.getRequestHeaders().getFirst("X-ESTV-Token"))) {
                    send(exchange, 401, "bad token".getBytes(StandardCharsets.UTF_8));
                } else if (!path.equals("/v1/core/auth") && (authToken == null || !authTokens.contains(authToken))) {
                    send(exchange, 401, "not signed in".getBytes(StandardCharsets.UTF_8));
                } else {
                    Object data = answer(path, new JSONObject(text.isEmpty() ? "{}" : text), queryValue(exchange, "openid"));
                    String reply = data == null ? "{\"result\":404}" : new JSONObject().put("result", 0).put("data", data).toString();
                    send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, JSONObject body, String openId) throws Exception {
        switch (path) {
            case "/v1/core/auth": {
                JSONObject configKey = new JSONObject();
                JSONArray asked = body.optJSONArray("config_key");
                for (int i = 0; asked != null && i < asked.length(); i++) {
                    String value = config.get(asked.getString(i));
                    if (value != null) {
                        configKey.put(asked.getString(i), value);
                    }
                }
                String token = "auth-" + openId + "-" + (authTokens.size() + 1);
                authTokens.add(token);
                return new JSONObject().put("config_key", configKey).put("auth_token", token)
                        .put("api_ap_list", new JSONArray().put(base()));
            }
            case "/v1/messagebox/pull_entry_msgbox": {
                long seq = body.optLong("seq");
                JSONArray list = new JSONArray();
                for (int i = (int) seq; i < messages.size(); i++) {
                    list.put(messages.get(i));
                }
                return new JSONObject().put("seq", messages.size()).put("is_remain", 0).put("message_list", list);
            }
            case "/v1/core/get_product_tab_list":
                return new JSONObject().put("product_tab_list", products);
            case "/v1/popup/get_popup_win_cfg":
                return popupWinCfg;
            case "/v1/popup/get_popup_h5_win_cfg":
                return new JSONObject().put("popup_cfg_list", slugPopups);
            case "/v1/anchor/get_anchor_bus_list":
                return anchorBusList;
            default:
                return null;
        }
    }

    private String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String queryValue(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return null;
    }

    /** The content of the first part of a multipart body. */
    private static byte[] filePart(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), 0) + 4;
        int end = indexOf(body, boundary.getBytes(StandardCharsets.UTF_8), start);
        if (start < 4 || end < 0) {
            throw new IOException("not a multipart upload");
        }
        return Arrays.copyOfRange(body, start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
