package com.tencent.tga.tlog.appender;

import com.tencent.tga.tlog.Level;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends each line to a file, as "time level/tag: message". A file that cannot be written is
 * skipped.
 */
public class FileAppender implements Appender {

    private final File file;
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private Writer writer;

    public FileAppender(File file) {
        this.file = file;
    }

    @Override
    public synchronized void doAppend(Level level, String tag, String message) {
        try {
            if (writer == null) {
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8));
            }
            writer.write(format.format(new Date()) + " " + level.letter + "/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            close();
        }
    }

    @Override
    public synchronized void flush() {
        try {
            if (writer != null) {
                writer.flush();
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public synchronized void close() {
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (IOException ignored) {
        }
        writer = null;
    }
}
