/*
 * Wraps a song list as a no-argument function that returns that same list on each call, for
 * shuffle-all playback.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

internal class ShuffleSongsProvider(
    private val songs: List<Song>
) : () -> List<Song> {
    override fun invoke(): List<Song> {
        return songs
    }
}
