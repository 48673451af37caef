/*
 * Draws one row of a downloaded-song list: a centred track number in a fixed-width column, then
 * the song title and, optionally, its artist below it. The showArtist flag sets both whether the
 * artist line appears and how tall the row is. Two previews render the row with the artist hidden.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

/**
 * Because showArtist drives both the second line and the row height, the two always change
 * together.
 */
@Composable
fun DownloadSongListItem(
    song: Song,
    showArtist: Boolean,
) {
    // 64dp leaves room for the title plus the caption line, while 48dp fits the title alone. A
    // fixed height keeps long text from growing the row.
    Box(
        Modifier.height(if (showArtist) 64.dp else 48.dp),
        contentAlignment = Alignment.TopStart,
    ) {

        // Only horizontal padding is set, so the fixed-height box and vertical centring place the
        // text block.
        Row(Modifier
            .fillMaxSize()
            .padding(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {

            // A fixed 32dp width keeps titles aligned across rows, whether the number has one
            // digit or three.
            Text(
                text = "${song.trackNumber}",
                modifier = Modifier.width(32.dp),
                color = MaterialTheme.colors.onSurface,
                style = MaterialTheme.typography.subtitle2,
                textAlign = TextAlign.Center
            )

            // weight(1f) gives the text column all space left after the number and the 16dp gap,
            // so any ellipsis falls at the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Text(
                    text = song.title,
                    color = MaterialTheme.colors.onSurface,
                    style = MaterialTheme.typography.subtitle1,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // Medium alpha makes the artist read as secondary to the title.
                if (showArtist) {
                    Text(
                        text = song.artist,
                        color = MaterialTheme.colors.onSurface.copy(ContentAlpha.medium),
                        style = MaterialTheme.typography.caption,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

@PreviewThemes
@Composable
private fun SongListItemPreview_TrackNumber() {
    SONOCAPlayerTheme(SettingState()) {
        DownloadSongListItem(
            song = Song(trackNumber = 1),
            showArtist = false
        )
    }
}

/**
 * Shows that an overlong title stays on one line and ends with an ellipsis.
 */
@PreviewThemes
@Composable
private fun SongListItemPreview_TrackNumber_LongTitle() {
    SONOCAPlayerTheme(SettingState()) {
        DownloadSongListItem(
            song = Song(
                trackNumber = 1,
                title = "Long Long Long Long Long Long Long Long Long Long Long Long Long Long Long Long Long Title"
            ),
            showArtist = false
        )
    }
}
