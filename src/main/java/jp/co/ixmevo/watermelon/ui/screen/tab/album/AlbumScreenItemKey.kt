/*
 * Adapts a two-argument key function into an index-only lookup over a fixed list.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

class AlbumScreenItemKey<T>(
    private val key: (Int, T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = key(index, items[index])
}
