package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist

class ArtistItemsIndexedContentType( private val items: List<Artist>) : (Int) -> Any? {
    // Items have no content type; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, even though the item is unused.
        items[index]
        return null
    }
}
