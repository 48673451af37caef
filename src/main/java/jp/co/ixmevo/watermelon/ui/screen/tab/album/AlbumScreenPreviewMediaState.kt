/*
 * Function object that always yields an empty list of songs.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

internal object AlbumScreenPreviewMediaState : () -> List<Song> {
    override fun invoke(): List<Song> = emptyList()
}
