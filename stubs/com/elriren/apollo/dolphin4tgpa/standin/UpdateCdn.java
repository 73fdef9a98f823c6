/*
 * Stand-in for the servers that the Dolphin downloader (TkdDownload) reaches: the update CDN the
 * game's files come from, and the HTTPDNS service (the downloader's setting "tkd.httpdns.server"
 * points at httpDnsUrl()). Both run on 127.0.0.1. Files of a folder are served by their path, in
 * whole (200) or by one byte range (206 with Content-Range), and each request's path and Range
 * header is kept in requests; /d?dn=<host> answers the host's IPv4 addresses as this machine
 * resolves them, ';'-separated.
 */
package com.elriren.apollo.dolphin4tgpa.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateCdn implements Closeable {
    private final HttpServer server;
    private final File root;
    /** "GET /path" followed by " Range: bytes=a-b" when the request had one. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public UpdateCdn(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/d", this::resolve);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                    + (range == null ? "" : " Range: " + range));
            File file = new File(root, exchange.getRequestURI().getPath());
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
                send(exchange, 404, "no such file");
                return;
            }
            sendFile(exchange, file);
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public String httpDnsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/d?dn=";
    }

    private void resolve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String host = query != null && query.startsWith("dn=") ? query.substring(3) : "";
        StringBuilder ips = new StringBuilder();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    ips.append(ips.length() == 0 ? "" : ";").append(address.getHostAddress());
                }
            }
        } catch (IOException e) {
            // an unknown host gets an empty answer
        }
        send(exchange, 200, ips.toString());
    }

    /**
     * The file, or the range "bytes=a-b" / "bytes=a-" of it that the request asks for.
     */
    public static void sendFile(HttpExchange exchange, File file) throws IOException {
        long total = file.length();
        long from = 0;
        long to = total - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] bounds = range.substring(6).split("-", 2);
            from = Long.parseLong(bounds[0].trim());
            if (bounds.length > 1 && !bounds[1].trim().isEmpty()) {
                to = Math.min(to, Long.parseLong(bounds[1].trim()));
            }
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                send(exchange, 416, "");
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("ETag", "\"" + total + "-" + file.lastModified() + "\"");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        long length = to - from + 1;
        exchange.sendResponseHeaders(partial ? 206 : 200, length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[64 * 1024];
            while (length > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                length -= n;
            }
        } catch (IOException e) {
            // the client went away (a paused download)
        }
    }

    public static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
