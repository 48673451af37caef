/*
 * Builds five placeholder songs numbered 1 to 5, each using its number as its id, its title suffix
 * and its track number.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

internal object SampleSongs : () -> List<Song> {
  override fun invoke(): List<Song> {
    return (1..5).map {
      Song(
        id = it.toString(),
        title = "Song $it",
        artist = "Artist",
        trackNumber = it
      )
    }
  }
}
