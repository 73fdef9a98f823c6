/*
 * Serializable message envelope that pairs a numeric type with string content. Binary payloads are
 * stored as Base64 text.
 */
package com.belmeno.mgpa.bilink.transfer;

import android.util.Base64;

import java.io.Serializable;

public class MsgData implements Serializable {

    public int type;
    public int version;
    public int index;
    public int length;
    public String content;

    public MsgData(int type, String content) {
        this.type = type;
        // Every constructor stamps version 2 and derives length from the stored content, with 0
        // for null content.
        this.version = 2;
        this.index = 0;
        // Length counts the characters of content, not bytes; "héllo" gives 5.
        if (content != null) this.length = content.length();
        else this.length = 0;
        this.content = content;
    }

    public MsgData(int type, int index, String content) {
        this.type = type;
        this.version = 2;
        this.index = index;
        if (content != null) this.length = content.length();
        else this.length = 0;
        this.content = content;
    }

    public MsgData(int type, int packIndex, byte[] contentData) {
        this.type = type;
        this.version = 2;
        this.index = packIndex;
        // NO_WRAP keeps the Base64 text on one line, and length becomes the length of that text; 3
        // raw bytes encode to 4 characters.
        this.content = Base64.encodeToString(contentData, Base64.NO_WRAP);
        if (content != null) this.length = content.length();
        else this.length = 0;
    }

    @Override
    public String toString() {
        String contentString = "";
        if (content != null) {
            // Only the first 200 characters are printed, so logging a large payload stays short; a
            // 50-character content prints in full.
            contentString = content.substring(0, Math.min(200, content.length()));
        }

        return "MsgData{" +
                "type=" + type +
                ", version=" + version +
                ", index=" + index +
                ", length=" + length +
                ", content='" + contentString + '\'' +
                '}';
    }
    /**
     * Java serialization compares this id when reading, so it must stay the same for old and new
     * builds to exchange instances.
     */
    private static final long serialVersionUID = 123456789L;
}
