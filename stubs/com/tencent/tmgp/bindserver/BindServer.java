/*
 * Stand-in for the game's account-binding server (a game's server: not rebuilt), which the Douyin
 * (tmgp.wdsdk) and Kuaishou (tmgp.wksdk) modules call, on 127.0.0.1 at a free port; the modules'
 * meta-data WDSDK.Server / WKSDK.Server point at it. It also stands in for the platform's side of
 * the server's work: issueCode is the code that the platform's sign-in hands out for one of its
 * accounts, addKsUser a Kuaishou user's profile and videos.
 *
 * A request is POST <server>/<fn>?pdrappid=&saasid=&sign= with a JSON body, signed with
 * sign(secret, body) (the native URL builders' scheme). A wrong signature gets HTTP 403, another
 * app or saas id {"code":1001,"message":..}. Otherwise the answer is
 * {"code":0,"message":"success","data":{"ret":..,"msg":..,"traceid":..,"data":{..}}}:
 * - Binding, CommonBinding {code, scene, openid, roleid}: binds the code's platform account to the
 *   game role (per scene; none for Binding), data {<platform>Openid}; ret 1003 for an unknown or
 *   used code.
 * - WzUnbinding, CommonWzUnbinding {scene, openid, roleid}: removes it, data {<platform>Openid};
 *   ret 1004 when there is none.
 * - QueryIsBind, CommonQueryIsBind {scene, openid, roleid}: data {isBind, <platform>Openid}.
 * - GetClientCode, GetAccessCode {scene, openid, roleid} (Douyin): data {message, data{client_code
 *   | access_code | error_code}}; an access code only for a bound role.
 * - QueryKsUserInfo, QueryKsVideoCount, QueryKsVideoInfo {photoId}, QueryKsVideoList {count,
 *   cursor} {openid, roleid} (Kuaishou): the bound Kuaishou user's profile, {count}, one video,
 *   {videos, cursor} (cursor "" at the end); ret 1004 unbound, 1005 no such video.
 * Every body without a userinfo object gets ret 1002. The bodies received are kept in requests,
 * each with its fn under "_fn".
 */
package com.tencent.tmgp.bindserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindServer {
    /** The key of the platform account in the answers: Douyin's and Kuaishou's. */
    public static final String DOUYIN = "dyOpenid";
    public static final String KUAISHOU = "ksOpenid";

    private final String platformKey;
    private final String pdrAppId;
    private final String saasId;
    private final String secret;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> bindings = new HashMap<>();
    private final Map<String, JSONObject> ksProfiles = new HashMap<>();
    private final Map<String, JSONArray> ksVideos = new HashMap<>();
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public BindServer(String platformKey, String pdrAppId, String saasId, String secret) {
        this.platformKey = platformKey;
        this.pdrAppId = pdrAppId;
        this.saasId = saasId;
        this.secret = secret;
    }

    /** HMAC-SHA256 of the body with the secret, in lower-case hex. */
    public static String sign(String secret, String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(secret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(String.valueOf(body).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public BindServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The platform signs this account in: the code it hands out for it, good for one binding. */
    public synchronized String issueCode(String platformOpenId) {
        String code = UUID.randomUUID().toString();
        codes.put(code, platformOpenId);
        return code;
    }

    public synchronized void addKsUser(String ksOpenId, JSONObject profile, JSONArray videos) {
        ksProfiles.put(ksOpenId, profile);
        ksVideos.put(ksOpenId, videos);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8.name());
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
            }
        }
        if (!sign(secret, body).equals(query.get("sign"))) {
            respond(exchange, 403, "bad signature");
            return;
        }
        String answer;
        try {
            if (!pdrAppId.equals(query.get("pdrappid")) || !saasId.equals(query.get("saasid"))) {
                answer = new JSONObject().put("code", 1001).put("message", "unknown app").toString();
            } else {
                JSONObject request = new JSONObject(body);
                String fn = exchange.getRequestURI().getPath().substring(1);
                requests.add(new JSONObject(body).put("_fn", fn));
                answer = answer(fn, request).toString();
            }
        } catch (JSONException e) {
            respond(exchange, 400, e.getMessage());
            return;
        }
        respond(exchange, 200, answer);
    }

    private static void respond(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject faas(int ret, String msg, JSONObject data) throws JSONException {
        JSONObject inner = new JSONObject().put("ret", ret).put("msg", msg)
                .put("traceid", UUID.randomUUID().toString()).put("data", data);
        return new JSONObject().put("code", 0).put("message", "success").put("data", inner);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return faas(0, "", data);
    }

    private synchronized JSONObject answer(String fn, JSONObject request) throws JSONException {
        if (request.optJSONObject("userinfo") == null) {
            return faas(1002, "no userinfo", null);
        }
        String role = request.optString("scene") + "/" + request.optString("openid") + "/" + request.optString("roleid");
        String bound = bindings.get(role);
        switch (fn) {
            case "Binding":
            case "CommonBinding": {
                String platformOpenId = codes.remove(request.optString("code"));
                if (platformOpenId == null) {
                    return faas(1003, "invalid code", null);
                }
                bindings.put(role, platformOpenId);
                return ok(new JSONObject().put(platformKey, platformOpenId));
            }
            case "WzUnbinding":
            case "CommonWzUnbinding":
                if (bound == null) {
                    return faas(1004, "not bound", null);
                }
                bindings.remove(role);
                return ok(new JSONObject().put(platformKey, bound));
            case "QueryIsBind":
            case "CommonQueryIsBind":
                return ok(new JSONObject().put("isBind", bound != null).put(platformKey, bound));
            case "GetClientCode":
                return ok(new JSONObject().put("message", "success")
                        .put("data", new JSONObject().put("client_code", UUID.randomUUID().toString())));
            case "GetAccessCode":
                if (bound == null) {
                    return ok(new JSONObject().put("message", "error")
                            .put("data", new JSONObject().put("error_code", 10004).put("description", "not bound")));
                }
                return ok(new JSONObject().put("message", "success")
                        .put("data", new JSONObject().put("access_code", UUID.randomUUID().toString())));
            default:
                return kuaishou(fn, request, bound);
        }
    }

    private JSONObject kuaishou(String fn, JSONObject request, String ksOpenId) throws JSONException {
        if (!fn.startsWith("QueryKs")) {
            return new JSONObject().put("code", 404).put("message", "no function " + fn);
        }
        if (ksOpenId == null || !ksProfiles.containsKey(ksOpenId)) {
            return faas(1004, "not bound", null);
        }
        JSONArray videos = ksVideos.get(ksOpenId);
        switch (fn) {
            case "QueryKsUserInfo":
                return ok(new JSONObject(ksProfiles.get(ksOpenId).toString()).put(KUAISHOU, ksOpenId));
            case "QueryKsVideoCount":
                return ok(new JSONObject().put("count", videos.length()));
            case "QueryKsVideoInfo":
                for (int i = 0; i < videos.length(); i++) {
                    if (videos.getJSONObject(i).optString("photoId").equals(request.optString("photoId"))) {
                        return ok(videos.getJSONObject(i));
                    }
                }
                return faas(1005, "no such video", null);
            case "QueryKsVideoList": {
                String cursor = request.optString("cursor");
                int from = cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
                int to = Math.min(videos.length(), from + Math.max(0, request.optInt("count")));
                JSONArray page = new JSONArray();
                for (int i = from; i < to; i++) {
                    page.put(videos.get(i));
                }
                return ok(new JSONObject().put("videos", page).put("cursor", to < videos.length() ? String.valueOf(to) : ""));
            }
            default:
                return new JSONObject().put("code", 404).put("message", "no function " + fn);
        }
    }
}
