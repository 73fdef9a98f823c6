package com.tencent.grobot.nb.pack;

import static com.tencent.up.NBTestSupport.await;
import static com.tencent.up.NBTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.tencent.grobot.GRobotApplication;
import com.tencent.up.NBTestSupport;
import com.tencent.up.nb.NBLoader;
import com.tencent.up.nb.common.FuncUtils;
import com.tencent.up.nb.update.IUpdateListener;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;
import com.tencent.up.standin.PackServer;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The assistant's package updater: the newer and older queries, the MD5 check, download by url. */
@RunWith(RobolectricTestRunner.class)
public class PackManagerTest {
    private NBTestSupport env;
    private PackManager packs;
    private SharedPreferences prefs;
    private byte[] pack;
    private final AtomicReference<Boolean> downloaded = new AtomicReference<>();
    private final IUpdateListener listener = new IUpdateListener() {
        @Override
        public void onRequestResult(boolean succ, boolean useNB) {
        }

        @Override
        public void onDownloadResult(boolean succ) {
            downloaded.set(succ);
        }
    };

    @Before
    public void setUp() throws Exception {
        env = new NBTestSupport();
        NBLoader.getInstance(env.game).setModuleName("GRobotSDK");
        GRobotApplication.getInstance().setRootContext(env.game);
        prefs = FuncUtils.getSharedPreferences(env.game);
        pack = zip("base.android.jsbundle", "core", "index.android.jsbundle", "assistant page v5");
        env.server.publish("/pack/a5.zip", pack);
        packs = new PackManager("g9", "o9", false);
        packs.setNeedDownloadResult(true);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private void assertSaved(String downloadUrl) {
        String urlMd5 = FuncUtils.getStringMD5(downloadUrl);
        assertEquals(urlMd5, prefs.getString("PREF_NB_NEW_URL_MD5", ""));
        assertEquals(PackServer.md5(pack), prefs.getString("PREF_NB_NEW_ZIP_MD5", ""));
        assertTrue(new File(DownloadFileManager.getNBCachePath(urlMd5), "index.android.jsbundle").exists());
    }

    @Test
    public void theNewerQueryLeadsToADownloadedAndUnzippedPackage() throws Exception {
        env.server.setPackage("/pack/a5.zip", null, "5", false);
        packs.requestNBPackage("the url is not used", listener);
        await("the download", () -> downloaded.get() != null);
        assertTrue(downloaded.get());
        assertTrue(env.server.requests.contains("GET /native/pack/nburl"));
        assertEquals("5", prefs.getString("PREF_NB_NEW_VERSION", ""));
        assertSaved(env.server.url("/pack/a5.zip") + "?md5=" + PackServer.md5(pack) + "&forced=0");
    }

    @Test
    public void theOlderQueryIsAskedWhenTheNewerOneFails() throws Exception {
        env.server.setPackage("/pack/a5.zip", null, "5", false);
        env.server.newerQuery = false;
        packs.requestNBPackage("", listener);
        await("the download", () -> downloaded.get() != null);
        assertTrue(env.server.requests.contains("GET /native/pack/url"));
        assertSaved(env.server.url("/pack/a5.zip"));
    }

    @Test
    public void aPackageWithABadMd5IsRefused() throws Exception {
        env.server.setPackage("/pack/a5.zip", "ffffffffffffffffffffffffffffffff", "5", false);
        packs.requestNBPackage("", listener);
        await("the download", () -> downloaded.get() != null);
        assertFalse(downloaded.get());
        assertEquals("", prefs.getString("PREF_NB_NEW_URL_MD5", ""));
    }

    @Test
    public void downloadByUrlFetchesThatUrl() throws Exception {
        String url = env.server.url("/pack/a5.zip");
        packs.downloadNBPackage(url, listener);
        await("the download", () -> downloaded.get() != null);
        assertTrue(downloaded.get());
        assertSaved(url);
    }
}
