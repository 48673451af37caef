/*
 * Supplies a content type for each playlist row index, and that type is always null.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.PlaylistItem

/**
 * index ベースの contentType。item を参照するが、contentType は常に null。
 */
class IndexedItemContentType(
    private val items: List<PlaylistItem>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // The lookup still throws IndexOutOfBoundsException for an index outside items.
        items[i]
        return null
    }
}
