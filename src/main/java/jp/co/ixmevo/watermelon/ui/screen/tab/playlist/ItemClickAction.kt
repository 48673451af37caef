/*
 * Binds a row index to a callback, so clicks report that index.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

internal class ItemClickAction(
    private val onClickItem: (index: Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onClickItem(index)
    }
}
