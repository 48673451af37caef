/*
 * Shows DownloadSongListItem in a Compose preview for a song with short title and artist text,
 * with showArtist enabled.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

@Preview(showSystemUi = true, showBackground = true)
@Composable
fun DownloadSongListItemPreview1() {
    // Only title and artist are passed, so any other Song parameters take their defaults.
    DownloadSongListItem(
        song = Song(
            title = "Title",
            artist = "Artist"
        ),
        showArtist = true
    )
}
