/*
 * Gives a lazy list its item key by passing the index and the artist at that index to the supplied
 * key function.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist

class ArtistItemsIndexedKey(
    private val key: (index: Int, item:Artist) -> Any,
    private val items: List<Artist>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index,items[index])
}
