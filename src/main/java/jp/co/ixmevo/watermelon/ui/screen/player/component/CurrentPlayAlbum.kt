/*
 * Builds the player's album view. A header shows the album's title, artist and artwork along with
 * repeat and shuffle actions, then a faint divider, then a scrollable track list, and a close
 * button is overlaid in the top corner. Taps on rows and on the header actions go to
 * MusicPlayerUtil with the album's songs and the optional PlaybackReactor. PlaybackState is only
 * read to colour the current song's row. When album is null, the header and the list draw nothing
 * and only the close button remains.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.extension.toDuration
import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artworkUri
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMovie
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMusic
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.preview.PreviewMoviePlayer
import jp.co.ixmevo.watermelon.ui.preview.PreviewMusicPlayer
import jp.co.ixmevo.watermelon.ui.screen.tab.component.MusicBlurBackground
import jp.co.ixmevo.watermelon.ui.screen.tab.component.MusicDetailHeader
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil

/**
 * Process-wide mutable holder. isVisible defaults to false and close defaults to a no-op lambda,
 * and the composables below never touch either one.
 */
object CurrentPlayAlbum {
    var isVisible: Boolean = false
    var close: () -> Unit = {}
}

@Composable
fun CurrentPlayAlbum(
    album: Album?,
    playbackReactor: PlaybackReactor?,
    playbackState: PlaybackState,
    onClickClose: () -> Unit = {},
) {
    // TopBar is the Box's last child, so it is drawn over the header rather than pushing the
    // Column down.
    Box(Modifier.fillMaxSize()) {
        Column {
            AlbumHeader(album, playbackReactor)
            TabRowDefaults.Divider(color = Color.White.copy(alpha = 0.2f))
            SongList(album, playbackState, playbackReactor)
        }
        TopBar(onClickClose)
    }
}

@Composable
private fun SongList(
    album: Album?,
    state: PlaybackState,
    reactor: PlaybackReactor?
) {
    if (album == null) return
    // A null album leaves the list empty. remember keyed on album calls songs() once per album, so
    // recompositions caused by playback changes reuse the same list, and indices passed to
    // playSong match the rows on screen.
    val songs = remember(album) { album.songs() }
    // Also cached per album. When it is true, every row shows its song's artist and grows to 64
    // dp.
    val isVariousArtists = remember(album) { album.isVariousArtists }
    // Navigation-bar insets become content padding, so the last rows can scroll clear of the
    // system bar. A row is highlighted when its song equals state.music.current.
    LazyColumn(
        contentPadding = WindowInsets.navigationBars.asPaddingValues()
    ) {
        // The index is the row's position in songs, not its track number. playSong receives that
        // same list, so the two stay in step.
        itemsIndexed(songs) { index, song ->
            SongListItem(
                song = song,
                showArtist = isVariousArtists,
                highlighted = song == state.music.current,
                onClick = { MusicPlayerUtil.playSong(index, { songs }, reactor) },
            )
        }
    }
}

@Composable
private fun TopBar(onClickClose: () -> Unit) {
    // Fixed 56 dp bar with the close button at the start. The icon has no content description.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp)
            .height(56.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        IconButton(onClick = onClickClose) {
            Icon(imageVector = Icons.Filled.Close, contentDescription = null, tint = Color.White)
        }
    }
}

@Composable
private fun AlbumHeader(
    album: Album?,
    reactor: PlaybackReactor?
) {
    if (album == null) return
    // Subtitle order: the various-artists label comes first, then the album artist. An empty
    // artist falls back to the unknown-artist string, so artist "" shows R.string.unknown_artist.
    // Repeat and shuffle call album.songs() afresh on each tap instead of using SongList's
    // remembered list.
    MusicDetailHeader(
        title = album.title,
        subTitle = if (album.isVariousArtists) {
            stringResource(R.string.various_artists)
        } else {
            album.artist.ifEmpty { stringResource(R.string.unknown_artist) }
        },
        image = album.artworkUri,
        tint = Color.White,
        onRepeat = { MusicPlayerUtil.playInRepeatAll({ album.songs() }, reactor) },
        onShuffle = { MusicPlayerUtil.playInShuffleAll({ album.songs() }, reactor) },
    )
}

@Composable
fun SongListItem(
    song: Song,
    showArtist: Boolean = false,
    highlighted: Boolean = false,
    onClick: () -> Unit
) {
    // Height is 64 dp when a second line holds the artist and 48 dp otherwise. clickable follows
    // height, so the whole fixed-height box takes taps.
    Box(Modifier
        .height(if (showArtist) 64.dp else 48.dp)
        .clickable { onClick() }
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Shows song.trackNumber, not the list index, in a centred 32 dp slot so titles stay
            // aligned whatever the number's width.
            Text(
                text = song.trackNumber.toString(),
                color = if (highlighted) MaterialTheme.colors.secondaryVariant else Color.White,
                textAlign = TextAlign.Center,
                modifier = Modifier.width(32.dp),
                style = MaterialTheme.typography.subtitle2,
            )
            // weight(1f) gives the title column all the width left after the number and the
            // duration. Long titles ellipsize on one line while the duration stays visible.
            Column(
                modifier = Modifier
                    .weight(1f)
            ) {
                Text(
                    text = song.title,
                    color = if (highlighted) MaterialTheme.colors.secondaryVariant else Color.White,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.subtitle1
                )
                if (showArtist) {
                    Text(
                        text = song.artist,
                        color = if (highlighted) MaterialTheme.colors.secondaryVariant else Color.White,
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.caption
                    )
                }
            }
            // Highlighted rows use secondaryVariant for every text. Otherwise the duration is
            // white at ContentAlpha.high.
            Text(
                text = song.duration.toDuration(),
                color = if (highlighted) {
                    MaterialTheme.colors.secondaryVariant
                } else {
                    Color.White.copy(alpha = ContentAlpha.high)
                },
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.caption
            )
        }
    }
}

@PreviewThemes
@Composable
fun CurrentPlayAlbumPreview() {
    // Preview data: one album and ten songs with track numbers 1 to 10, each linked back to the
    // album through its album lambda.
    val album = Album("1", title = "Album Title", artist = "Artist Name")
    val songs = (1..10).map {
        Song(
            id = it.toString(),
            title = "Song $it",
            artist = "Artist",
            trackNumber = it,
            duration = 123.4,
            album = { album }
        )
    }
    // songs.first() is current, so the row with track 1 is drawn highlighted while playback stays
    // paused.
    val state = PlaybackState(
        PlaybackStateForMusic(
            current = songs.first(),
            playingMode = PlaybackState.PlayingMode.PAUSE,
            repeatMode = RepeatMode.ALL,
            shuffleMode = ShuffleMode.OFF,
            player = PreviewMusicPlayer(),
        ),
        PlaybackStateForMovie(
            player = PreviewMoviePlayer(),
        )
    )
    SONOCAPlayerTheme(
        state = SettingState(),
        darkTheme = isSystemInDarkTheme()
    ) {
        Box {
            // The blurred background is drawn first and the album view on top of it. copy attaches
            // the ten songs, and the reactor is null, so taps pass null to MusicPlayerUtil.
            MusicBlurBackground(
                playbackState = state,
                color = MaterialTheme.colors.primary
            )
            CurrentPlayAlbum(album.copy(songs = { songs }), null, state)
        }
    }
}
