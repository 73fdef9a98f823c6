package com.tencent.friday.uikit.jce.UnityKit;

/**
 * An image: its format (2 JPEG, else PNG), a path, its encoded bytes, a URL, and an optional
 * nine-patch config. A UnityKit message struct; JceParser tags its fields in this order.
 */
public final class UKImage {
    public int type;
    public UKString path;
    public byte[] data;
    public UKString url;
    public UKNinePatchConfig ninePatchConfig;
    static final String[] TAGS = {"type", "path", "data", "url", "ninePatchConfig"};

    public UKImage() {
    }

    public UKImage(int type, UKString path, byte[] data, UKString url, UKNinePatchConfig ninePatchConfig) {
        this.type = type;
        this.path = path;
        this.data = data;
        this.url = url;
        this.ninePatchConfig = ninePatchConfig;
    }

    public UKString getUrl() {
        return url;
    }

    public UKNinePatchConfig getNinePatchConfig() {
        return ninePatchConfig;
    }
}
