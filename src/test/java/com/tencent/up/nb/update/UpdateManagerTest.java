package com.tencent.up.nb.update;

import static com.tencent.up.NBTestSupport.await;
import static com.tencent.up.NBTestSupport.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.tencent.up.NBTestSupport;
import com.tencent.up.nb.NBLoader;
import com.tencent.up.nb.common.FuncUtils;
import com.tencent.up.nb.update.download.DownloadManager;
import com.tencent.up.nb.update.download.data.DownloadInfo;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;
import com.tencent.up.nb.update.request.URLRequester;
import com.tencent.up.standin.PackServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The package query and download of UpdateManager, and the requests below it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private NBTestSupport env;
    private UpdateManager updates;
    private SharedPreferences prefs;
    private final IUpdateListener listener = new IUpdateListener() {
        @Override
        public void onRequestResult(boolean succ, boolean useNB) {
        }

        @Override
        public void onDownloadResult(boolean succ) {
        }
    };

    @Before
    public void setUp() throws Exception {
        env = new NBTestSupport();
        NBLoader.getInstance(env.game).setModuleName("demo");
        updates = UpdateManager.getInstance(env.game);
        prefs = FuncUtils.getSharedPreferences(env.game);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void anInterruptedDownloadResumesWhereItStopped() throws Exception {
        byte[] pack = zip("base.android.jsbundle", "core bundle of the page", "index.android.jsbundle", "the page itself, long enough to cut");
        env.server.publish("/pack/p2.zip", pack);
        env.server.setPackage("/pack/p2.zip", null, "2", false);
        String url = env.server.url("/pack/p2.zip");
        // the connection breaks off after 100 bytes and the server is then down: the task fails there
        env.server.cutNextAfter(100, true);

        updates.requestNBPackage(env.server.url("/native/pack/url"), listener);
        await("the download to break off", () -> DownloadManager.getInstance().queryDownloadInfo(url) != null
                && DownloadManager.getInstance().queryDownloadInfo(url).mStatus == DownloadInfo.STATUS_FAILED);
        assertEquals(100, DownloadManager.getInstance().queryDownloadInfo(url).mReceivedBytes);
        assertEquals(606, DownloadManager.getInstance().queryDownloadInfo(url).mDownloadFailedErrCode);

        env.server.setFilesAvailable();
        updates.requestNBPackage(env.server.url("/native/pack/url"), listener);
        // the keys are written one by one on the download's thread: the url's is written after the others
        await("the package to be saved", () -> !prefs.getString("PREF_NB_NEW_URL_MD5", "").isEmpty());
        assertTrue(env.server.requests.contains("GET /pack/p2.zip bytes=100-"));
        assertEquals(PackServer.md5(pack), prefs.getString("PREF_NB_NEW_ZIP_MD5", ""));
        assertEquals("2", prefs.getString("PREF_NB_NEW_VERSION", ""));
        String urlMd5 = FuncUtils.getStringMD5(url);
        assertArrayEquals(pack, Files.readAllBytes(new File(DownloadFileManager.getNBCachePath(urlMd5), urlMd5 + ".zip").toPath()));
        assertTrue(new File(DownloadFileManager.getNBCachePath(urlMd5), "index.android.jsbundle").exists());
    }

    @Test
    public void aResumedDownloadThatTheServerSendsWholeIsWrittenFromTheFirstByte() throws Exception {
        byte[] pack = zip("index.android.jsbundle", "the page itself, long enough to break off part way");
        // a server without ranges: each answer is 200 with the whole file; the first breaks off after 100 bytes
        List<String> ranges = new CopyOnWriteArrayList<>();
        HttpServer whole = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        whole.createContext("/p.zip", exchange -> {
            ranges.add(exchange.getRequestHeaders().getFirst("Range"));
            exchange.sendResponseHeaders(200, pack.length);
            exchange.getResponseBody().write(pack, 0, ranges.size() == 1 ? 100 : pack.length);
            exchange.getResponseBody().flush();
            if (ranges.size() == 1) {
                throw new IOException("broken off");
            }
            exchange.close();
        });
        whole.start();
        String url = "http://127.0.0.1:" + whole.getAddress().getPort() + "/p.zip";
        DownloadManager.getInstance().init(env.game);
        try {
            DownloadManager.getInstance().startDownload(url, 2, "resource/tm.android.unknown", "p.zip", new HashMap<>());
            DownloadInfo info = DownloadManager.getInstance().queryDownloadInfo(url);
            await("the download to end", () -> info.mStatus >= DownloadInfo.STATUS_SUCCEED);
            assertEquals("bytes=100-", ranges.get(1));
            assertEquals(DownloadInfo.STATUS_SUCCEED, info.mStatus);
            assertArrayEquals(pack, Files.readAllBytes(new File(DownloadFileManager.getSaveFilePath(info.mFileName)).toPath()));
        } finally {
            whole.stop(0);
        }
    }

    @Test
    public void aPackageAnswerAfterAWebAnswerIsReportedAsThePackage() throws Exception {
        final List<Boolean> useNB = new CopyOnWriteArrayList<>();
        IUpdateListener modes = new IUpdateListener() {
            @Override
            public void onRequestResult(boolean succ, boolean nb) {
                useNB.add(nb);
            }

            @Override
            public void onDownloadResult(boolean succ) {
            }
        };
        env.server.publish("/h5/index.html", "<html>h5 page</html>".getBytes(StandardCharsets.UTF_8));
        env.server.setPackage("/h5/index.html", null, "1", false);
        env.server.sdkType = "2";
        updates.requestNBPackage(env.server.url("/native/pack/url"), modes);
        await("the web answer", () -> useNB.size() == 1);

        env.server.publish("/pack/p4.zip", zip("index.android.jsbundle", "page"));
        env.server.setPackage("/pack/p4.zip", null, "4", false);
        env.server.sdkType = "1";
        updates.requestNBPackage(env.server.url("/native/pack/url"), modes);
        await("the package answer", () -> useNB.size() == 2);
        assertEquals(Arrays.asList(false, true), useNB);
    }

    @Test
    public void aPackageThatFailsItsMd5IsNotSaved() throws Exception {
        env.server.publish("/pack/p3.zip", zip("index.android.jsbundle", "page"));
        env.server.setPackage("/pack/p3.zip", "00000000000000000000000000000000", "3", false);
        String url = env.server.url("/pack/p3.zip");
        updates.requestNBPackage(env.server.url("/native/pack/url"), listener);
        await("the download", () -> DownloadManager.getInstance().queryDownloadInfo(url) != null
                && DownloadManager.getInstance().queryDownloadInfo(url).mStatus == DownloadInfo.STATUS_SUCCEED);
        Thread.sleep(300);
        assertEquals("", prefs.getString("PREF_NB_NEW_ZIP_MD5", ""));
        assertEquals("", prefs.getString("PREF_NB_NEW_URL_MD5", ""));
    }

    @Test
    public void urlRequesterHandsOnTheBodyOrTheFailure() throws Exception {
        final AtomicReference<String> answer = new AtomicReference<>();
        URLRequester.getUrl(env.server.url("/native/pack/url"), (code, result) -> answer.set(code + " " + result));
        await("the answer", () -> answer.get() != null);
        assertEquals("0 {\"errCode\":1,\"msg\":\"no package\"}", answer.get());

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        answer.set(null);
        URLRequester.getUrl("http://127.0.0.1:" + closedPort + "/x", (code, result) -> answer.set(code + " " + result));
        await("the failure", () -> answer.get() != null);
        assertEquals("-103 ", answer.get());
    }
}
