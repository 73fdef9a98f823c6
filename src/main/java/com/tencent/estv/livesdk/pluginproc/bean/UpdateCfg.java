package com.tencent.estv.livesdk.pluginproc.bean;

/**
 * A file update offered by the config: its version, where to download it and its SHA-256 (hex).
 */
public class UpdateCfg {
    public long ver;
    public String url;
    public String hash;

    @Override
    public String toString() {
        return "UpdateCfg{ver=" + ver + ", url='" + url + "', hash='" + hash + "'}";
    }
}
