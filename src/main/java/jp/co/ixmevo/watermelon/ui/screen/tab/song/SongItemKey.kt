/*
 * Supplies a key function for song list items that looks up the song at the given index and
 * returns null for every index.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

class SongItemKey(private val items: List<Song>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
