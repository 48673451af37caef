/*
 * Previews DownloadSongListItem with long Unicode-escaped title and artist strings, to check the
 * item's layout when both texts are much longer than in the short-text preview.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

@Preview(showSystemUi = true, showBackground = true)
@Composable
fun DownloadSongListItemPreview2() {
    // Apart from the strings, this call matches the short-text preview, so any layout difference
    // between the two comes only from text length.
    DownloadSongListItem(
        song = Song(
            title = "\u9577\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u3044\u30bf\u30a4\u30c8\u30eb",
            artist = "\u9577\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u301c\u3044\u30a2\u30fc\u30c6\u30a3\u30b9\u30c8\u540d"
        ),
        showArtist = true
    )
}
