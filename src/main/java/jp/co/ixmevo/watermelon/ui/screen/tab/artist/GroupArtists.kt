/*
 * Rebuilds the grouped artist map from the current artist list and stores it in the grouped state,
 * so readers of grouped see the new map.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.indexed

private fun groupArtists(artists: MutableState<List<Artist>>, grouped: MutableState<Map<String, List<Artist>>>) {
    println("_/_/ artists インデックス化")
    // associate keeps only the last value when a key repeats.
    grouped.value = MediaState.indexed(artists.value).associate { it.key to it.value }
}
