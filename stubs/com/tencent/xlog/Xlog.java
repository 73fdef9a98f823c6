/*
 * Stand-in for the maker's xlog logging library (com.tencent.xlog). The real one writes compressed,
 * encrypted files through its native library; this one writes the lines as plain text, one file a
 * day: <logdir>/<nameprefix>_<yyyyMMdd>.xlog. In the asynchronous mode (0) lines wait in memory
 * until a flush, or until 64 wait; in the synchronous mode (1) each line is written at once. Lines
 * below the level are dropped. The cache directory, the cache days and the public key are taken but
 * not used (no cache file, no encryption). On open, files in the log directory older than the max
 * alive time are deleted.
 */
package com.tencent.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Xlog {
    private static final String[] LEVELS = {"V", "D", "I", "W", "E", "F"};
    private static final int MAX_PENDING = 64;
    private static long maxAliveSeconds = 10L * 24 * 60 * 60;
    private static int level;
    private static int mode;
    private static String logDir;
    private static String namePrefix;
    /** Waiting lines, each as {file, line}. */
    private static final List<String[]> pending = new ArrayList<>();

    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                                         String namePrefix, String pubKey) {
        flush(true);
        Xlog.level = level;
        Xlog.mode = mode;
        Xlog.logDir = logDir;
        Xlog.namePrefix = namePrefix;
        File dir = new File(logDir);
        dir.mkdirs();
        File[] files = dir.listFiles();
        long oldest = System.currentTimeMillis() - maxAliveSeconds * 1000;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.lastModified() < oldest) {
                    file.delete();
                }
            }
        }
    }

    public static synchronized void setMaxAliveTime(long seconds) {
        maxAliveSeconds = seconds;
    }

    public static synchronized void write(int level, String tag, String file, String func, int line, int pid, long tid,
                                          long mainTid, String msg) {
        if (logDir == null || level < Xlog.level) {
            return;
        }
        Date now = new Date();
        String text = "[" + LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))] + "]["
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + "]["
                + pid + ", " + tid + (tid == mainTid ? "*" : "") + "][" + tag + "][" + file + ", " + func + ", " + line
                + "][" + msg + "\n";
        String name = namePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".xlog";
        pending.add(new String[]{new File(logDir, name).getPath(), text});
        if (mode == 1 || pending.size() >= MAX_PENDING) {
            flush(true);
        }
    }

    public static synchronized void flush(boolean isSync) {
        for (String[] entry : pending) {
            File target = new File(entry[0]);
            target.getParentFile().mkdirs();
            try (Writer out = new OutputStreamWriter(new FileOutputStream(target, true), StandardCharsets.UTF_8)) {
                out.write(entry[1]);
            } catch (IOException e) {
                android.util.Log.e("Xlog", "write " + target, e);
            }
        }
        pending.clear();
    }

    public static synchronized void close() {
        flush(true);
        logDir = null;
    }
}
