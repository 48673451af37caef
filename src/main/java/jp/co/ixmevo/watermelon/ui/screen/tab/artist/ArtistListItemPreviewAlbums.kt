/*
 * Returns an empty album list on every invocation, with no other effect.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album

private object ArtistListItemPreviewAlbums : () -> List<Album> {
    override fun invoke(): List<Album> = emptyList()
}
