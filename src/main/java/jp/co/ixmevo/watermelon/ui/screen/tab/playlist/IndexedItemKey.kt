package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.PlaylistItem

/**
 * index から item を引き、key 関数に渡して key を得る。
 */
class IndexedItemKey(
    private val key: (Int, PlaylistItem) -> Any,
    private val items: List<PlaylistItem>
) : (Int) -> Any {
    /**
     * i must be a valid index into items, or items[i] throws IndexOutOfBoundsException.
     */
    override fun invoke(i: Int): Any =
        key.invoke(i, items[i])
}
