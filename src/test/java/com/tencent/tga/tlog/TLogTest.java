package com.tencent.tga.tlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The TGA log facade: lines to the platform log and, with the file appender on, to tga_plugin.txt.
 */
@RunWith(RobolectricTestRunner.class)
public class TLogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesLinesAtOrAboveTheLevelToLogAndFile() throws Exception {
        File dir = folder.newFolder("log");
        TLog.enableDebug(true);
        TLog.enableFileAppender(true, dir.getPath());
        TLog.setLevel(Level.INFO);
        TLog.init();
        TLog.d("Box", "hidden %d", 1);
        TLog.i("Box", "shown %d of %s", 2, "x");
        TLog.e("Box", "failed", new IllegalStateException("boom"));
        TLog.w("plain");
        TLog.println(Level.FATAL, "Box", "bytes".getBytes(StandardCharsets.UTF_8));
        TLog.flush();
        TLog.unInit();
        TLog.setLevel(Level.VERBOSE);

        String file = new String(Files.readAllBytes(new File(dir, "tga_plugin.txt").toPath()), StandardCharsets.UTF_8);
        assertFalse(file, file.contains("hidden"));
        assertTrue(file, file.contains(" I/Box: shown 2 of x\n"));
        assertTrue(file, file.contains(" E/Box: failed\njava.lang.IllegalStateException: boom"));
        assertTrue(file, file.contains(" W/TGA: plain\n"));
        assertTrue(file, file.contains(" F/Box: bytes\n"));
        assertEquals("shown 2 of x", ShadowLog.getLogsForTag("Box").get(0).msg);
        // unInit closed the file: later lines go to the platform log only
        TLog.i("Box", "after");
        assertFalse(new String(Files.readAllBytes(new File(dir, "tga_plugin.txt").toPath()), StandardCharsets.UTF_8).contains("after"));
    }
}
