package jp.co.ixmevo.watermelon.ui.screen.tab.album

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album

// Content type of each album row in the lazy list; no type is set.
internal class AlbumItemKeyLambda(
    private val items: List<Album>,
) : (Int) -> Any? {
    /**
     * Indexing still throws IndexOutOfBoundsException when index falls outside items.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
