/*
 * Turns an (index, song) key function into an index-only one by looking up the song at that index;
 * an index outside the list throws.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

private class SongKeyProvider(
    private val key: (Int, Song) -> Any,
    private val items: List<Song>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
