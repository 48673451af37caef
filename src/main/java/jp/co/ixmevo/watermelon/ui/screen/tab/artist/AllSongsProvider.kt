/*
 * Wraps a fixed song list as a provider that returns the same list on every call.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

class AllSongsProvider(
    private val allSongs: List<Song>,
) : () -> List<Song> {

    override fun invoke(): List<Song> = allSongs
}
