/*
 * Builds a composable lambda that renders SongListItem for the given song, passing an empty
 * trailing lambda.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.compose.runtime.Composable
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

@Suppress("FunctionName")
internal fun SongListItemPreviewContent(
    song: Song
): @Composable () -> Unit = {
    SongListItem(song = song) {}
}
