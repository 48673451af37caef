/*
 * Song supplier that returns an empty list on each call.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

private object EmptySongs : () -> List<Song> {
    override fun invoke(): List<Song> = emptyList()
}
