/*
 * Stand-in for the Galileo telemetry endpoint, on 127.0.0.1 at a free port: it takes the exports
 * of the Galileo SDK stand-in, POST /v1/traces {"spans":[...]} and POST /v1/logs {"logs":[...]},
 * answers 200 to a JSON object holding that list and 400 to anything else, and keeps every span
 * and log record received. The endpoint the game gives (InitGalileo's "endpoint") points here.
 */
package com.tencent.galileo.android.sdk.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalileoServer {
    /** Every span received. */
    public final List<JSONObject> spans = Collections.synchronizedList(new ArrayList<>());
    /** Every log record received. */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public GalileoServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/v1/traces", exchange -> take(exchange, "spans", spans));
        server.createContext("/v1/logs", exchange -> take(exchange, "logs", logs));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The endpoint, for InitGalileo. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void take(HttpExchange exchange, String key, List<JSONObject> into) throws IOException {
        int status = 400;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONArray list = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONArray(key);
                for (int i = 0; i < list.length(); i++) {
                    into.add(list.getJSONObject(i));
                }
                status = 200;
            }
        } catch (Exception ignored) {
            // not a list of records: 400
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
