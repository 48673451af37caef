/*
 * Maps a list index to the key computed for that index's item.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

class PlaylistScreenItemsKey(
    val key: (Any) -> Any,
    val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
