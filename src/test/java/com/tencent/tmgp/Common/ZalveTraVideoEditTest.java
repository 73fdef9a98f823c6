package com.tencent.tmgp.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaMetadataRetriever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

/** Video compression as the engine calls it, with its result sent to BootObj/WebViewSys. */
@RunWith(RobolectricTestRunner.class)
public class ZalveTraVideoEditTest {

    private static void awaitEngineMessage(String message) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ShadowLog.getLogsForTag("Unity").stream().noneMatch(item -> item.msg.equals(message))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + message);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void compressWritesTheVideoAndTellsTheEngine() throws Exception {
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src.mp4");
        Files.write(src.toPath(), new byte[100 * 1024]);
        ShadowMediaMetadataRetriever.addMetadata(src.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        File dst = new File(src.getParent(), "dst.mp4");
        ZalveTraVideoEdit.CompressVideo(src.getPath(), dst.getPath());
        awaitEngineMessage("UnitySendMessage BootObj/WebViewSys.OnVideoCompressFinished(" + src.getPath() + "_#_1)");
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dst.toPath()));
    }

    @Test
    public void missingSourceReportsFailure() throws InterruptedException {
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.mp4");
        File dst = new File(src.getParent(), "out.mp4");
        ZalveTraVideoEdit.CompressVideo(src.getPath(), dst.getPath());
        awaitEngineMessage("UnitySendMessage BootObj/WebViewSys.OnVideoCompressFinished(" + src.getPath() + "_#_0)");
        assertFalse(dst.exists());
    }
}
