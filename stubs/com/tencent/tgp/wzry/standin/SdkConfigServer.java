/*
 * Stand-in for the game plugin's remote config server (the path of SDKConfigMgr.CONFIG_URL), on
 * 127.0.0.1 at a free port. GET /lua/tgp_app/get_sdk_config?model=&game_ver=&gamehelper_ver=
 * &gamehelper_zalvetra_ver=&os_ver=&os_type=&ram= answers {enable, client, client_ver}: the plugin
 * is off for the models disabled here, the client is the companion app that the request reports
 * installed (com.tencent.gamehelper.zalvetra first), and client_ver is the minimum client version
 * set here. Every query received is kept in requests.
 */
package com.tencent.tgp.wzry.standin;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfigServer {
    public static final String PATH = "/lua/tgp_app/get_sdk_config";

    private final int minClientVersion;
    private final Set<String> disabledModels;
    /** Every query string received. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public SdkConfigServer(int minClientVersion, String... disabledModels) {
        this.minClientVersion = minClientVersion;
        this.disabledModels = new HashSet<>(Arrays.asList(disabledModels));
    }

    public SdkConfigServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The config url on this server, for SDKConfigMgr.CONFIG_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query);
        Uri uri = Uri.parse("http://config/?" + query);
        int status = 200;
        String body;
        try {
            String client = version(uri, "gamehelper_zalvetra_ver") <= 0 && version(uri, "gamehelper_ver") > 0
                    ? "com.tencent.gamehelper" : "com.tencent.gamehelper.zalvetra";
            body = new JSONObject()
                    .put("enable", !disabledModels.contains(uri.getQueryParameter("model")))
                    .put("client", client)
                    .put("client_ver", minClientVersion)
                    .toString();
        } catch (JSONException e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static int version(Uri uri, String name) {
        try {
            return Integer.parseInt(uri.getQueryParameter(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
