/*
 * Shows one playlist's songs, picked by id from the media state, over a blurred copy of the
 * playlist artwork. PlaylistDetailScreen finds the playlist and wires the back button to the
 * bottom sheet. PlaylistDetailScreenContent adds the fading top bar, room for the mini player, and
 * the play actions. PlaylistItemList lays out the header and the song rows, and
 * PlaylistItemListItem draws each row. The header's on-screen position goes through a shared
 * MutableStateFlow to the top bar, and a tapped row's index goes to MusicPlayerUtil together with
 * the playback reactor.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ContentAlpha
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.common.extension.toDuration
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.PlaylistItem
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
import jp.co.ixmevo.watermelon.ui.screen.MINI_PLAYER_HEIGHT
import jp.co.ixmevo.watermelon.ui.screen.MainNavigationItem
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
 * Entry composable for the playlist detail route. The defaults pull the reactor from Koin and the
 * states from Store, so a caller or preview can pass its own instead.
 */
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
fun PlaylistDetailScreen(
    playlistId: String,
    playbackReactor: PlaybackReactor? = get(),
    mediaState: MediaState = Store.mediaState(),
    playbackState: PlaybackState = Store.playbackState(),
    navController: NavController? = null,
    bottomSheetState: BottomSheetState
) {
    val context = LocalContext.current
    // The lookup runs once per composition lifetime because remember has no key, so later changes
    // to mediaState.playlists are not reflected here. first throws if no playlist has the given
    // id.
    val playlist = remember { mediaState.playlists.first { it.id == playlistId } }
    val coroutineScope = rememberCoroutineScope()

    // Inspection mode is true when rendering a preview, and there the back handler is not
    // registered.
    if (!LocalInspectionMode.current) {
        // Back is intercepted only while the bottom sheet is expanded. It then collapses the sheet
        // instead of leaving the screen, and otherwise back falls through to the normal handling.
        BackHandler(bottomSheetState.isExpanded) {
            coroutineScope.launch {
                bottomSheetState.collapse()
            }
        }
    }

    Box(modifier = Modifier.fillMaxWidth()) {
        MusicBlurBackground(playlist.artwork(context))
        // The status and navigation bar insets go on the content only, so the blurred background
        // still fills the area behind the system bars.
        PlaylistDetailScreenContent(
            playlist = playlist,
            playbackState = playbackState,
            reactor = playbackReactor,
            controller = navController,
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
        )
    }

    // Registered after the content so that back navigation also returns to the Playlist tab.
    BackWithTab(
        navController,
        MainNavigationItem.Playlist
    )
}

@Composable
private fun PlaylistDetailScreenContent(
    playlist: Playlist,
    playbackState: PlaybackState,
    reactor: PlaybackReactor?,
    controller: NavController?,
    modifier: Modifier = Modifier
) {
    // Holds the header's last position in root coordinates. The header writes it on every layout,
    // and FadingTopBar reads it to decide how visible the bar is while the list scrolls.
    val flow = remember { MutableStateFlow(Offset.Zero) }
    // Keyed on both playing modes, so it is recomputed only when one of them changes. The mini
    // player counts as shown unless both music and movie are STOP; for example, music playing with
    // the movie stopped gives true.
    val isShowMiniPlayer = remember(playbackState.music.playingMode, playbackState.movie.playingMode) {
        playbackState.music.playingMode != PlaybackState.PlayingMode.STOP ||
            playbackState.movie.playingMode != PlaybackState.PlayingMode.STOP
    }
    var bottomPadding by remember { mutableStateOf(0.dp) }

    // Leave room for the mini player once it has had time to appear or disappear
    LaunchedEffect(isShowMiniPlayer) {
        // A change of isShowMiniPlayer restarts this effect and cancels a pending delay, so quick
        // toggles apply only the last value.
        delay(300)
        bottomPadding = if (isShowMiniPlayer) MINI_PLAYER_HEIGHT else 0.dp
    }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        FadingTopBar(
            playlist.name,
            flow,
            Modifier.zIndex(1f),
            controller
        )
        PlaylistItemList(
            modifier = Modifier.padding(bottom = bottomPadding),
            items = playlist.items,
            current = playbackState.music.current as? PlaylistItem,
            header = {
                MusicDetailHeader(
                    modifier = Modifier.onGloballyPositioned { flow.value = it.positionInRoot() },
                    title = if (playlist.canEdit) playlist.name else stringResource(id = R.string.smart_playlist_name),
                    subTitle = stringResource(
                        id = R.string.list_item_num_of_songs,
                        playlist.items.size
                    ),
                    image = playlist.artworkUri,
                    onRepeat = if (playlist.items.isNotEmpty()) {
                        reactor?.let { PlayRepeatAllAction(it, playlist) }
                    } else null,
                    onShuffle = if (playlist.items.isNotEmpty()) {
                        {
                            // Set before playback starts so the play is attributed to the Playlist
                            // tab.
                            AnalyticsForPlayMusic.playingTab = Analytics.Tab.PLAYLIST
                            MusicPlayerUtil.playInShuffleAll({ playlist.items }, reactor)
                        }
                    } else null
                )
            },
            onClickItem = { index ->
                AnalyticsForPlayMusic.playingTab = Analytics.Tab.PLAYLIST
                MusicPlayerUtil.playSong(
                    index,
                    { playlist.items },
                    reactor
                )
            }
        )
    }
}

/**
 * The header is the first lazy item. itemsIndexed counts from 0 over items alone, so the index
 * given to onClickItem is the position in items and is not shifted by the header.
 */
@Composable
private fun PlaylistItemList(
    modifier: Modifier = Modifier,
    items: List<PlaylistItem>,
    current: PlaylistItem?,
    header: @Composable () -> Unit,
    onClickItem: (index: Int) -> Unit
) {
    LazyColumn(modifier = modifier.fillMaxSize()) {
        item { header() }
        itemsIndexed(items) { index, item ->
            PlaylistItemListItem(
                item = item,
                highlighted = item == current,
                onClick = { onClickItem(index) }
            )
        }
    }
}

/**
 * One 56dp song row: artwork thumbnail, title and artist, and duration at the end. The whole row
 * is clickable.
 */
@Composable
private fun PlaylistItemListItem(
    item: PlaylistItem,
    highlighted: Boolean = false,
    onClick: () -> Unit = {},
) {
    val context = LocalContext.current

    Box(
        modifier = Modifier
            .height(56.dp)
            .clickable { onClick() },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    vertical = 8.dp,
                    horizontal = 16.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // A 40dp rounded tile. The grey background with the white-tinted song icon shows until
            // the artwork loads.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(Color.LightGray)
            ) {
                Image(
                    painter = painterResource(id = R.drawable.menu_song),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    colorFilter = ColorFilter.tint(Color.White)
                )
                // Drawn after the placeholder icon in the same Box, so a loaded artwork covers it.
                AsyncImage(
                    model = ImageRequest
                        .Builder(context)
                        .data((item as Song).artworkUri)
                        .build(),
                    contentDescription = null,
                    contentScale = ContentScale.Fit
                )
            }

            // Weight 1 gives the text column all the width the thumbnail and duration leave, which
            // keeps the duration right-aligned and lets long titles ellipsize.
            Column(
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = item.title,
                    color = if (highlighted)
                        MaterialTheme.colors.primaryVariant
                    else
                        MaterialTheme.colors.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.subtitle1,
                )

                Text(
                    text = item.artist.ifEmpty {
                        stringResource(id = R.string.unknown_artist)
                    },
                    color = MaterialTheme.colors.onSurface.copy(ContentAlpha.medium),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.caption
                )
            }

            Text(
                text = item.duration.toDuration(),
                color = MaterialTheme.colors.onSurface.copy(ContentAlpha.medium),
                style = MaterialTheme.typography.caption,
                textAlign = TextAlign.End
            )
        }
    }
}

@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@PreviewThemes
@Composable
private fun PlaylistDetailScreenPreview() {
    // Ten sample items are shared by every preview playlist. Each one's album is a remembered
    // lambda keyed on its number that builds an album with no songs.
    val list = (1..10).map {
        PlaylistItem(
            id = "$it",
            songId = "$it",
            title = "Song $it",
            artist = "Artist",
            duration = 1.23,
            album = remember(it) {
                {
                    Album("$it", "Album $it", "Artist") { emptyList() }
                }
            }
        )
    }
    val state = MediaState(
        playlists = (1..10).map {
            // The fourth argument is true for every playlist except the first, so the preview
            // playlists differ in that flag.
            Playlist("$it", "Playlist $it", list, it > 1)
        },
    )
    val playbackState = PlaybackState(
        music = PlaybackStateForMusic(
            player = PreviewMusicPlayer()
        ),
        movie = PlaybackStateForMovie(player = PreviewMoviePlayer())
    )

    SONOCAPlayerTheme(
        SettingState(),
        isSystemInDarkTheme()
    ) {
        // Uses id "2" so that lookup finds a match. The null reactor means the repeat action is
        // left out and the other play actions get no reactor.
        PlaylistDetailScreen(
            playlistId = "2",
            playbackReactor = null,
            mediaState = state,
            playbackState = playbackState,
            bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
        )
    }
}
