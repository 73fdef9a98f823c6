package com.belmeno.mgpa.bilink.base;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * CRC32 of a stream as it passes, or of a whole file or stream.
 */
public class Crc32Checker {
    private CRC32 crc32;

    public void init() {
        crc32 = new CRC32();
    }

    public void update(byte[] buffer, int offset, int length) {
        crc32.update(buffer, offset, length);
    }

    public long getValue() {
        return crc32.getValue();
    }

    public static long checksum(InputStream in) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            crc.update(buffer, 0, read);
        }
        return crc.getValue();
    }

    public static long checksum(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return checksum(in);
        }
    }

    /**
     * As checksum(path), but -1 when the file cannot be read.
     */
    public static long calculate(String path) {
        try {
            return checksum(path);
        } catch (IOException e) {
            return -1;
        }
    }
}
