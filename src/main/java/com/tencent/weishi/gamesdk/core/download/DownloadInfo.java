package com.tencent.weishi.gamesdk.core.download;

/**
 * A downloaded resource: its asset id, its type (0 template directory, 1 music, 3 PAG, 5 image)
 * and its local path.
 */
public class DownloadInfo {
    public String id;
    public int type;
    public String path;

    public DownloadInfo(String id, int type, String path) {
        this.id = id;
        this.type = type;
        this.path = path;
    }

    @Override
    public String toString() {
        return "DownloadInfo{id=" + id + ", type=" + type + ", path=" + path + "}";
    }
}
