package com.tencent.weishi.gamesdk.core.gametemplate;

import java.util.LinkedHashSet;
import java.util.List;

public class Utils {

    /**
     * Drops repeated items (by equals), keeping the first of each in its place.
     */
    public static <T> void removeDuplicatesItems(List<T> items) {
        if (items == null) {
            return;
        }
        LinkedHashSet<T> unique = new LinkedHashSet<>(items);
        items.clear();
        items.addAll(unique);
    }

    /**
     * The numeric story effect id in an effect id: the digits after its last '_', e.g. "tpl_1002"
     * gives 1002; -1 when there are none.
     */
    public static int getRealEffectId(String effectId) {
        try {
            return Integer.parseInt(effectId.substring(effectId.lastIndexOf('_') + 1).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
