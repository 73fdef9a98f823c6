package com.tencent.up;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.up.standin.PackServer;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * The NB runtime's and the assistant's test setting: the package server stand-in on loopback, the
 * game's activity, and the process-wide state of both modules fresh for each test.
 */
public final class NBTestSupport {
    public final PackServer server;
    public final Activity game;

    public NBTestSupport() throws Exception {
        resetState();
        server = new PackServer().start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        Bundle settings = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData;
        settings.putString("com.tencent.grobot.PACK_URL", server.url(""));
        settings.putString("com.tencent.grobot.PACK_URL_TEST", server.url("/test"));
    }

    private static void resetState() throws Exception {
        String[][] statics = {
                {"com.tencent.up.nb.NBLoader", "sInstance", "context", "mNBListener"},
                {"com.tencent.up.nb.NBApplication", "instance"},
                {"com.tencent.up.nbsdk.EnterManager", "mActivity", "mNBView", "viewCtxPtr", "iEnterManager"},
                {"com.tencent.up.nb.ParamManager", "sContext", "gameId", "openId", "NBUrl", "allParam", "appKey", "h5Url"},
                {"com.tencent.up.nb.update.UpdateManager", "mUpdateManager"},
                {"com.tencent.grobot.GRobotApplication", "instance"},
                {"com.tencent.grobot.XYEnterManager", "mActivity", "extPack", "mCallback"},
                {"com.tencent.grobot.core.GRobotManager", "instance"},
                {"com.tencent.grobot.nb.NativeManager", "keyBoardListener"},
                {"com.tencent.grobot.nb.db.NBDataTabel", "sHelper"},
                {"com.tencent.grobot.nb.modules.XYVoiceModule", "gvoicePollTimer", "hippyEngineContext"},
                {"com.tencent.grobot.common.HandlerUtils", "sMainHandler"},
                {"com.gcloudsdk.gcloud.voice.GCloudVoiceEngine", "instance"},
        };
        for (String[] entry : statics) {
            Class<?> cls = Class.forName(entry[0]);
            for (int i = 1; i < entry.length; i++) {
                set(cls, entry[i], null);
            }
        }
        set(Class.forName("com.tencent.up.nb.ParamManager"), "moduleName", "");
        set(Class.forName("com.tencent.up.nb.ParamManager"), "isDebug", false);
        set(Class.forName("com.tencent.up.nb.ParamManager"), "isLocalDebug", false);
        set(Class.forName("com.tencent.up.nbsdk.EnterManager"), "mPreloadUrl", "");
        set(Class.forName("com.tencent.up.nb.update.download.storage.DownloadFileManager"), "sPartitionId", "");
        set(Class.forName("com.tencent.grobot.nb.modules.XYVoiceModule"), "isRecording", false);
        ((List<?>) get(Class.forName("com.tencent.up.nbsdk.EnterManager"), "hippyPackages", null)).clear();
        Object downloads = get(Class.forName("com.tencent.up.nb.update.download.DownloadManager"), "sInstance", null);
        ((Map<?, ?>) get(downloads.getClass(), "mInfos", downloads)).clear();
        ((List<?>) get(downloads.getClass(), "mListeners", downloads)).clear();
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object get(Class<?> cls, String name, Object owner) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds; other threads go on. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A package zip of these files, given as name, content, name, content... */
    public static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A real PNG image of this size and color (0xRRGGBB). */
    public static byte[] png(int width, int height, int rgb) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** The messages logged under this tag. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Whether a message logged under this tag contains the text. */
    public static boolean logged(String tag, String text) {
        for (String message : logs(tag)) {
            if (message.contains(text)) {
                return true;
            }
        }
        return false;
    }

}
