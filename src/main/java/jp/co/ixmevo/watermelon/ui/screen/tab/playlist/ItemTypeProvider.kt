/*
 * Reports a content type for each list position; every item yields null.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

private class ItemTypeProvider(
    private val items: List<Any>
) : (index: Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return when (items[index]) {
            else -> null
        }
    }
}
