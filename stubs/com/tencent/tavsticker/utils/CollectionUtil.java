/* Stand-in for TAVSticker's collection helper (the maker's library is not rebuilt). */
package com.tencent.tavsticker.utils;

import java.util.Collection;

public class CollectionUtil {
    public static boolean isEmptyCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
