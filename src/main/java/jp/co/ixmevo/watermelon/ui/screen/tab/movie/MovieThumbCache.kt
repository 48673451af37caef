/*
 * Shares thumbnail bitmaps by key across the process in an LRU cache whose size is counted in KiB.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.movie

import android.graphics.Bitmap
import android.util.LruCache

internal object MovieThumbCache {
  private val cache: LruCache<String, Bitmap> =
    object : LruCache<String, Bitmap>(
      getCacheSize(),
    ) {
      // Weighs each entry in KiB to match the budget, e.g. a 100x100 ARGB_8888 bitmap of 40000
      // bytes weighs 39.
      override fun sizeOf(
        key: String,
        value: Bitmap,
      ): Int = value.byteCount / 1024
    }

  /**
   * One eighth of the max heap in KiB, e.g. a 256 MiB heap gives 32768.
   */
  private fun getCacheSize(): Int = ((Runtime.getRuntime().maxMemory() / 1024).toInt() / 8)

  fun get(key: String): Bitmap? = cache.get(key)

  fun put(
    key: String,
    bitmap: Bitmap?,
  ): Bitmap? = cache.put(key, bitmap)
}
