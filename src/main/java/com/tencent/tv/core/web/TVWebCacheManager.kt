/*
 * Holds closed web views for reuse under their raw tags, keeps at most limit entries and evicts
 * the least recently used one when full. Entries are SoftReferences, so the garbage collector may
 * clear a view; lookups then return null, and a later add replaces the dead entry.
 */
package com.tencent.tv.core.web

import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.getSoftValue
import java.lang.ref.SoftReference

class TVWebCacheManager(private val limit: Int) {

    companion object {
        private const val TAG = "TVWebCacheManager"
    }

    /**
     * Access order is on, so each read by key moves that entry to the end, and the first key is
     * the least recently added or read.
     */
    private val cachePoll: LinkedHashMap<String, SoftReference<TVWebView>> =
        LinkedHashMap(limit, 0.75f, true)

    fun addCache(tag: String, web: TVWebView) {
        // If a live view is already under this tag, the new one is ignored. A dead or missing
        // entry is removed first so it neither counts toward the limit nor blocks the insert. For
        // example, with limit 2 and A, B cached, adding C evicts whichever of A and B was touched
        // longer ago.
        if (cachePoll.entries.firstOrNull { it.key == tag }?.value?.get() == null) {
            cachePoll.remove(tag)
            if (cachePoll.size >= limit) {
                val next: String = getSoftValue(cachePoll.keys.firstOrNull())
                TVLog.d(TAG, "addCache remove first web tag == $next")
                cachePoll.remove(next)
            }
            cachePoll[tag] = SoftReference(web)
            TVLog.d(TAG, "addCache tag == $tag")
        } else {
            TVLog.d(TAG, "addCache has the web tag == $tag")
        }
    }

    fun getCache(tag: String, removeCache: Boolean = false): TVWebView? {
        TVLog.d(TAG, "getCache tag == $tag")
        val web = if (removeCache) {
            TVLog.d(TAG, "getCache with remove tag == $tag")
            cachePoll.remove(tag)?.get()
        } else {
            TVLog.d(TAG, "getCache not remove tag == $tag")
            cachePoll[tag]?.get()
        }
        if (web == null) {
            TVLog.d(TAG, "getCache null the web tag == $tag")
        }
        return web
    }

    fun release() {
        cachePoll.clear()
    }
}
