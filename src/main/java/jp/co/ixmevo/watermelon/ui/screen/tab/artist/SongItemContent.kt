/*
 * Draws one lazy-list row: it takes the song at index from items, renders it with ListItemForSong,
 * then draws a Divider underneath.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

class SongItemContent(
	private val items: List<Song>,
	private val playbackState: PlaybackState,
	private val allSongs: List<Song>,
	private val playbackReactor: PlaybackReactor,
) : @Composable (LazyItemScope, Int) -> Unit {
	
	@Composable
	override fun invoke(scope: LazyItemScope, index: Int) {
		val item = items.get(index)
		// The second argument compares this song's id with the id of playbackState's current
		// music; the third is built from allSongs, this item and playbackReactor.
		ListItemForSong(
			item,
			item.id == playbackState.music.current?.id,
			PlaySongFromArtistList(allSongs, item, playbackReactor),
		)
		Divider()
	}
}
