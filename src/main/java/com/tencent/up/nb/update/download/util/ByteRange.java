package com.tencent.up.nb.update.download.util;

/**
 * A Content-Range header, "bytes start-end/total".
 */
public class ByteRange {
    private final long start;
    private final long end;
    private final long total;

    private ByteRange(long start, long end, long total) {
        this.start = start;
        this.end = end;
        this.total = total;
    }

    /**
     * "bytes 100-199/1000" gives start 100, end 199, total 1000; an unknown total ("*") gives -1.
     * Throws IllegalArgumentException for any other form.
     */
    public static ByteRange parseContentRange(String contentRange) {
        if (contentRange == null || !contentRange.trim().startsWith("bytes")) {
            throw new IllegalArgumentException("not a byte range: " + contentRange);
        }
        String value = contentRange.trim().substring(5).trim();
        int dash = value.indexOf('-');
        int slash = value.indexOf('/');
        if (dash < 0 || slash < dash) {
            throw new IllegalArgumentException("not a byte range: " + contentRange);
        }
        String total = value.substring(slash + 1).trim();
        return new ByteRange(Long.parseLong(value.substring(0, dash).trim()),
                Long.parseLong(value.substring(dash + 1, slash).trim()),
                "*".equals(total) ? -1 : Long.parseLong(total));
    }

    /** The total of a Content-Range header, or -1 if it is missing or unknown. */
    public static long getTotalSize(String contentRange) {
        try {
            return parseContentRange(contentRange).total;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
