/*
 * Stand-in for the Tencent Video player kit's on-demand video (com.tencent.qqlive.tvkplayer.vinfo.TVKVideoInfo); download types 4 and 5
 * come in sections.
 */
package com.tencent.qqlive.tvkplayer.vinfo;

import java.util.ArrayList;
import java.util.List;

public class TVKVideoInfo extends TVKNetVideoInfo {
    private int downloadType;
    private final List<Section> sectionList = new ArrayList<>();

    public static class Section {
        private final String url;

        public Section(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public int getDownloadType() {
        return downloadType;
    }

    public List<Section> getSectionList() {
        return sectionList;
    }
}
