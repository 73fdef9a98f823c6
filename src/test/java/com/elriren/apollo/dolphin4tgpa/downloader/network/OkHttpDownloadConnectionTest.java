package com.elriren.apollo.dolphin4tgpa.downloader.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/** The downloader's HTTP connection: POST data and the timeouts it is given. */
public class OkHttpDownloadConnectionTest {
    private HttpServer server;
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/post", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                body = exchange.getRequestMethod() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private IDownloadConnection connection(String path) {
        IDownloadConnection connection = new DefaultDownloadConnectionManager().newDownloadConnection();
        connection.setRequestUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
        return connection;
    }

    @Test
    public void postSendsItsDataAndTheReadTimeoutApplies() throws Exception {
        IDownloadConnection post = connection("/post");
        post.setRequestMethod(IDownloadConnection.METHOD_POST);
        post.setPostData("version=1.0.1");
        assertEquals(200, post.execute().getResponseCode());
        assertEquals("POST version=1.0.1", body);

        IDownloadConnection slow = connection("/slow");
        slow.setReadTimeout(300);
        long start = System.currentTimeMillis();
        try {
            slow.execute();
            fail("no timeout");
        } catch (SocketTimeoutException expected) {
            assertTrue(System.currentTimeMillis() - start < 2500);
        }
    }
}
