/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by a media item's serial code, so
 * callers can check for an image before building it and store it afterwards.
 */
package jp.co.ixmevo.watermelon.ui.util

import android.graphics.Bitmap
import android.util.LruCache
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo

object MediaInfoImageCache {
    private val cache = object : LruCache<String, Bitmap>(getCacheSize()) {
        // Weighs entries in kilobytes to match the limit's unit; for example, a 400x400 ARGB_8888
        // bitmap of 640000 bytes counts as 625.
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024
    }

    // An eighth of the maximum heap, measured in kilobytes.
    private fun getCacheSize(): Int {
        val maxSize = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        val cacheSize = maxSize / 8
        return cacheSize
    }

    fun get(key: MediaInfo): Bitmap? {
        return cache[key.serialCode]
    }

    fun put(key: MediaInfo, bitmap: Bitmap?): Bitmap? {
        // A null bitmap is not stored and yields null; otherwise returns the bitmap previously
        // held under that serial code, if any.
        return bitmap?.let { cache.put(key.serialCode, it) }
    }
}
