/*
 * Shows the album tab: a searchable list of albums grouped under sticky first-letter headers, each
 * row with artwork, title, artist and a menu to play the album or add its songs to a playlist.
 * AlbumScreen asks the media reactor to load albums and hosts the app bar, the search state and
 * the back handling. AlbumScreenContent filters mediaState by the query, groups the albums in the
 * background and renders them. StateCache keeps the last album list and its grouping between
 * compositions, so returning to the tab shows the list at once and regrouping is skipped when the
 * albums have not changed. ListItem resolves the artist label and AlbumListItem draws one row.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.activity.compose.BackHandler
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.material.rememberDrawerState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artworkUri
import jp.co.ixmevo.watermelon.sonocalib.data.entity.elementsEqual
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.ui.screen.AnalyticsForPlayMusic
import jp.co.ixmevo.watermelon.ui.util.MusicPlayerUtil
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMovie
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMusic
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.sonocalib.store.state.albums
import jp.co.ixmevo.watermelon.ui.component.DropDownMenu
import jp.co.ixmevo.watermelon.ui.component.LifecycleListener
import jp.co.ixmevo.watermelon.ui.component.dialog.ErrorDialog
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
 * Reactors default to Koin instances and states to the Store; previews pass null reactors, which
 * turns every submit into a no-op through the safe calls.
 */
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@Composable
fun AlbumScreen(
    navController: NavController,
    drawerState: DrawerState,
    bottomSheetState: BottomSheetState,
    playbackReactor: PlaybackReactor? = get(),
    mediaReactor: MediaReactor? = get(),
    playbackState: PlaybackState = Store.playbackState(),
    mediaState: MediaState = Store.mediaState()
) {
    // Keyed on Unit, so this load request is sent once when the screen enters composition, not on
    // each recomposition.
    LaunchedEffect(Unit) {
        mediaReactor?.submit(MediaAction.LoadAlbums)
    }
    // 検索
    val isSearchActive = rememberSaveable { mutableStateOf(false) }
    // rememberSaveable keeps the search flag and text across configuration changes; the text is
    // passed down as the filter for the album list.
    val query = rememberSaveable { mutableStateOf("") }

    val coroutineScope = rememberCoroutineScope()
    // Inspection mode is true in previews, where BackHandler is left out.
    val isPreview = LocalInspectionMode.current
    if (!isPreview) {
        // Enabled only while the bottom sheet is expanded, so in other states the back press goes
        // to the other handlers.
        BackHandler(bottomSheetState.isExpanded) {
            coroutineScope.launch {
                bottomSheetState.collapse()
            }
        }  // アルバムページでバックキーで再生画面を閉じる
    }

    // The scaffold reuses the caller's drawerState, so the drawer opened from the app bar is the
    // same one the caller controls.
    Scaffold(
        scaffoldState = rememberScaffoldState(drawerState = drawerState),
        topBar = {
            Surface(
                elevation = 4.dp
            ) {
                // AlbumScreenAppBar returns a composable, which the trailing () invokes at once
                // inside the Surface.
                AlbumScreenAppBar(
                    drawerState = drawerState,
                    showSearchBar = isSearchActive,
                    searchText = query,
                )()
            }
        }
    ) { innerPadding ->
        if (mediaState.isLoading && mediaState.albums.isEmpty()) {
            // ロード中
            LoadingView()
        } else {
            // Also reached while loading if albums are already present, so a reload keeps the old
            // list visible instead of replacing it with the spinner.
            AlbumScreenContent(
                navController = navController,
                playbackReactor = playbackReactor,
                mediaReactor = mediaReactor,
                playbackState = playbackState,
                mediaState = mediaState,
                searchText = query.value
            )
        }
    }
}


/**
 * Holds two album states: albums, the filtered list, and grouped, its letter-keyed map; each
 * change to albums restarts the grouping effect, and the LazyColumn renders only grouped.
 */
@ExperimentalFoundationApi
@Composable
private fun AlbumScreenContent(
    navController: NavController,
    playbackReactor: PlaybackReactor?,
    mediaReactor: MediaReactor?,
    playbackState: PlaybackState,
    mediaState: MediaState,
    searchText: String
) {
    // Shared with ScrollToTopWithTab at the end, which is given this list state together with the
    // album tab.
    val listState = rememberLazyListState()

    // Both states start from StateCache, so a fresh composition shows the last grouped list before
    // any effect runs.
    val albums = remember { mutableStateOf(StateCache.albums) }
    val grouped = remember { mutableStateOf(StateCache.grouped) }
    // Keyed on the list value, so assigning a new list cancels a grouping still running for the
    // previous one and starts over.
    LaunchedEffect(albums.value) {
        // An empty result, such as a query matching nothing, clears the groups and also empties
        // the cache.
        if (albums.value.isEmpty()) {
            println("_/_/ 0 album(s)")
            grouped.value = emptyMap()

            StateCache.albums = albums.value
            StateCache.grouped = grouped.value
        } else {
            println("_/_/ ${albums.value.size} album(s)")
            // When the new list matches the cached one element by element, grouped already holds
            // the cached map from initialisation, so regrouping would only repeat work.
            if (albums.value.elementsEqual(StateCache.albums)) {
                // albumsとcacheの内容が一緒なら処理しない
                println("_/_/ albums 同じ")
                // 処理しなくていい
            } else {
                // abc順に更新
                withContext(Dispatchers.Default) {
                    // Groups on Dispatchers.Default to keep the main thread free. A title starting
                    // with an ASCII letter goes under that letter in upper case; anything else,
                    // including an empty title through the '#' fallback, goes under "#". Example:
                    // "abbey" → "A", "Zoo" → "Z", "1999" → "#", "" → "#".
                    grouped.value = albums.value
                        .groupBy { album ->
                            val prefix = album.title.firstOrNull() ?: '#'
                            // Only the ASCII ranges A–Z and a–z count as letters, so accented or
                            // non-Latin first characters end up under "#".
                            if (prefix.code in 0x0041..0x005a || prefix.code in 0x0061..0x007a) {
                                // ABC albums
                                prefix.uppercase()
                            } else {
                                // others
                                "#"
                            }
                        }
                        .toSortedMap(
                            Comparator { key1, key2 ->
                                return@Comparator when {
                                    // The "#" key always sorts after every letter key, and letters
                                    // compare as strings; keys {"#", "C", "A"} come out as A, C,
                                    // #.
                                    key1 == "#" -> 1
                                    key2 == "#" -> -1
                                    key1 > key2 -> 1
                                    key1 < key2 -> -1
                                    else -> 0
                                }
                            }
                        )
                }

                // The cache is written only after grouping finishes, so it never pairs a new album
                // list with an old grouping.
                StateCache.albums = albums.value
                StateCache.grouped = grouped.value
            }
        }
    }

    // Mediaステートへアルバム再読み込み & クエリのバインド
    val songsForDialog = remember { mutableStateOf<List<Song>?>(null) }
    // The filtered result feeds albums, which in turn triggers the grouping effect above.
    LaunchedEffect(mediaState.albums, searchText) {
        // Runs on every reload and query change, including the first composition. While a search
        // is active, a reload must not overwrite the filtered list with all albums.
        albums.value = mediaState.albums(searchText)
    }
    // Asks for a fresh album load each time the screen resumes, so library changes made while the
    // app was in the background show up.
    LifecycleListener { event ->
        if (event == Lifecycle.Event.ON_RESUME)
            mediaReactor?.submit(MediaAction.LoadAlbums)
    }

    // Mini-Playerの高さだけpadding
    val musicPlayingMode = playbackState.music.playingMode
    // Both modes are read here so the remember below can be keyed on them and recomputed when
    // either player starts or stops.
    val moviePlayingMode = playbackState.movie.playingMode
    // The mini player counts as visible while either the music or the movie player is in any mode
    // other than STOP.
    val isMiniPlayerVisible = remember(musicPlayingMode, moviePlayingMode) {
        with(playbackState) {
            music.playingMode != PlaybackState.PlayingMode.STOP || movie.playingMode != PlaybackState.PlayingMode.STOP
        }
    }
    // The bottom padding is the navigation bar inset plus MINI_PLAYER_HEIGHT while the mini player
    // shows; when both players stop it animates back down to the inset alone, so the last row is
    // never hidden behind the player.
    val paddingBottom by animateDpAsState(
        targetValue = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() +
                if (isMiniPlayerVisible) MINI_PLAYER_HEIGHT else 0.dp
    )

    // Rows are emitted per group in the map's sorted order, each group a sticky header followed by
    // its albums.
    LazyColumn(
        modifier = Modifier.padding(bottom = paddingBottom),
        state = listState
    ) {
        // 頭文字ごとにヘッダーとアルバムを並べる
        for ((key, value) in grouped.value) {
            // stickyHeader is the reason for the ExperimentalFoundationApi opt-in; the surface
            // background hides rows that scroll underneath the pinned header.
            stickyHeader {
                Text(
                    text = key,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colors.surface)
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    style = MaterialTheme.typography.subtitle2
                )
            }
            // The index is ignored, and without item keys rows are identified by their position.
            itemsIndexed(value) { _, album ->
                ListItem(
                    album = album,
                    onClick = {
                        navController.navigate("${NavRoute.AlbumDetail}/${album.id}")
                    },
                    menuItems = listOf(
                        stringResource(R.string.play) to {
                            // The tab is set before playback starts so the play is counted under
                            // the album tab.
                            AnalyticsForPlayMusic.playingTab = Analytics.Tab.ALBUM
                            // Passes album.songs itself, without invoking it, whereas the playlist
                            // action below invokes it to get a concrete list.
                            MusicPlayerUtil.playSong(0, album.songs, playbackReactor)
                        },
                        stringResource(R.string.add_to_playlist) to {
                            // A non-null value makes the playlist dialog below appear with these
                            // songs.
                            songsForDialog.value = album.songs()
                        }
                    )
                )
            }
        }
    }

    // The dialog stays while songsForDialog is non-null; selecting and cancelling both reset it to
    // null to close it, and selecting first submits the captured songs to the chosen playlist.
    songsForDialog.value?.let { temp ->
        PlaylistSelectDialog(
            onSelected = { playlist ->
                mediaReactor?.submit(
                    MediaAction.AddSongsToPlaylist(playlist, temp)
                )
                songsForDialog.value = null
            },
            onCancel = {
                songsForDialog.value = null
            }
        )
    }

    // エラーダイアログ
    mediaState.error?.let {
        // Dismissing only submits StandBy; the dialog stays on screen until mediaState.error
        // becomes null.
        ErrorDialog(
            error = it,
            onDismiss = {
                mediaReactor?.submit(MediaAction.StandBy)
            }
        )
    }

    // Given the list state and the album tab as its target, so scrolling can be driven from the
    // tab bar.
    ScrollToTopWithTab(
        state = listState,
        target = MainNavigationItem.Album
    )
}

/**
 * Works out whether to show the various-artists label and hands the rest of the row to
 * AlbumListItem, turning menuItems into the dropdown entries.
 */
@Composable
private fun ListItem(
    album: Album,
    onClick: () -> Unit,
    menuItems: List<Pair<String, () -> Unit>>
) {
    // Various Artists かどうか（判定済みならキャッシュの値）
    val isVariousArtists = remember { mutableStateOf(VACache.get(album) ?: false) }
    // Re-runs whenever a different album is bound to this row; the check runs on the IO dispatcher
    // and gets the state holder so it can update the label later.
    LaunchedEffect(album) {
        launch(Dispatchers.IO) {
            loadVariousArtists(album, isVariousArtists)
        }
    }

    // Artist precedence: the various-artists label when flagged, else the album artist, else the
    // unknown-artist label for an empty artist string.
    AlbumListItem(
        title = album.title,
        artist = if (isVariousArtists.value) stringResource(id = R.string.various_artists)
        else album.artist.ifEmpty { stringResource(R.string.unknown_artist) },
        image = album.artworkUri,
        onClick = onClick,
        control = {
            DropDownMenu(*menuItems.toTypedArray())
        }
    )
}

/**
 * Draws one fixed 72dp row with artwork on the left, two single-line texts in the middle and the
 * optional control slot at the end; a click anywhere on the row calls onClick.
 */
@Composable
private fun AlbumListItem(
    title: String,
    artist: String,
    image: Any? = null,
    onClick: () -> Unit = {},
    control: @Composable RowScope.() -> Unit = {},
) {
    // The context is needed to build Coil's ImageRequest.
    val context = LocalContext.current
    Surface(
        modifier = Modifier
            .height(72.dp)
            .clickable { onClick() }
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // A light grey tile clipped to the small shape holds the artwork.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(Color.LightGray),
                contentAlignment = Alignment.TopStart
            ) {
                // A white-tinted icon is drawn first, so it stays visible wherever the artwork on
                // top draws nothing.
                Image(
                    painter = painterResource(id = R.drawable.menu_song),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    colorFilter = ColorFilter.tint(Color.White),
                    contentDescription = null
                )
                // Scaled with Fit, so artwork that is not square leaves part of the tile
                // uncovered.
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(image)
                        .build(),
                    contentDescription = null,
                    contentScale = ContentScale.Fit
                )
            }

            // Weight 1f gives the texts all width left over after the artwork and the control,
            // keeping the control at the far end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // One line with ellipsis keeps long titles from growing past the fixed row height.
                Text(
                    text = title,
                    style = MaterialTheme.typography.subtitle1,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The artist is drawn at medium alpha so it reads as secondary to the title.
                Text(
                    text = artist,
                    style = MaterialTheme.typography.caption,
                    color = MaterialTheme.colors.onSurface.copy(ContentAlpha.medium),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }

            // Runs in the row's RowScope, so the control can use row modifiers such as weight.
            control()
        }
    }
}

/**
 * Shows rows with long and short text to check ellipsis, plus one row whose control is plain text.
 */
@PreviewThemes
@Composable
private fun AlbumListItemPreview() {
    // The theme gets a default SettingState and follows the system dark mode.
    SONOCAPlayerTheme(
        SettingState(),
        isSystemInDarkTheme()
    ) {
        Surface {
            Column {
                AlbumListItem(
                    title = "Album Album Album Album",
                    artist = "Artist Artist Artist Artist Artist Artist"
                )
                AlbumListItem(
                    title = "Album Title",
                    artist = "Artist"
                )
                AlbumListItem(
                    title = "Title",
                    artist = "Artist"
                )
                AlbumListItem(
                    title = "Album Album Album Album",
                    artist = "Artist Artist Artist Artist Artist Artist",
                    control = {
                        Text(
                            text = "1",
                            color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                            textAlign = TextAlign.End
                        )
                    }
                )
            }
        }
    }
}

@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@PreviewThemes
@Composable
private fun AlbumScreenPreview() {
    // Uses preview players so the playback state can be built without real media.
    val playbackState = PlaybackState(
        music = PlaybackStateForMusic(
            player = PreviewMusicPlayer()
        ),
        movie = PlaybackStateForMovie(
            player = PreviewMoviePlayer()
        )
    )
    // Four albums with ids "0" to "3", the same title and artist, and providers that return no
    // songs.
    val mediaState = MediaState(
        albums = (0..3).map { Album(it.toString(), "Title", "Artist", { emptyList() }) }
    )

    // キャッシュにぶち込む
    StateCache.albums = mediaState.albums
    // The same four albums are put under both "A" and "B"; since the screen starts from this
    // cache, the preview shows this hand-made grouping rather than one computed from the titles.
    StateCache.grouped = mapOf("A" to mediaState.albums, "B" to mediaState.albums)

    SONOCAPlayerTheme(
        SettingState(),
        isSystemInDarkTheme()
    ) {
        // Null reactors turn load and playback requests into no-ops, and inspection mode skips the
        // back handler.
        AlbumScreen(
            navController = rememberAnimatedNavController(),
            drawerState = rememberDrawerState(DrawerValue.Closed),
            bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed),
            playbackReactor = null,
            mediaReactor = null,
            playbackState = playbackState,
            mediaState = mediaState,
        )
    }
}
