/*
 * Stand-in for the servers of the Hippy page packages ("NB packages") of com.tencent.up and
 * com.tencent.grobot, and of the files they lead to, on 127.0.0.1 (port 0). Started by the tests.
 *
 * The package query of the updaters (GET /native/pack/url, the older form, and GET
 * /native/pack/nburl, the newer one, which answers with the appKey, gameId and system it was sent)
 * announces the package set with setPackage: its download url, MD5 (the file's own unless one is
 * given), version and whether the update is forced. Any other path serves the file published under
 * it (the query part is ignored), with byte ranges; cutNextAfter(n, down) makes the next file
 * response stop after n bytes, as a broken connection, and with down the files are unavailable (503)
 * from then on until setFilesAvailable; with newerQuery false the newer query is not found.
 * The older query's sdkType ("1", the package) may be set to another kind, which makes its url an
 * H5 page for the game to open. requests holds "METHOD path range" for each request.
 */
package com.tencent.up.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PackServer {
    public final List<String> requests = new ArrayList<>();
    public volatile boolean newerQuery = true;
    public volatile String sdkType = "1";
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private String packagePath;
    private String packageMd5;
    private String packageVersion;
    private boolean packageForced;
    private int cutAfter = -1;
    private boolean downAfterCut;
    private boolean filesDown;

    public PackServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public synchronized void publish(String path, byte[] data) {
        files.put(path, data);
    }

    /** The package that the queries announce; md5 null means the published file's own. */
    public synchronized void setPackage(String path, String md5, String version, boolean forced) {
        packagePath = path;
        packageMd5 = md5 != null ? md5 : md5(files.get(path));
        packageVersion = version;
        packageForced = forced;
    }

    public synchronized void cutNextAfter(int bytes, boolean down) {
        cutAfter = bytes;
        downAfterCut = down;
    }

    public synchronized void setFilesAvailable() {
        filesDown = false;
    }

    public static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
        }
        try {
            if (path.endsWith("/native/pack/nburl") && !newerQuery) {
                exchange.sendResponseHeaders(404, -1);
            } else if (path.endsWith("/native/pack/url") || path.endsWith("/native/pack/nburl")) {
                query(exchange, path.endsWith("nburl"), params(exchange.getRequestURI().getRawQuery()));
            } else {
                file(exchange, path, range);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private synchronized void query(HttpExchange exchange, boolean v2, Map<String, String> params) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        if (packagePath == null) {
            body.put("errCode", 1).put("msg", "no package");
        } else if (v2) {
            body.put("errCode", 0).put("data", new JSONObject()
                    .put("appKey", params.get("appKey"))
                    .put("gameId", params.get("gameId"))
                    .put("system", params.get("system"))
                    .put("realLink", url(packagePath) + "?md5=" + packageMd5 + "&forced=" + (packageForced ? 1 : 0))
                    .put("reqVersion", packageVersion));
        } else {
            body.put("data", new JSONObject().put("sdkType", sdkType).put("url", url(packagePath))
                    .put("pack_md5", packageMd5).put("version_no", packageVersion));
        }
        byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, data.length);
        exchange.getResponseBody().write(data);
    }

    private void file(HttpExchange exchange, String path, String range) throws IOException {
        byte[] data;
        int cut;
        synchronized (this) {
            data = files.get(path);
            cut = cutAfter;
            cutAfter = -1;
            if (filesDown) {
                exchange.sendResponseHeaders(503, -1);
                return;
            }
            filesDown = cut >= 0 && downAfterCut;
        }
        if (data == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        int start = 0;
        int end = data.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            start = Integer.parseInt(bounds[0].trim());
            if (!bounds[1].trim().isEmpty()) {
                end = Math.min(end, Integer.parseInt(bounds[1].trim()));
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        }
        int length = end - start + 1;
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(range != null ? 206 : 200, -1);
            return;
        }
        exchange.sendResponseHeaders(range != null ? 206 : 200, length);
        OutputStream out = exchange.getResponseBody();
        if (cut >= 0 && cut < length) {
            out.write(data, start, cut);
            out.flush();
            // a connection that breaks off: the client gets less than it was told
            throw new IOException("cut after " + cut + " bytes");
        }
        out.write(data, start, length);
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
