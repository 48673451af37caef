/*
 * Renders the detail screen for one album: it finds the album by id in the media state, draws a
 * blurred artwork background, and lists the album's songs under a header with repeat-all and
 * shuffle-all actions. AlbumDetailScreen handles back presses and the background.
 * AlbumDetailScreenContent works out the list's bottom padding and feeds the header's position
 * into the fading top bar. SongList puts the header and the tracks into one lazy column, and
 * AlbumSongListItem draws each row. Tapping a row tags playback as coming from the album tab, then
 * passes the song index and the song list to MusicPlayerUtil.playSong. Playback and media state
 * come in as parameters, so the preview can pass fake ones.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ContentAlpha
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.common.extension.toDuration
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artwork
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artworkUri
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMovie
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMusic
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.FadingTopBar
import jp.co.ixmevo.watermelon.ui.preview.PreviewMoviePlayer
import jp.co.ixmevo.watermelon.ui.preview.PreviewMusicPlayer
import jp.co.ixmevo.watermelon.ui.screen.AnalyticsForPlayMusic
import jp.co.ixmevo.watermelon.ui.screen.MainNavigationItem
import jp.co.ixmevo.watermelon.ui.screen.MINI_PLAYER_HEIGHT
import jp.co.ixmevo.watermelon.ui.screen.tab.component.BackWithTab
import jp.co.ixmevo.watermelon.ui.screen.tab.component.MusicBlurBackground
import jp.co.ixmevo.watermelon.ui.screen.tab.component.MusicDetailHeader
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.koin.androidx.compose.get

/**
 * Top-level album screen; bottomSheetState is required because back presses must collapse the
 * sheet before any other back handling runs.
 */
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
fun AlbumDetailScreen(
    albumId: String,
    playbackReactor: PlaybackReactor = get(),
    playbackState: PlaybackState = Store.playbackState(),
    mediaState: MediaState = Store.mediaState(),
    navController: NavController? = null,
    bottomSheetState: BottomSheetState,
) {
    val context = LocalContext.current
    // The lookup is remembered with no keys, so it runs only on first composition; first throws
    // NoSuchElementException if no album in mediaState has this id.
    val album = remember { mediaState.albums.first { it.id == albumId } }
    val scope = rememberCoroutineScope()

    // The back handler is skipped in inspection mode, so the preview can render this screen.
    if (!LocalInspectionMode.current) {
        // Enabled only while the sheet is expanded, so a back press first collapses the sheet;
        // when the sheet is collapsed, back presses go to other handlers such as BackWithTab.
        BackHandler(bottomSheetState.isExpanded) {
            // collapse is a suspending animation, so it has to run in the remembered composition
            // scope rather than directly in the callback.
            scope.launch {
                bottomSheetState.collapse()
            }
        }
    }

    Box(Modifier.fillMaxWidth()) {
        MusicBlurBackground(album.artwork(context))

        AlbumDetailScreenContent(
            album = album,
            playbackState = playbackState,
            playbackReactor = playbackReactor,
            navController = navController,
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
        )
    }

    BackWithTab(
        controller = navController,
        target = MainNavigationItem.Album
    )
}

@ExperimentalFoundationApi
@Composable
private fun AlbumDetailScreenContent(
    album: Album,
    playbackState: PlaybackState,
    playbackReactor: PlaybackReactor,
    navController: NavController?,
    modifier: Modifier = Modifier,
) {
    // Songs and the various-artists flag are computed once and reused by the header, the rows and
    // the play actions, so all three work on the same list.
    val songs = remember { album.songs() }
    val isVariousArtists = remember { album.isVariousArtists }
    // Shared channel between the header and FadingTopBar: the header writes its root position here
    // each time it is laid out, and the top bar reads it to decide its fade.
    val offsetFlow = remember { MutableStateFlow(Offset.Zero) }

    // Keyed on both playing modes, so the value is recomputed only when one of them changes; it is
    // true whenever music or movie is anything other than STOP.
    val showPlayer = remember(
        playbackState.music.playingMode,
        playbackState.movie.playingMode,
    ) {
        playbackState.music.playingMode != PlaybackState.PlayingMode.STOP
            || playbackState.movie.playingMode != PlaybackState.PlayingMode.STOP
    }
    var bottomPadding by remember { mutableStateOf(0.dp) }
    // Changing showPlayer restarts this effect and cancels any pending delay, so quick toggles
    // apply only the last value.
    LaunchedEffect(showPlayer) {
        // プレイヤー表示の変更を検知してから 300ms 後に下部パディングを更新
        delay(300)
        bottomPadding = if (showPlayer) MINI_PLAYER_HEIGHT else 0.dp
    }

    Box(modifier) {
        // zIndex 1f draws the top bar above the song list, which is declared after it in the same
        // Box.
        FadingTopBar(
            title = album.title,
            offsetFlow = offsetFlow,
            modifier = Modifier.zIndex(1f),
            navController = navController
        )
        // The bottom padding keeps the last rows from sitting under the mini player once it is
        // shown.
        SongList(
            modifier = Modifier.padding(bottom = bottomPadding),
            showArtist = isVariousArtists,
            songs = songs,
            current = playbackState.music.current,
            header = {
                MusicDetailHeader(
                    modifier = Modifier.onGloballyPositioned { offsetFlow.value = it.positionInRoot() },
                    title = album.title,
                    subTitle = if (isVariousArtists) {
                        // Example: a compilation album shows the various-artists label here,
                        // whatever its artist field holds.
                        stringResource(R.string.various_artists)
                    } else {
                        // An album with an empty artist string falls back to the unknown-artist
                        // label.
                        album.artist.ifEmpty { stringResource(R.string.unknown_artist) }
                    },
                    image = album.artworkUri,
                    onRepeat = PlayRepeatAllAction(playbackReactor, songs),
                    onShuffle = PlayShuffleAllAction(playbackReactor, songs)
                )
            },
            onClick = { index ->
                AnalyticsForPlayMusic.playingTab = Analytics.Tab.ALBUM
                MusicPlayerUtil.playSong(
                    index = index,
                    songs = { songs },
                    reactor = playbackReactor
                )
            },
        )
    }
}

/**
 * Lays out the header and all song rows in one scrolling LazyColumn, so the header scrolls away
 * with the list.
 */
@ExperimentalFoundationApi
@Composable
private fun SongList(
    modifier: Modifier = Modifier,
    showArtist: Boolean,
    songs: List<Song>,
    current: Song?,
    header: @Composable LazyItemScope.() -> Unit,
    onClick: (index: Int) -> Unit,
) {
    LazyColumn(modifier.fillMaxSize()) {
        // The header is the first lazy item, so song rows start at position 1 in the column, but
        // itemsIndexed still gives them indexes from 0.
        item { header() }
        // A row is highlighted when its song equals the current music song; if current is null, no
        // row is highlighted.
        itemsIndexed(songs) { index, song ->
            AlbumSongListItem(
                song = song,
                showArtist = showArtist,
                highlighted = song == current,
                onClick = { onClick(index) },
            )
        }
    }
}

/**
 * Used outside this screen too; with the defaults it draws a plain 48dp row with no artist line,
 * and tapping it does nothing.
 */
@Composable
internal fun AlbumSongListItem(
    song: Song,
    showArtist: Boolean = false,
    highlighted: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    // The 64dp height makes room for the extra artist caption line; rows without it use 48dp.
    Box(
        modifier = Modifier
            .height(
                if (showArtist) 64.dp else 48.dp
            )
            .clickable { onClick?.invoke() }
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The track number has a fixed 32dp width, so titles line up whether the number has
            // one digit or two.
            Text(
                text = "${song.trackNumber}",
                modifier = Modifier.width(32.dp),
                color = MaterialTheme.colors.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.subtitle2
            )
            // Weight 1f gives the title column all the width the track number and duration leave,
            // so long titles are cut with an ellipsis instead of pushing the duration off the row.
            Column(Modifier.weight(1f)) {
                Text(
                    text = song.title,
                    color = if (highlighted) MaterialTheme.colors.primaryVariant
                            else MaterialTheme.colors.onSurface,
                    textAlign = TextAlign.Start,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.subtitle1,
                )

                if (showArtist) {
                    Text(
                        text = song.artist,
                        color = MaterialTheme.colors.onSurface
                            .copy(alpha = ContentAlpha.medium),
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.caption
                    )
                }
            }
            // The duration comes from song.duration formatted by toDuration and is dimmed to
            // medium alpha like the artist line.
            Text(
                text = song.duration.toDuration(),
                color = MaterialTheme.colors.onSurface
                    .copy(alpha = ContentAlpha.medium),
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.caption
            )
        }
    }
}

/**
 * Builds fake media and playback state, so the full screen can render without the store or a real
 * player.
 */
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@PreviewThemes
@Composable
private fun AlbumDetailScreenPreview() {
    // Twenty songs with track numbers 1 to 20, all credited to the same artist.
    val songs = (1..20).map {
        Song(
            it.toString(),
            "Song $it",
            "Artist",
            it,
            123.4
        ) { null }
    }
    // Ten albums all share the same song list and the same artist, so the album shown takes the
    // single-artist layout.
    val albums = (1..10).map {
        Album(
            it.toString(),
            "Album $it",
            "Artist"
        ) { songs }
    }
    val mediaState = MediaState(albums = albums)
    val playbackState = PlaybackState(
        music = PlaybackStateForMusic(player = PreviewMusicPlayer()),
        movie = PlaybackStateForMovie(player = PreviewMoviePlayer())
    )

    SONOCAPlayerTheme(
        state = SettingState(),
        darkTheme = isSystemInDarkTheme()
    ) {
        Surface {
            // albumId "1" matches the first generated album. navController stays null, so the top
            // bar and BackWithTab get no controller.
            AlbumDetailScreen(
                albumId = "1",
                playbackState = playbackState,
                mediaState = mediaState,
                bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
            )
        }
    }
}
