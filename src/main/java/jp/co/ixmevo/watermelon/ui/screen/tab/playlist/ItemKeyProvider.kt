/*
 * Turns a list position into a key by passing index and item to key.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

private class ItemKeyProvider(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
