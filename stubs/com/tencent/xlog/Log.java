/*
 * Stand-in for the maker's xlog logging library (com.tencent.xlog): the settings of an xlog writer
 * (see Xlog).
 */
package com.tencent.xlog;

public class Log {
    public static class XLogConfig {
        public int level;
        /** 0 asynchronous, 1 synchronous. */
        public int mode;
        public int cachedays;
        public String nameprefix;
        public String cachedir;
        public String logdir;
        public String pubkey;
    }
}
