/*
 * Renders the song at a given index of a fixed list as a download list row, passes the artist
 * setting through, and draws a divider under it.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.component.DownloadSongListItem

private class SongItemContent(
  private val items: List<Song>,
  private val showArtist: Boolean
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    DownloadSongListItem(
      song = items[index],
      showArtist = showArtist
    )
    Divider()
  }
}
