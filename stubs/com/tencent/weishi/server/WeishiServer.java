/*
 * Stand-in for the Weishi game-SDK server and its CDN (neither can be had): an HTTP server on
 * 127.0.0.1 that answers the SDK's four JSON requests from what it holds and what it is sent, and
 * serves files (effect packages, music, the ending PAG, skin images) from a directory.
 *   POST /template/list  {storyId}            the effects added for that story, ending and H5 links
 *   POST /user/openid    {authType, account, qqOpenid, wxOpenid, ...}  ids derived from the login
 *   POST /hero/material  {skinIds}            a skin_<id>.jpg link for each id whose file it holds
 *   POST /video/sync     {personId, videoId, ...}  records the video for that person
 *   GET  /files/<name>                        the file, or 404
 */
package com.tencent.weishi.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class WeishiServer {
    private final HttpServer server;
    private final File filesDir;
    private final Map<String, List<Map<String, Object>>> effects = new ConcurrentHashMap<>();
    private final List<JsonObject> syncedVideos = Collections.synchronizedList(new ArrayList<>());
    private volatile String endingFile = "";
    private volatile String downloadTipsUrl = "";
    private volatile String upgradeTipsUrl = "";
    private volatile int offlineShareMask = 1;

    public WeishiServer(File filesDir) throws IOException {
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/template/list", exchange -> reply(exchange, templateList(body(exchange))));
        server.createContext("/user/openid", exchange -> reply(exchange, openid(body(exchange))));
        server.createContext("/hero/material", exchange -> reply(exchange, heroMaterial(body(exchange))));
        server.createContext("/video/sync", exchange -> reply(exchange, syncVideo(body(exchange))));
        server.createContext("/files/", this::serveFile);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The server's root, e.g. "http://127.0.0.1:40123/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String fileUrl(String name) {
        return url() + "files/" + name;
    }

    /** Lists an effect for a story: its package and (if any) music are files of the directory. */
    public void addEffect(String storyId, String id, String name, String packageFile, String bgmFile) {
        Map<String, Object> effect = new LinkedHashMap<>();
        effect.put("id", id);
        effect.put("name", name);
        effect.put("thumb_url", "");
        effect.put("big_thumb_url", "");
        effect.put("package_url", fileUrl(packageFile));
        effect.put("bgm_url", bgmFile == null ? "" : fileUrl(bgmFile));
        effect.put("is_vip", 0);
        effects.computeIfAbsent(storyId, k -> Collections.synchronizedList(new ArrayList<>())).add(effect);
    }

    public void setEndingFile(String name) {
        endingFile = name;
    }

    public void setH5Urls(String downloadTips, String upgradeTips) {
        downloadTipsUrl = downloadTips;
        upgradeTipsUrl = upgradeTips;
    }

    public void setOfflineShareMask(int mask) {
        offlineShareMask = mask;
    }

    /** The bodies of the video-sync requests taken so far. */
    public List<JsonObject> syncedVideos() {
        return new ArrayList<>(syncedVideos);
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> templateList(JsonObject request) {
        List<Map<String, Object>> list = effects.get(text(request, "storyId"));
        Map<String, Object> urls = new LinkedHashMap<>();
        urls.put("download_tips_url", downloadTipsUrl);
        urls.put("upgrade_tips_url", upgradeTipsUrl);
        urls.put("vip_effect_tips_url", "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("effects", list == null ? new ArrayList<>() : new ArrayList<>(list));
        data.put("ending_url", endingFile.isEmpty() ? "" : fileUrl(endingFile));
        data.put("watermark_url", "");
        data.put("h5_urls", urls);
        data.put("demo_video_list", new ArrayList<>());
        return ok(data);
    }

    private Map<String, Object> openid(JsonObject request) {
        String authType = text(request, "authType");
        String account = text(request, "account");
        String openid = "3".equals(authType) ? text(request, "wxOpenid") : text(request, "qqOpenid");
        if (account.isEmpty() || openid.isEmpty()) {
            return error("no login");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("personid", md5(authType + ":" + account).substring(0, 16));
        data.put("weishiOpenid", md5(openid + ":" + text(request, "wzAppid")));
        data.put("offlineShareMask", offlineShareMask);
        return ok(data);
    }

    private Map<String, Object> heroMaterial(JsonObject request) {
        Map<String, Object> materials = new LinkedHashMap<>();
        if (request.has("skinIds")) {
            request.getAsJsonArray("skinIds").forEach(id -> {
                String name = "skin_" + id.getAsString() + ".jpg";
                if (new File(filesDir, name).isFile()) {
                    materials.put(id.getAsString(), Collections.singletonMap("materialUrl", fileUrl(name)));
                }
            });
        }
        return ok(Collections.singletonMap("materials", materials));
    }

    private Map<String, Object> syncVideo(JsonObject request) {
        if (text(request, "personId").isEmpty() || text(request, "videoId").isEmpty()) {
            return error("no person or video");
        }
        syncedVideos.add(request);
        return ok(Collections.singletonMap("data", text(request, "videoId")));
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(filesDir, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(filesDir.getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static JsonObject body(HttpExchange exchange) {
        try {
            return JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("ret", 0);
        response.put("msg", "ok");
        response.put("data", data);
        return response;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("ret", -1);
        response.put("msg", message);
        return response;
    }

    private static void reply(HttpExchange exchange, Map<String, Object> response) throws IOException {
        byte[] bytes = new Gson().toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
