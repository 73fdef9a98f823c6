/*
 * Stand-in for the Tencent Video player kit's resolved video (com.tencent.qqlive.tvkplayer.vinfo.TVKNetVideoInfo): play URL and definitions.
 */
package com.tencent.qqlive.tvkplayer.vinfo;

import java.util.ArrayList;
import java.util.List;

public class TVKNetVideoInfo {
    protected String playUrl;
    protected boolean hevc;
    protected DefnInfo curDefinition;
    protected final List<DefnInfo> definitionList = new ArrayList<>();

    public static class DefnInfo {
        private final String defn;

        public DefnInfo(String defn) {
            this.defn = defn;
        }

        public String getDefn() {
            return defn;
        }
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public boolean isHevc() {
        return hevc;
    }

    public DefnInfo getCurDefinition() {
        return curDefinition;
    }

    public List<DefnInfo> getDefinitionList() {
        return definitionList;
    }
}
