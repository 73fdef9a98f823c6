package com.rallaria.pandora.live;

import org.json.JSONException;
import org.json.JSONObject;

/** What the game is told about a video: its record type, file, size in bytes, length in ms and size in pixels. */
public class VideoInfo {
    public int type;
    public String path;
    public long size;
    public long duration;
    public int width;
    public int height;

    public JSONObject toJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("type", type);
        obj.put("path", path);
        obj.put("size", size);
        obj.put("duration", duration);
        obj.put("width", width);
        obj.put("height", height);
        return obj;
    }
}
