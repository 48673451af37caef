/*
 * Turns an (index, item) key function into an index-only one by looking up the item in items.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

class SongListKey(private val key: (Int, Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
