/*
 * Holds the last song list and its grouping in process-wide mutable state.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

internal object StateCache {
  var songs: List<Song> = emptyList()
  var grouped: Map<String, List<Song>> = emptyMap()
}
