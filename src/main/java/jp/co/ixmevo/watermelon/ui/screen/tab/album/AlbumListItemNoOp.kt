/*
 * Supplies a shared click handler that does nothing when invoked.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

internal object AlbumListItemNoOp : () -> Unit {
    override fun invoke() = Unit
}
