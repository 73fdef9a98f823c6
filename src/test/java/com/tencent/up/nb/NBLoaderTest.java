package com.tencent.up.nb;

import static com.tencent.up.NBTestSupport.await;
import static com.tencent.up.NBTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.tencent.up.NBTestSupport;
import com.tencent.up.nb.common.FuncUtils;
import com.tencent.up.nb.update.download.storage.DownloadFileManager;
import com.tencent.up.standin.PackServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The package cache: the newer, current and old package zips and their MD5 checks. */
@RunWith(RobolectricTestRunner.class)
public class NBLoaderTest {
    private NBTestSupport env;
    private NBLoader loader;
    private SharedPreferences prefs;
    private final AtomicReference<Boolean> loaded = new AtomicReference<>();
    private final ILoadListener listener = new ILoadListener() {
        @Override
        public void onDownloadResult(boolean succ) {
        }

        @Override
        public void onLoadResult(boolean succ, boolean needDown) {
            loaded.set(succ);
        }
    };

    @Before
    public void setUp() throws Exception {
        env = new NBTestSupport();
        loader = NBLoader.getInstance(env.game);
        loader.setModuleName("demo");
        prefs = FuncUtils.getSharedPreferences(env.game);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** Caches a package zip under this url md5 and records it as the new or old package. */
    private byte[] cache(String kind, String urlMd5, String page) throws Exception {
        byte[] data = zip("base.android.jsbundle", "core", "index.android.jsbundle", page);
        File file = new File(DownloadFileManager.getNBCachePath(urlMd5), urlMd5 + ".zip");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        prefs.edit().putString("PREF_NB_" + kind + "_URL_MD5", urlMd5).putString("PREF_NB_" + kind + "_FILENAME", urlMd5 + ".zip")
                .putString("PREF_NB_" + kind + "_ZIP_MD5", PackServer.md5(data)).putString("PREF_NB_NEW_UNZIP_MD5", "not the files in use").commit();
        return data;
    }

    private String pageInUse() throws Exception {
        return new String(Files.readAllBytes(new File(DownloadFileManager.getNBRealUseFilesDir(), "index.android.jsbundle").toPath()), StandardCharsets.UTF_8);
    }

    private void load() throws Exception {
        loaded.set(null);
        loader.loadByRequestUrl(env.server.url("/native/pack/url"), listener);
        await("the load result", () -> loaded.get() != null);
    }

    @Test
    public void theNewerPackageIsUsedThenTheCurrentOneThenTheOldOneWhenTheNewerIsDamaged() throws Exception {
        cache("OLD", "OLDPACK", "old page");
        byte[] newer = cache("NEW", "NEWPACK", "new page");
        load();
        assertTrue(loaded.get());
        assertEquals("new page", pageInUse());

        // the files in use match the newer package: taken as they are
        load();
        assertEquals("new page", pageInUse());

        // the newer zip no longer matches its MD5: its keys are dropped and the old package is used
        newer[newer.length - 30] ^= 1;
        Files.write(new File(DownloadFileManager.getNBCachePath("NEWPACK"), "NEWPACK.zip").toPath(), newer);
        FuncUtils.clearFiles(DownloadFileManager.getNBRealUseFilesDir());
        load();
        assertTrue(loaded.get());
        assertEquals("old page", pageInUse());
        assertEquals("", prefs.getString("PREF_NB_NEW_URL_MD5", ""));
    }

    @Test
    public void aDamagedOldPackageDropsOnlyTheOldPackageKeys() throws Exception {
        prefs.edit().putString("PREF_NB_NEW_URL_MD5", "NEWPACK").putString("PREF_NB_NEW_FILENAME", "NEWPACK.zip").commit();
        cache("OLD", "OLDPACK", "old page");
        prefs.edit().putString("PREF_NB_OLD_ZIP_MD5", "0123456789abcdef0123456789abcdef").commit();
        loader.loadByRequestUrl(env.server.url("/native/pack/url"), listener);
        await("the package query", () -> env.server.requests.contains("GET /native/pack/url"));
        assertEquals("", prefs.getString("PREF_NB_OLD_URL_MD5", "?"));
        assertEquals("", prefs.getString("PREF_NB_OLD_FILENAME", "?"));
        assertEquals("NEWPACK", prefs.getString("PREF_NB_NEW_URL_MD5", ""));
        assertEquals("NEWPACK.zip", prefs.getString("PREF_NB_NEW_FILENAME", ""));
    }
}
