package com.tencent.tv.core;

import static com.tencent.tv.core.TvBridge.await;
import static com.tencent.tv.core.TvBridge.command;
import static com.tencent.tv.core.TvBridge.to;
import static com.tencent.tv.core.TvBridge.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.common.log.tga.TLog;
import com.tencent.cos.xml.standin.CosServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** xlog logging through TLog (module log: InitLog, PrintLog) and the log upload to COS (PutLog). */
@RunWith(RobolectricTestRunner.class)
public class TVLogTest {
    private static final String BUCKET = "tv-log-1250000000";
    private final String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE).format(new Date());
    private Activity game;
    private File logs;
    private CosServer cos;

    @Before
    public void setUp() throws Exception {
        game = TvBridge.start();
        logs = new File(game.getExternalFilesDir("tv"), "xlog");
        cos = new CosServer().start().allow("AKIDtv", "tv-secret-key", "tv-session-token");
        System.setProperty("cos.endpoint", cos.endpoint());
        assertEquals(0, command("log", "InitLog", new JSONObject().put("isDebug", 1)));
    }

    @After
    public void tearDown() {
        TVSDK.releaseSDK();
        TLog.close();
        System.clearProperty("cos.endpoint");
        cos.stop();
    }

    private JSONObject putLog(long expiredTime) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject secret = new JSONObject().put("token", "tv-session-token").put("secret_id", "AKIDtv")
                .put("secret_key", "tv-secret-key").put("region", "ap-guangzhou").put("bucket", BUCKET)
                .put("expired_time", expiredTime).put("current_time", now);
        return to("Log").put("secret", secret.toString()).put("startTime", today).put("endTime", today).put("openId", "OPEN1");
    }

    @Test
    public void printLogWritesTheDayFileAndTheConsole() throws Exception {
        assertEquals(0, command("log", "PrintLog", new JSONObject().put("level", 2).put("tag", "Battle").put("msg", "hero picked").put("needPrint", 1)));
        assertEquals("hero picked", ShadowLog.getLogsForTag("AndroidTV_Battle").get(0).msg);
        TLog.flush();
        String written = new String(Files.readAllBytes(new File(logs, "tv/tv_" + today + ".xlog").toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.matches("(?s).*\\[I]\\[[^]]+]\\[\\d+, \\d+\\*]\\[AndroidTV_Battle]\\[, , 0]\\[hero picked\n.*"));
    }

    @Test
    public void putLogZipsTheDaysLogsAndUploadsThemToCos() throws Exception {
        command("log", "PrintLog", new JSONObject().put("level", 3).put("tag", "Net").put("msg", "lag 300 ms"));
        assertEquals(0, command("log", "PutLog", putLog(System.currentTimeMillis() / 1000 + 3600)));
        await(() -> TvBridge.has("PutLogResult"));

        JSONObject result = unity("PutLogResult");
        assertEquals("Log.OnLog", result.getString("target"));
        JSONObject data = result.getJSONObject("data");
        assertEquals(today, data.getString("log_date"));
        assertEquals(1, cos.objects.size());
        String key = cos.objects.keySet().iterator().next();
        assertTrue(key, key.matches(BUCKET + "/user_log/" + today + "/OPEN1_\\d+_android\\.zip"));
        byte[] zip = cos.objects.get(key);
        assertEquals("\"" + CosServer.md5(zip) + "\"", data.getString("e_tag"));
        assertEquals(cos.endpoint() + "/" + key, data.getString("location"));
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry = in.getNextEntry();
            assertEquals("tv_" + today + ".xlog", entry.getName());
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("lag 300 ms"));
        }
        String[] left = new File(logs, "zip").list();
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void putLogWithExpiredCredentialsIsSignedOut() throws Exception {
        command("log", "PrintLog", new JSONObject().put("level", 3).put("tag", "Net").put("msg", "lag"));
        assertEquals(0, command("log", "PutLog", putLog(System.currentTimeMillis() / 1000 - 60)));
        await(() -> TvBridge.has("PutLogResult"));
        JSONObject data = unity("PutLogResult").getJSONObject("data");
        assertEquals("cos upload ticket is expired", data.getString("msg"));
        assertFalse(data.has("e_tag"));
        assertTrue(cos.objects.isEmpty());
    }
}
