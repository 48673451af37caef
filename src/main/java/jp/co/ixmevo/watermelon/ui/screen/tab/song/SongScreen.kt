/*
 * Shows the song library from MediaState as a list grouped under first-character headers, with a
 * top bar that switches between the screen title and a search field. SongScreen requests a song
 * load, holds the search text and passes it, along with the playback and media states, to
 * SongScreenContent. SongScreenContent filters the library, groups it off the main thread and
 * renders it in a LazyColumn of sticky headers and rows. Grouping results are read from and
 * written back to StateCache, so a screen that comes back can start from the last grouping. Row
 * clicks go to the playback reactor, and each row's menu opens a playlist dialog that submits an
 * add action to the media reactor.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.material.rememberDrawerState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artworkUri
import jp.co.ixmevo.watermelon.sonocalib.data.entity.elementsEqual
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMovie
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMusic
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.sonocalib.store.state.songs
import jp.co.ixmevo.watermelon.ui.component.DropDownMenu
import jp.co.ixmevo.watermelon.ui.preview.PreviewMoviePlayer
import jp.co.ixmevo.watermelon.ui.preview.PreviewMusicPlayer
import jp.co.ixmevo.watermelon.ui.screen.MINI_PLAYER_HEIGHT
import jp.co.ixmevo.watermelon.ui.screen.MainNavigationItem
import jp.co.ixmevo.watermelon.ui.screen.tab.component.LoadingView
import jp.co.ixmevo.watermelon.ui.screen.tab.component.PlaylistSelectDialog
import jp.co.ixmevo.watermelon.ui.screen.tab.component.ScrollToTopWithTab
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.compose.get

/**
 * Reactors and states default to injected and store-provided instances. Passing null reactors, as
 * the preview does, turns song loading, playback and playlist additions into no-ops.
 */
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@Composable
fun SongScreen(
    drawerState: DrawerState,
    bottomSheetState: BottomSheetState,
    playbackReactor: PlaybackReactor? = get(),
    mediaReactor: MediaReactor? = get(),
    playbackState: PlaybackState = Store.playbackState(),
    mediaState: MediaState = Store.mediaState()
) {
    // Keyed on Unit, so the load request is sent once each time this screen enters composition,
    // not on recomposition; a null reactor skips it.
    LaunchedEffect(Unit) {
        mediaReactor?.submit(MediaAction.LoadSongs)
    }
    // Saved across configuration changes, as is the search text below. Hiding the bar does not
    // clear searchText, so the list stays filtered by the last text entered.
    var showSearchBar by rememberSaveable {
        mutableStateOf(false)
    }

    var searchText by rememberSaveable {
        mutableStateOf("")
    }

    val coroutineScope = rememberCoroutineScope()
    // プレビューでは BackHandler を使わない
    val inPreview = LocalInspectionMode.current
    if (!inPreview) {
        // Back only collapses the expanded bottom sheet; while the sheet is not expanded the
        // handler is disabled and back presses go to the next handler.
        BackHandler(
            enabled = bottomSheetState.isExpanded
        ) {
            // collapse() suspends while it animates, so it needs a coroutine; this scope is tied
            // to the screen and is cancelled when the screen leaves composition.
            coroutineScope.launch {
                bottomSheetState.collapse()
            }
        }
    }

    // Built on the caller's drawerState, so the drawer opened from the menu button is the same one
    // the caller holds.
    val scaffoldState = rememberScaffoldState(drawerState = drawerState)

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            Surface(elevation = 4.dp) {
                // Scope for the drawer's open() call from the navigation button, which suspends
                // during the opening animation.
                val drawerScope = rememberCoroutineScope()
                if (showSearchBar) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(
                            modifier = Modifier
                                .weight(1f),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The back arrow only hides the search row; the entered text stays in
                            // effect as the filter.
                            IconButton(
                                onClick = {
                                    showSearchBar = showSearchBar.not()
                                }
                            ) {
                                Icon(
                                    Icons.Rounded.ArrowBack,
                                    contentDescription = null
                                )

                            }
                            // singleLine keeps the Enter key from adding line breaks to the filter
                            // text.
                            BasicTextField(
                                value = searchText,
                                onValueChange = {
                                    searchText = it
                                },
                                modifier = Modifier
                                    .weight(1f)
                                    .background(
                                        color = MaterialTheme.colors.surface,
                                        shape = MaterialTheme.shapes.small
                                    )
                                    .padding(16.dp),
                                singleLine = true
                            )
                        }
                    }
                } else {
                    TopAppBar(
                        title = {
                            Text(text = stringResource(MainNavigationItem.Song.label))
                        },
                        navigationIcon = {
                            IconButton(onClick = {
                                drawerScope.launch {
                                    drawerState.open()
                                }
                            }) {
                                Icon(
                                    imageVector = Icons.Filled.Menu,
                                    contentDescription = null
                                )
                            }
                        },
                        actions = {
                            IconButton(onClick = {
                                showSearchBar = showSearchBar.not()
                            }) {
                                Icon(
                                    imageVector = Icons.Default.Search,
                                    contentDescription = null
                                )
                            }
                        },
                    )
                }
            }
        }
    ) {
        // The loading view shows only while a load runs and no songs are held yet. A reload with
        // songs already present keeps the list on screen.
        if (mediaState.isLoading && mediaState.songs.isEmpty()) {
            LoadingView()
        } else {
            SongScreenContent(playbackReactor, mediaReactor, playbackState, mediaState, searchText)
        }
    }
}

/**
 * The list starts from the grouping held in StateCache, so the screen shows its last list at once
 * when it comes back, before the effects below produce a new one.
 */
@ExperimentalFoundationApi
@Composable
private fun SongScreenContent(
    playbackReactor: PlaybackReactor?,
    mediaReactor: MediaReactor?,
    playbackState: PlaybackState,
    mediaState: MediaState,
    searchText: String
) {
    val lazyColumnState = rememberLazyListState()

    // The State object itself is kept so it can be handed to SongScreenPlaySong; songs is a
    // delegate over the same state.
    val songsState = remember { mutableStateOf(StateCache.songs) }
    var songs by songsState
    var grouped by remember { mutableStateOf(StateCache.grouped) }

    // Restarts whenever songs is replaced; regrouping happens only when the new list differs from
    // the cached one.
    LaunchedEffect(songs) {
        // An empty list, whether from an empty library or from a search with no matches, clears
        // the headers and the cache at once, with no grouping work.
        if (songs.isEmpty()) {
            println("_/_/ 0 song(s)")
            grouped = emptyMap()
            StateCache.songs = songs
            StateCache.grouped = grouped
            return@LaunchedEffect
        } else {
            println("_/_/ ${songs.size} song(s)")
        }

        // When the element-wise comparison with the cached list matches, grouped is left as it is.
        // This avoids regrouping when the screen returns with an unchanged list.
        if (songs.elementsEqual(StateCache.songs)) {
            println("_/_/ songs 同じ")
            return@LaunchedEffect
        }
        // Grouping runs on Dispatchers.Default to keep large lists off the main thread. If songs
        // changes meanwhile, this effect is cancelled and restarted with the new list.
        grouped = withContext(Dispatchers.Default) {
            // The key is the title's first character: a digit maps to "#" and anything else to its
            // uppercase form. For example, titles "apple", "Banana", "9 Lives" and "" give the
            // keys "A", "B", "#" and null.
            songs.groupBy { song ->
                song.title.firstOrNull()?.let {
                    if (it.isDigit()) {
                        "#"
                    } else {
                        it.uppercase()
                    }
                }

            }.mapKeys {
                // Empty titles produce a null key, which joins the digit titles under "#". groupBy
                // keeps the source order within each group, and toSortedMap orders the keys by
                // string comparison, so "#" comes before "A" and "B".
                it.key ?: "#"
            }.toSortedMap()
        }

        // The cache is written only after grouping completes, so a cancelled run leaves the
        // previous songs and grouping still paired.
        StateCache.songs = songs
        StateCache.grouped = grouped
    }

    // A non-null value is the song whose playlist dialog is open; null means no dialog is shown.
    val showPlaylistDialogState = remember {
        mutableStateOf<Song?>(null)
    }
    var showPlaylistDialog by showPlaylistDialogState

    // This reruns on every new library list and every keystroke, and also on first composition,
    // with the text currently entered, so a new list is filtered by the search text too.
    LaunchedEffect(mediaState.songs, searchText) {
        songs = mediaState.songs(searchText)
    }

    // Recomputed only when either player's mode changes; the value is true while music or movie is
    // in any mode other than STOP.
    val inPlaying = remember(playbackState.music.playingMode, playbackState.movie.playingMode) {
        playbackState.music.playingMode != PlaybackState.PlayingMode.STOP || playbackState.movie.playingMode != PlaybackState.PlayingMode.STOP
    }
    // The bottom padding clears the navigation bar and, while something plays, the mini player;
    // the padding change animates when playback starts or stops.
    val animatedBottomPadding by animateDpAsState(
        targetValue = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() + (if (inPlaying) MINI_PLAYER_HEIGHT else 0.dp)
    )
    LazyColumn(
        state = lazyColumnState,
        modifier = Modifier
            .padding(bottom = animatedBottomPadding),
    ) {
        // Each group emits a sticky header with its key and then its rows. Inside this lambda,
        // songs shadows the outer state and holds only that group.
        grouped.forEach { (initial, songs) ->
            stickyHeader {
                Text(text = initial)
            }

            // A row plays its song within all the listed songs; its menu adds it to a playlist. The
            // playing song is highlighted.
            itemsIndexed(songs) { _, song ->
                ListItem(
                    song = song,
                    highlighted = song.id == playbackState.music.current?.id,
                    onClick = playbackReactor?.let { SongScreenPlaySong(it, songsState, song) } ?: {},
                    menuItems = listOf(stringResource(R.string.playlist_add) to SongScreenShowPlaylist(song, showPlaylistDialogState))
                )
            }
        }
    }

    // Selecting a playlist adds only this one song and then closes the dialog; cancelling just
    // closes it. Without a media reactor, a selection still closes the dialog but adds nothing.
    showPlaylistDialog?.let { song ->
        PlaylistSelectDialog(
            onSelected = { playlist ->
                mediaReactor?.submit(
                    MediaAction.AddSongsToPlaylist(playlist, listOf(song))
                )
                showPlaylistDialog = null
            },
            onCancel = { showPlaylistDialog = null }
        )
    }

    ScrollToTopWithTab(state = lazyColumnState, target = MainNavigationItem.Song)
}

/**
 * Spreads the label and action pairs into DropDownMenu's varargs and places the menu as the row's
 * trailing control.
 */
@Composable
private fun ListItem(
    song: Song,
    highlighted: Boolean,
    onClick: () -> Unit,
    menuItems: List<Pair<String, () -> Unit>>
) {

    SongListItem(
        song = song,
        highlighted = highlighted,
        onClick = onClick,
        control = {
            DropDownMenu(
                *menuItems.toTypedArray()
            )
        }
    )
}

/**
 * A 56dp clickable row holding a thumbnail, a title and artist column that takes the remaining
 * width, and the caller's control at the end.
 */
@Composable
private fun SongListItem(
    song: Song,
    highlighted: Boolean = false,
    onClick: () -> Unit = {},
    control: @Composable () -> Unit
) {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .height(56.dp)
            .clickable { onClick() },
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(Color.LightGray),
                contentAlignment = Alignment.TopStart
            ) {
                // The placeholder icon is drawn first, and the artwork is layered above it in the
                // same box. The artwork covers the icon once it loads, and the icon stays visible
                // while loading or when nothing loads.
                Image(
                    painter = painterResource(R.drawable.menu_song),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    colorFilter = ColorFilter.tint(Color.White)
                )
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(song.artworkUri)
                        .build(),
                    contentDescription = null,
                    contentScale = ContentScale.Fit
                )
            }
            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = song.title,
                    color = if (highlighted) {
                        MaterialTheme.colors.primaryVariant
                    } else {
                        MaterialTheme.colors.onSurface
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.subtitle1
                )
                Text(
                    text = song.artist.ifEmpty {
                        stringResource(id = R.string.unknown_artist)
                    },
                    color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.caption
                )
            }

            // Trailing slot given by the caller; ListItem fills it with the drop-down menu.
            control()
        }
    }
}

@ExperimentalFoundationApi
@ExperimentalMaterialApi
@PreviewThemes
@Composable
private fun SongListItemPreview() {
    val song = Song(
        id = "0",
        title = "Song",
        artist = "Artist"
    )
    SONOCAPlayerTheme(SettingState(), isSystemInDarkTheme()) {
        Surface {
            SongListItem(song = song) {

            }
        }
    }
}

@ExperimentalFoundationApi
@ExperimentalMaterialApi
@PreviewThemes
@Composable
private fun SongScreenPreview() {
    val playbackState = PlaybackState(
        music = PlaybackStateForMusic(
            player = PreviewMusicPlayer()
        ),
        movie = PlaybackStateForMovie(
            player = PreviewMoviePlayer()
        )
    )
    val mediaState = MediaState(
        songs = (1..5).map {
            Song(
                id = "$it",
                title = "Song $it",
                artist = "Artist"
            )
        }
    )
    // SongScreenContent reads StateCache on first composition, so these values are what its list
    // starts from; both headers list the same five songs.
    StateCache.songs = mediaState.songs
    StateCache.grouped = mapOf("A" to mediaState.songs, "B" to mediaState.songs)
    SONOCAPlayerTheme(SettingState(), isSystemInDarkTheme()) {
        SongScreen(
            drawerState = rememberDrawerState(initialValue = DrawerValue.Closed),
            bottomSheetState = rememberBottomSheetState(initialValue = BottomSheetValue.Collapsed),
            playbackReactor = null,
            mediaReactor = null,
            playbackState = playbackState,
            mediaState = mediaState
        )
    }
}
