/*
 * Stand-in for the maker's SuperPlayer SDK (com.tencent.superplayer): what the video platform
 * answered about an opened vid, its definitions and the one in use.
 */
package com.tencent.superplayer.api;

import java.util.ArrayList;

public class TVideoNetInfo {
    private final ArrayList<DefinitionInfo> definitionList;
    private final DefinitionInfo currentDefinition;

    TVideoNetInfo(ArrayList<DefinitionInfo> definitionList, DefinitionInfo currentDefinition) {
        this.definitionList = definitionList;
        this.currentDefinition = currentDefinition;
    }

    public ArrayList<DefinitionInfo> getDefinitionList() {
        return definitionList;
    }

    public DefinitionInfo getCurrentDefinition() {
        return currentDefinition;
    }

    public static class DefinitionInfo {
        private final String defn;
        private final String defnName;

        DefinitionInfo(String defn, String defnName) {
            this.defn = defn;
            this.defnName = defnName;
        }

        public String getDefn() {
            return defn;
        }

        public String getDefnName() {
            return defnName;
        }
    }
}
