/*
 * Stand-in for the COS object storage service, on 127.0.0.1 at a free port (the COS SDK stand-in
 * reaches it through the system property "cos.endpoint"). PUT /<bucket>/<key> stores the body when
 * the request carries credentials registered here: the Authorization header's q-ak is a known
 * secret id, x-cos-security-token is its token, now lies within q-key-time, and q-signature is the
 * request's signature under the secret key (CosSigner); it answers 200 with the ETag, the body's
 * MD5 in quotes. Else 403 with COS's error XML and code InvalidAccessKeyId, InvalidToken,
 * ExpiredToken or SignatureDoesNotMatch. Other methods get 405.
 */
package com.tencent.cos.xml.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.cos.xml.CosSigner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CosServer {
    /** The objects stored, by "<bucket>/<key>". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** secret id → {secret key, token} */
    private final Map<String, String[]> credentials = new ConcurrentHashMap<>();
    private HttpServer server;

    public CosServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for the system property "cos.endpoint". */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Lets requests signed with these temporary credentials in. */
    public CosServer allow(String secretId, String secretKey, String token) {
        credentials.put(secretId, new String[]{secretKey, token});
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"PUT".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "MethodNotAllowed", "only PUT is served");
                return;
            }
            String path = exchange.getRequestURI().getPath();
            Map<String, String> auth = new HashMap<>();
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            for (String pair : (header == null ? "" : header).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    auth.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            String[] known = credentials.get(String.valueOf(auth.get("q-ak")));
            if (known == null) {
                answer(exchange, 403, "InvalidAccessKeyId", "the secret id is not known");
                return;
            }
            if (!known[1].equals(exchange.getRequestHeaders().getFirst("x-cos-security-token"))) {
                answer(exchange, 403, "InvalidToken", "the session token does not match");
                return;
            }
            String keyTime = String.valueOf(auth.get("q-key-time"));
            String[] window = keyTime.split(";");
            long now = System.currentTimeMillis() / 1000;
            if (window.length != 2 || !window[0].matches("\\d+") || !window[1].matches("\\d+")
                    || now < Long.parseLong(window[0]) || now >= Long.parseLong(window[1])) {
                answer(exchange, 403, "ExpiredToken", "the credentials do not hold now");
                return;
            }
            if (!CosSigner.signature(known[0], keyTime, "PUT", path).equals(auth.get("q-signature"))) {
                answer(exchange, 403, "SignatureDoesNotMatch", "the signature does not match");
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            objects.put(path.substring(1), body);
            exchange.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } finally {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, int status, String code, String message) throws IOException {
        byte[] xml = ("<?xml version='1.0' encoding='utf-8' ?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, xml.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(xml);
        }
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
