/*
 * Shows the library's artists as a list grouped under sticky headers by initial, with a top bar
 * and a menu on each row. ArtistScreen asks the media reactor for the artists once and keeps the
 * search state. It shows a loading view until the first artists arrive. ArtistScreenContent
 * filters the media state's artists by the search text, groups them by upper-cased initial off the
 * main thread, and stores the last list and grouping in StateCache so that a fresh composition
 * starts from them. Each row opens its artist on tap, and its menu either opens a playlist picker
 * or hands the artist to the playback reactor.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.activity.compose.BackHandler
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.material.rememberDrawerState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import androidx.navigation.NavController
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Artist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.entity.elementsEqual
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artworkUri
import jp.co.ixmevo.watermelon.ui.util.MediaUtil
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMovie
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMusic
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.sonocalib.store.state.artists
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
 * Hosts the artist tab: a top bar above the artist list. The reactors and states default to
 * injected and store-held values, which the preview replaces with null reactors and fixed states.
 * The drawer and bottom sheet states come from the caller and are shared with it; this screen only
 * passes the drawer state to the scaffold and collapses the sheet on back.
 */
@ExperimentalMaterialApi
@ExperimentalFoundationApi
@Composable
fun ArtistScreen(
    navController: NavController,
    drawerState: DrawerState,
    playbackReactor: PlaybackReactor? = get(),
    mediaReactor: MediaReactor? = get(),
    playbackState: PlaybackState = Store.playbackState(),
    mediaState: MediaState = Store.mediaState(),
    bottomSheetState: BottomSheetState,
) {
    LaunchedEffect(Unit) {
        // Keyed on Unit, so the load is requested once each time this screen enters composition.
        // With a null reactor, as in previews, nothing is requested.
        mediaReactor?.submit(MediaAction.LoadArtists)
    }
    // Saveable state, so the search bar's visibility and its text survive recreation such as
    // rotation.
    val showSearchBarState = rememberSaveable { mutableStateOf(false) }
    val searchTextState = rememberSaveable { mutableStateOf("") }
    var showSearchBar by showSearchBarState
    var searchText by searchTextState

    val coroutineScope = rememberCoroutineScope()
    // Not registered in previews. While the bottom sheet is expanded, back collapses it instead of
    // leaving the screen; once collapsed, the handler is disabled and back goes to other handlers.
    if (!LocalInspectionMode.current) {
        BackHandler(enabled = bottomSheetState.isExpanded) {
            coroutineScope.launch { bottomSheetState.collapse() }
        }
    }

    Scaffold(
        scaffoldState = rememberScaffoldState(drawerState = drawerState),
        topBar = {
            Surface(elevation = 4.dp) {
                // The top bar gets the state holders rather than their values, so it can toggle
                // the search bar and edit the text that this screen reads to filter the list.
                ArtistScreenBars(
                    drawerState = drawerState,
                    showSearchBar = showSearchBarState,
                    searchText = searchTextState,
                )
            }
        },
        content = {
            if (mediaState.isLoading && mediaState.artists.isEmpty()) {
                // Shown only while a load runs and no artists are held yet, so a reload over an
                // existing list keeps the list on screen.
                LoadingView()
            } else {
                // Only the current text is passed; each change restarts the filtering effect
                // inside the content.
                ArtistScreenContent(
                    navController = navController,
                    playbackReactor = playbackReactor,
                    mediaReactor = mediaReactor,
                    playbackState = playbackState,
                    mediaState = mediaState,
                    searchText = searchText
                )
            }
        }
    )
}

/**
 * Turns the media state's artists into the grouped list through a chain of two effects. The filter
 * effect writes artists, that restarts the grouping effect, the grouping effect writes grouped,
 * and the LazyColumn draws grouped. Both values start from StateCache, so a returning screen draws
 * the previous grouping at once instead of an empty list.
 */
@ExperimentalFoundationApi
@Composable
private fun ArtistScreenContent(
    navController: NavController,
    playbackReactor: PlaybackReactor?,
    mediaReactor: MediaReactor?,
    playbackState: PlaybackState,
    mediaState: MediaState,
    searchText: String
) {
    // Remembered here so the scroll position survives recomposition and can be handed to
    // ScrollToTopWithTab at the end.
    val listState = rememberLazyListState()

    // Variables
    var artists by remember { mutableStateOf(StateCache.artists) }
    // Seeded together with artists. Each branch below writes the two cache fields as a pair, so
    // the cached grouping matches the cached list.
    var grouped by remember { mutableStateOf(StateCache.grouped) }

    // Effects
    LaunchedEffect(artists) {
        when {
            artists.isEmpty() -> {
                println("_/_/ 0 artist(s)")
                // No artists means no headers or rows. The empty list and map are cached too, so
                // the next composition also starts empty.
                grouped = emptyMap()

                // Cache
                StateCache.artists = artists
                StateCache.grouped = grouped
            }
            else -> {
                println("_/_/ ${artists.size} artist(s)")
                // When elementsEqual reports a match with the cached list, the current grouping is
                // kept and nothing is regrouped or recached. On the first run, artists is the
                // cached list itself.
                if (artists.elementsEqual(StateCache.artists)) {
                    println("_/_/ artists 同じ")
                    return@LaunchedEffect
                }
                // Grouping runs off the main thread. groupBy keeps the order in which each initial
                // first appears and the order of artists inside a group. The keys are the names'
                // upper-cased initials, so there is one sticky header per initial. For example,
                // "Aoi", "Kei", "akane" gives {"A": [1st, 3rd], "K": [2nd]}.
                withContext(Dispatchers.Default) {
                    // first() needs a non-empty name; the filter effect below drops empty names
                    // before they reach artists.
                    grouped = artists.groupBy { artist -> artist.name.first().uppercase() }
                }

                // Cache
                StateCache.artists = artists
                StateCache.grouped = grouped
            }
        }
    }
    // Holds the songs waiting to be added to a playlist. Non-null shows the picker dialog, and
    // null hides it.
    var showPlaylistDialog by remember { mutableStateOf<List<Song>?>(null) }
    // New library data and search text changes both refilter the list. This also runs on first
    // composition with an empty search text, so the initial list comes from the search lookup as
    // well. Artists with an empty name are dropped and never reach the list.
    LaunchedEffect(mediaState.artists, searchText) {
        artists =
            mediaState.artists(searchText).filter { artist -> artist.name.isNotEmpty() }
    }

    // Body
    val isPlaying = remember(playbackState.music.playingMode, playbackState.movie.playingMode) {
        // Remembered per pair of modes. It is true when either the music or the movie player is in
        // any mode other than STOP.
        playbackState.music.playingMode != PlaybackState.PlayingMode.STOP || playbackState.movie.playingMode != PlaybackState.PlayingMode.STOP
    }
    // Leaves room for the navigation bar and, while something is playing, the mini player
    val bottomMargin by animateDpAsState(
        targetValue =
        WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() +
            if (isPlaying) MINI_PLAYER_HEIGHT
            else 0.dp
    )
    // The padding animates when playback starts or stops, so the last rows move clear of the mini
    // player instead of jumping.
    LazyColumn(modifier = Modifier.padding(bottom = bottomMargin), state = listState) {
        // Headers follow the map's iteration order, which is the order in which initials first
        // occur in the filtered list, not alphabetical order. For example, "Kei", "Aoi" puts K
        // above A.
        grouped.forEach { (key, list) ->
            stickyHeader {
                ArtistStickyHeader(initial = key)
            }

            // Items have no key, so rows are tracked by their position within each group. Each row
            // receives the whole group and its index rather than the artist itself.
            itemsIndexed(list) { index, _ ->
                ArtistScreenContentItem(
                    artists = list,
                    index = index,
                    navController = navController,
                    onShowPlaylistDialog = { songs -> showPlaylistDialog = songs },
                    playbackReactor = playbackReactor
                )
            }
        }
    }

    // PlaylistSelectDialog
    showPlaylistDialog?.let { songs ->
        PlaylistSelectDialog(
            { playlist: Playlist ->
                mediaReactor?.submit(MediaAction.AddSongsToPlaylist(playlist, songs))
                // Submits the add and then closes the dialog. With a null reactor, only the close
                // happens.
                showPlaylistDialog = null
            },
            {
                // Dismissing clears the pending songs without submitting anything.
                showPlaylistDialog = null
            }
        )
    }

    ScrollToTopWithTab(listState, MainNavigationItem.Artist)
}

/** A row of the artist list: it opens the artist; its menu adds, repeats or shuffles all its songs. */
@Composable
private fun ArtistScreenContentItem(
    artists: List<Artist>,
    index: Int,
    navController: NavController,
    onShowPlaylistDialog: (List<Song>) -> Unit,
    playbackReactor: PlaybackReactor?,
) {
    // index comes from itemsIndexed over this same list, so it is in range.
    val artist = artists[index]
    // NavigateToArtistDetail is called during composition, and its result becomes the tap handler.
    // The playlist entry gathers the songs through MediaUtil only when it is chosen, not when the
    // row is composed. The other two entries build an action from the reactor and the artist and
    // invoke it at once; with a null reactor they do nothing.
    ListItem(
        artist = artist,
        onClick = NavigateToArtistDetail(navController, artist),
        menuItems = listOf(
            stringResource(R.string.playlist_add) to { onShowPlaylistDialog(MediaUtil.getAllArtistSongs(artist)) },
            stringResource(R.string.list_item_menu_all_repeat) to { playbackReactor?.let { PlayArtistInRepeat(it, artist)() } ?: Unit },
            stringResource(R.string.list_item_menu_all_shuffle) to { playbackReactor?.let { ArtistMenuAction4(it, artist)() } ?: Unit },
        ),
    )
}

/**
 * Adapts the label-to-action pairs for DropDownMenu, which takes them as varargs spread from an
 * array. The resulting menu fills ArtistListItem's control slot at the end of the row.
 */
@Composable
private fun ListItem(
    artist: Artist,
    onClick: ()->Unit,
    menuItems: List<Pair<String, ()->Unit>>,
) {
    return ArtistListItem(
        artist = artist,
        onClick = onClick,
        control = { DropDownMenu(*menuItems.toTypedArray()) }
    )
}

/**
 * Draws one 72 dp row: a round artwork slot, the name and counts, and the caller's control. A tap
 * anywhere on the surface runs onClick. Both callbacks default to doing nothing, which the item
 * preview relies on.
 */
@Composable
private fun ArtistListItem(
    artist: Artist,
    onClick: () -> Unit = {},
    control: @Composable RowScope.() -> Unit = {},
) {
    val context = LocalContext.current
    Surface(
        modifier = Modifier
            .height(72.dp)
            .clickable { onClick() },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Children stack in order. The white-tinted artist icon on the light-gray circle shows
            // until AsyncImage draws the artwork over it.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(Color.LightGray),
                contentAlignment = Alignment.TopStart
            ) {
                Image(
                    painter = painterResource(R.drawable.menu_artist),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    colorFilter = ColorFilter.tint(color = Color.White)
                )
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(artist.artworkUri)
                        .build(),
                    contentScale = ContentScale.Fit,
                    contentDescription = null
                )
            }
            // The remaining width goes to the text, which pushes the control to the row's end and
            // lets long text end in an ellipsis.
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.weight(1f),
            ) {
                // An empty name shows the unknown-artist string instead of a blank line.
                Text(
                    text = artist.name.ifEmpty { stringResource(id = R.string.unknown_artist) },
                    style = MaterialTheme.typography.subtitle1,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The format string receives the album count first and the track count second. In
                // the item preview, these are 2 and 34.
                Text(
                    text = stringResource(
                        id = R.string.list_item_artist_num_of_songs,
                        artist.numberOfAlbums, artist.numberOfTracks
                    ),
                    color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                    style = MaterialTheme.typography.caption,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            control()
        }
    }
}

/**
 * Renders a single row for an artist with fixed counts and a lambda that returns no items. The
 * menu is empty, and the theme follows the system dark setting.
 */
@PreviewThemes
@Composable
private fun ArtistListItemPreview() {
    val artist = Artist(
        id = "0",
        name = "Artist",
        numberOfAlbums = 2,
        numberOfTracks = 34
    ) { emptyList() }
    SONOCAPlayerTheme(SettingState(), isSystemInDarkTheme()) {
        ArtistListItem(artist = artist, control = { DropDownMenu() })
    }
}

/**
 * Renders the whole screen with five artists, each holding one album of two songs. The reactors
 * are null, so no load, add or playback is submitted.
 */
@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@PreviewThemes
@Composable
private fun ArtistScreenPreview() {
    val song = Song(
        id = "0",
        title = "SongTitle",
        artist = "ArtistName"
    )
    val album = Album(
        id = "0",
        title = "TestAlbum",
        artist = "TestArtist"
    ) { listOf(song, Song(id = "1", title = "SongTitle", artist = "ArtistName")) }
    val artists = (1..5).map {
        Artist(
            id = it.toString(),
            name = "Artist $it"
        ) { listOf(album) }
    }
    val mediaState = MediaState(
        artists = artists
    )
    val playbackState = PlaybackState(
        music = PlaybackStateForMusic(
            player = PreviewMusicPlayer()
        ),
        movie = PlaybackStateForMovie(player = PreviewMoviePlayer())
    )
    // Seeds the cache that the content reads its first state from. The list opens with two groups,
    // A and B, each listing all five artists, although grouping "Artist 1" to "Artist 5" by
    // initial would give a single group A.
    StateCache.apply {
        this.artists = mediaState.artists
        this.grouped = mapOf("A" to mediaState.artists, "B" to mediaState.artists)
    }
    SONOCAPlayerTheme(SettingState(), isSystemInDarkTheme()) {
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        val navController = rememberAnimatedNavController()
        // A collapsed sheet leaves the back handler disabled, and the preview skips that handler
        // anyway.
        val bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
        ArtistScreen(
            navController = navController,
            drawerState = drawerState,
            playbackReactor = null,
            mediaReactor = null,
            playbackState = playbackState,
            mediaState = mediaState,
            bottomSheetState = bottomSheetState
        )
    }
}
