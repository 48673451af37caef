/*
 * A shared click handler whose invocation has no effect.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

object ArtistDetailListItemForSongClick : () -> Unit {

    override fun invoke() {}
}
