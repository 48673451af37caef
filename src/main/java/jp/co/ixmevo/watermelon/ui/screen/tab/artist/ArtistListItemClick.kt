/*
 * A callback object whose invocation does nothing at all.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

private object ArtistListItemClick : () -> Unit {
    override fun invoke() {
    }
}
