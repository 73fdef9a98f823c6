/*
 * Stand-in for the slugsdk's servers, which cannot be had: the community's abtest, the offline
 * package CDN, the mini-program service, the image upload signature and bucket, the voice-to-text
 * service and the short-video feed. One HTTP server on 127.0.0.1 (a free port) answers their paths
 * in the shapes the SDK parses, from what it is sent and what it holds; the SDK reaches it through
 * the system property slugsdk.server (see SlugUtil.serverUrl). Every request is kept in `requests`
 * ("METHOD path?query" and body).
 */
package com.tencent.slugsdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SlugServer {
    /** What a client sent: "METHOD /path?query", then the body. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Files served as they are, by path (pages, images). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The offline projects: name to {version, enable, routes (key to path in the zip), files}. */
    public final Map<String, Project> projects = new LinkedHashMap<>();
    /** The mini programs by appid. */
    public final Map<String, Project> miniPrograms = new ConcurrentHashMap<>();
    /** Openids in the offline experiment's group (abtest item 10301). */
    public final List<String> offlineOpenIds = new ArrayList<>();
    /** Openids of adults, who may watch the feed at any time; others within adultWindow only. */
    public final List<String> adultOpenIds = new ArrayList<>();
    /** Openids of minors, each with the window it may watch in: {start, end}, seconds since the epoch. */
    public final Map<String, long[]> adultWindow = new ConcurrentHashMap<>();
    /** The feed's videos, each {id, vid, title, like_count}. */
    public final List<Map<String, Object>> videos = new ArrayList<>();
    /** Objects stored in the upload bucket, by key. */
    public final Map<String, byte[]> bucket = new ConcurrentHashMap<>();
    /** Uploads that the bucket refuses, by file suffix (an upload of a failed file). */
    public final List<String> refusedSuffixes = new ArrayList<>();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final HttpServer server;
    private int next;

    public static class Project {
        public String version = "1";
        public String enable = "1";
        public final Map<String, String> routes = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    public SlugServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the SDK's placeholder hosts stand for: http://127.0.0.1:port */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = read(exchange.getRequestBody());
        requests.add(method + " " + path + (query == null ? "" : "?" + query) + (body.length > 0 && body.length < 4096 ? "\n" + new String(body, StandardCharsets.UTF_8) : ""));
        Map<String, String> params = params(query);
        try {
            if (files.containsKey(path)) {
                String type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
                send(exchange, 200, type, files.get(path));
            } else if (path.equals("/redirect")) {
                exchange.getResponseHeaders().set("Location", params.get("to"));
                send(exchange, 302, "text/plain", new byte[0]);
            } else if (path.equals("/abtest/diversion")) {
                String item = offlineOpenIds.contains(params.get("openid")) ? "10301" : "10300";
                json(exchange, "{\"code\":0,\"data\":{\"experiment_item_id\":\"" + item + "\"}}");
            } else if (path.equals("/ingame/offline/pvp/offline.json")) {
                json(exchange, offlineConfig());
            } else if (path.startsWith("/packages/")) {
                String name = path.substring("/packages/".length(), path.lastIndexOf('-'));
                Project project = projects.containsKey(name) ? projects.get(name) : miniPrograms.get(name);
                send(exchange, 200, "application/zip", zip(project));
            } else if (path.equals("/mini_program/api/v1/info")) {
                Project program = miniPrograms.get(params.get("mp_appid"));
                json(exchange, program == null ? "{\"code\":404,\"msg\":\"no such mini program\"}"
                        : "{\"code\":0,\"data\":{\"version\":\"" + program.version + "\",\"zip_url\":\"" + address() + "/packages/" + params.get("mp_appid") + "-" + program.version + ".zip\"}}");
            } else if (path.equals("/mini_program/api/v1/code")) {
                json(exchange, "{\"code\":0,\"data\":{\"code\":\"" + params.get("mp_appid") + "-" + params.get("openid") + "-" + (++next) + "\"}}");
            } else if (path.equals("/mini_program/api/v1/user_info")) {
                json(exchange, "{\"code\":0,\"data\":{\"openid\":\"" + params.get("openid") + "\",\"appid\":\"" + params.get("mp_appid") + "\"}}");
            } else if (path.equals("/mini_program/api/v1/report")) {
                json(exchange, "{\"code\":0}");
            } else if (path.equals("/gingame/ugc/get_pic_signature_batch")) {
                String id = "tmp" + (++next);
                String key = "key" + next;
                secrets.put(id, key);
                json(exchange, "{\"code\":0,\"data\":[{\"sessionToken\":\"token" + next + "\",\"tmpSecretId\":\"" + id + "\",\"tmpSecretKey\":\"" + key
                        + "\",\"expiredTime\":\"" + (System.currentTimeMillis() / 1000 + 600) + "\",\"url\":\"cos/" + params.get("moduleid") + "/" + next + "." + params.get("suffix_batch") + "\"}]}");
            } else if (path.startsWith("/cos/") && method.equals("PUT")) {
                String key = path.substring(1);
                boolean refused = refusedSuffixes.contains(key.substring(key.lastIndexOf('.') + 1));
                if (refused || !signed(exchange, path, body.length)) {
                    send(exchange, 403, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
                } else {
                    bucket.put(key, body);
                    send(exchange, 200, "text/plain", new byte[0]);
                }
            } else if (path.equals("/gingame/safecenter/check_image")) {
                json(exchange, "{\"code\":0,\"data\":{\"checked\":" + params.get("imglist").split(",").length + "}}");
            } else if (path.equals("/ingamego/trpc/trpcqacenter/translate_gvoice")) {
                json(exchange, voiceToText(new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/ingamego/trpc/hope/query_certification")) {
                boolean adult = adultOpenIds.contains(params.get("openid"));
                long now = System.currentTimeMillis() / 1000;
                long[] window = adultWindow.getOrDefault(params.get("openid"), new long[]{now, now});
                json(exchange, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"allow\":\"" + (adult || adultWindow.containsKey(params.get("openid")) ? 1 : 0)
                        + "\",\"adult_type\":\"" + (adult ? 2 : 1) + "\",\"now_time\":\"" + now + "\",\"allow_start_time\":\"" + window[0] + "\",\"allow_end_time\":\"" + window[1]
                        + "\",\"horizontal_screen_pic\":\"\",\"portrait_screen_pic\":\"\"}}");
            } else if (path.equals("/moss/svideo/get_square_videos")) {
                json(exchange, videoPage(Integer.parseInt(params.getOrDefault("from", "0")), Integer.parseInt(params.getOrDefault("size", "10"))));
            } else if (path.startsWith("/moss/svideo/")) {
                json(exchange, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + params.get("id") + "\",\"stag\":\"s" + params.get("id") + "\"}}");
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String offlineConfig() {
        StringBuilder json = new StringBuilder("{\"androidEnable\":\"1\",\"maxAge\":600,\"projects\":{");
        String separator = "";
        for (Map.Entry<String, Project> entry : projects.entrySet()) {
            Project project = entry.getValue();
            json.append(separator).append('"').append(entry.getKey()).append("\":{\"enable\":\"").append(project.enable)
                    .append("\",\"version\":\"").append(project.version).append("\",\"packageUrl\":\"").append(address())
                    .append("/packages/").append(entry.getKey()).append('-').append(project.version).append(".zip\",\"routes\":{");
            String comma = "";
            for (Map.Entry<String, String> route : project.routes.entrySet()) {
                json.append(comma).append('"').append(route.getKey()).append("\":\"").append(entry.getKey()).append('/').append(route.getValue()).append('"');
                comma = ",";
            }
            json.append("}}");
            separator = ",";
        }
        return json.append("}}").toString();
    }

    private String videoPage(int from, int size) {
        StringBuilder json = new StringBuilder("{\"code\":0,\"msg\":\"ok\",\"data\":{\"next_page\":\"" + (from + size < videos.size() ? 1 : 0) + "\",\"videos\":[");
        for (int i = from; i < Math.min(videos.size(), from + size); i++) {
            Map<String, Object> video = videos.get(i);
            json.append(i > from ? "," : "").append("{\"id\":\"").append(video.get("id")).append("\",\"vid\":\"").append(video.get("vid"))
                    .append("\",\"title\":\"").append(video.get("title")).append("\",\"src_url\":\"\",\"first_frame_url\":\"\",\"thumbnail_url\":\"\",")
                    .append("\"width\":1280,\"height\":720,\"desc\":\"\",\"comment_count\":0,\"like_count\":").append(video.get("like_count"))
                    .append(",\"liked\":false,\"share_count\":0,\"head_len\":0,\"author\":{\"avatar_url\":\"\",\"name\":\"author\"}}");
        }
        return json.append("]}}").toString();
    }

    /** The voice service hears the WAV it is sent: the text tells the sound's length. */
    private static String voiceToText(String body) {
        String data = body.replaceAll("(?s).*\"fileData\":\"([^\"]*)\".*", "$1").replace("\\n", "").replace("\\/", "/");
        byte[] wav = Base64.getMimeDecoder().decode(data);
        if (wav.length < 44 || !new String(wav, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
            return "{\"code\":1,\"msg\":\"not a wav file\"}";
        }
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        long millis = header.getInt(40) * 1000L / header.getInt(28);
        return "{\"code\":0,\"data\":{\"data\":{\"targetText\":\"" + millis + " ms of speech\"}}}";
    }

    /** Checks a PUT's COS-style signature with the secret that the signature request gave out. */
    private boolean signed(HttpExchange exchange, String path, int length) throws Exception {
        Map<String, String> auth = new TreeMap<>();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null) {
            return false;
        }
        for (String pair : authorization.split("&")) {
            int eq = pair.indexOf('=');
            auth.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String secret = secrets.get(auth.get("q-ak"));
        if (secret == null) {
            return false;
        }
        String keyTime = auth.get("q-key-time");
        String headers = "content-length=" + length + "&content-type=" + exchange.getRequestHeaders().getFirst("Content-Type").replace("/", "%2F")
                + "&host=upload-bucket.example";
        String request = "put\n" + path + "\n\n" + headers + "\n";
        String toSign = "sha1\n" + keyTime + "\n" + hex(MessageDigest.getInstance("SHA-1").digest(request.getBytes(StandardCharsets.UTF_8))) + "\n";
        return hmac(hmac(secret, keyTime), toSign).equals(auth.get("q-signature"));
    }

    private static String hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] zip(Project project) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> file : project.files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
