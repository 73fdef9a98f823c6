/*
 * Stand-in for the game's live-TV web servers that the tmes overlay (com.tencent.tmes.mix) and the
 * TGA plugin SDK (com.tencent.tga.livesdk) call: an HTTPS server on 127.0.0.1 (a certificate for
 * 127.0.0.1 made at start with the JDK's keytool; clientContext() trusts it). It answers
 *   POST /app/zalvetra/getZalvetraCfg          {result:0, config_key:{each asked key that `config` holds}}
 *   POST /app/zalvetra/getZalvetraChannelList  {result:0, channel_list:`channels`}
 *   POST /app/zalvetra/getZalvetraPopupAutomatedWindow
 *                                              {result:0, sourceid, hero_id_list} of the asked window
 *   POST /app/tgatv_api/dataReport             {result:0}, keeping each {key,value} in `reports`
 *   GET  /live/...                             a small HTML page (the live page)
 * and keeps every request (path, query, body) in `requests`. configStatus other than 200 makes the
 * config answer that HTTP status (a server error). The SDKs' host settings point at
 * host(): Constants.HTTP_DOMAIN (tmes) and the system property tga.test_ip (tga).
 */
package com.tencent.tga.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ZalvetraServer {
    private static final char[] PASSWORD = "standin".toCharArray();

    /** Values of the config keys. */
    public final Map<String, Object> config = new ConcurrentHashMap<>();
    public volatile JSONArray channels = new JSONArray();
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    public volatile int configStatus = 200;
    private final HttpsServer server;
    private final SSLContext clientContext;

    /** A request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private ZalvetraServer() throws Exception {
        File keyFile = File.createTempFile("zalvetra-standin", ".p12");
        keyFile.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyFile.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, PASSWORD);
        }
        keyFile.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry("standin", keys.getCertificate("standin"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::handle);
        server.start();
    }

    public static ZalvetraServer start() throws Exception {
        return new ZalvetraServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** Host and port, as the SDKs' settings take them. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String url(String path) {
        return "https://" + host() + path;
    }

    /** An SSL context that trusts this server's certificate. */
    public SSLContext clientContext() {
        return clientContext;
    }

    /** The last request to the path, or null. */
    public Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    public int count(String path) {
        int n = 0;
        for (Request request : requests) {
            n += request.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(new Request(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), body));
            String type = "application/json;charset=utf-8";
            String answer;
            if (path.equals("/app/zalvetra/getZalvetraCfg") && configStatus != 200) {
                send(exchange, configStatus, "text/plain", "server error");
                return;
            } else if (path.equals("/app/zalvetra/getZalvetraCfg")) {
                JSONArray keys = new JSONObject(body).optJSONArray("config_key");
                JSONObject values = new JSONObject();
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    Object value = config.get(keys.getString(i));
                    if (value != null) {
                        values.put(keys.getString(i), value);
                    }
                }
                answer = new JSONObject().put("result", 0).put("config_key", values).toString();
            } else if (path.equals("/app/zalvetra/getZalvetraChannelList")) {
                answer = new JSONObject().put("result", 0).put("channel_list", channels).toString();
            } else if (path.equals("/app/zalvetra/getZalvetraPopupAutomatedWindow")) {
                JSONObject ask = new JSONObject(body);
                answer = new JSONObject().put("result", 0).put("sourceid", ask.optString("config_sourceid"))
                        .put("hero_id_list", ask.optJSONArray("hero_id_list")).toString();
            } else if (path.equals("/app/tgatv_api/dataReport")) {
                JSONArray items = new JSONArray(body);
                for (int i = 0; i < items.length(); i++) {
                    reports.add(items.getJSONObject(i));
                }
                answer = new JSONObject().put("result", 0).toString();
            } else if (path.startsWith("/live/")) {
                type = "text/html;charset=utf-8";
                answer = "<html><head><title>live</title></head><body>live</body></html>";
            } else {
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            send(exchange, 200, type, answer);
        } catch (Exception e) {
            try {
                send(exchange, 400, "text/plain", String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String answer) throws Exception {
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.put(key, value);
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
