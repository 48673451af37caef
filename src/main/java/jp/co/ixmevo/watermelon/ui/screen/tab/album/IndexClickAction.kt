/*
 * Binds an index to an (Int) -> Unit callback, giving a no-argument action that calls it with that
 * index.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

internal class IndexClickAction(
    private val onClick: (Int) -> Unit,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        onClick(index)
    }
}
