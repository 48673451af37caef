/*
 * Shows the playlist tab: a scaffold with a top bar, then either a loading view or the list of
 * playlists, plus rename and error dialogs. PlaylistScreen asks the media reactor to load
 * playlists and reads media and playback state from the store. PlaylistScreenContent filters those
 * playlists by the search text into local state and draws each one through PlaylistItemContent,
 * ListItem and PlaylistListItem. User choices go back as MediaAction submissions, navigation or
 * playback action objects. The search text is shared between the top bar, which edits it, and the
 * content, which only reads it; with null reactors, as in the previews, submissions do nothing.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.activity.compose.BackHandler
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artworkUri
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMovie
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMusic
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.sonocalib.store.state.playlists
import jp.co.ixmevo.watermelon.ui.component.DropDownMenu
import jp.co.ixmevo.watermelon.ui.component.TextFieldDialog
import jp.co.ixmevo.watermelon.ui.component.dialog.ErrorDialog
import jp.co.ixmevo.watermelon.ui.preview.PreviewMoviePlayer
import jp.co.ixmevo.watermelon.ui.preview.PreviewMusicPlayer
import jp.co.ixmevo.watermelon.ui.screen.MINI_PLAYER_HEIGHT
import jp.co.ixmevo.watermelon.ui.screen.MainNavigationItem
import jp.co.ixmevo.watermelon.ui.screen.tab.component.LoadingView
import jp.co.ixmevo.watermelon.ui.screen.tab.component.ScrollToTopWithTab
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import org.koin.androidx.compose.get
import kotlinx.coroutines.launch

@ExperimentalMaterialApi
@Composable
fun PlaylistScreen(
    navController: NavController,
    drawerState: DrawerState,
    bottomSheetState: BottomSheetState,
    playbackReactor: PlaybackReactor? = get(),
    mediaReactor: MediaReactor? = get(),
    playbackState: PlaybackState = Store.playbackState(),
    mediaState: MediaState = Store.mediaState(),
) {
    // Keyed on Unit, so the load is submitted once each time this screen enters composition, not
    // on every recomposition.
    LaunchedEffect(Unit) {
        mediaReactor?.submit(MediaAction.LoadPlaylists)
    }
    // Both values survive configuration changes. Both are handed to the top bar, while the content
    // receives only the current text.
    val showSearchBar = rememberSaveable { mutableStateOf(false) }
    val searchText = rememberSaveable { mutableStateOf("") }
    val coroutineScope = rememberCoroutineScope()

    // In previews there is no back-press dispatcher for BackHandler to register with, so the
    // handler is added only outside inspection mode.
    if (!LocalInspectionMode.current) {
        // Enabled only while the sheet is expanded, so back collapses the sheet first. Once it is
        // collapsed, back falls through to the default handling.
        BackHandler(bottomSheetState.isExpanded) {
            // collapse() is a suspending animation, so it runs in a scope tied to this
            // composition.
            coroutineScope.launch {
                bottomSheetState.collapse()
            }
        }
    }

    // The scaffold state wraps the caller's drawer state, so the drawer opened from this screen is
    // the same one the caller controls.
    Scaffold(
        scaffoldState = rememberScaffoldState(
            drawerState = drawerState
        ),
        topBar = {
            Surface(
                elevation = 4.dp
            ) {
                // The call returns a composable lambda, and the trailing () invokes it; without
                // it, the top bar would be empty.
                PlaylistScreenTopBarContent(drawerState, showSearchBar, searchText)()
            }
        }
    ) {
        // The loading view replaces the list only while nothing has loaded yet. A reload with
        // three playlists already present keeps those three on screen.
        if (mediaState.isLoading && mediaState.playlists.isEmpty()) {
            LoadingView()
        } else {
            PlaylistScreenContent(
                navController = navController,
                playbackReactor = playbackReactor,
                mediaReactor = mediaReactor,
                playbackState = playbackState,
                mediaState = mediaState,
                searchText = searchText.value
            )
        }
    }
}

@Composable
private fun PlaylistScreenContent(
    navController: NavController,
    playbackReactor: PlaybackReactor?,
    mediaReactor: MediaReactor?,
    playbackState: PlaybackState,
    mediaState: MediaState,
    searchText: String,
) {
    // Taken here because the filter effect below is not composable and cannot call stringResource
    // for the label.
    val context = LocalContext.current

    // Shared with ScrollToTopWithTab at the end, which scrolls this same list.
    val listState = rememberLazyListState()
    // Seeded once from the store. After that it changes only through the effect below, so it
    // can hold a filtered list while the store holds the full one.
    val playlistsState = remember { mutableStateOf(mediaState.playlists) }
    // Null means no dialog is open. A row's rename action stores its playlist here, and the dialog
    // sets it back to null on confirm or cancel.
    val showRenameDialog = remember { mutableStateOf<Playlist?>(null) }

    // Store updates and search text changes both refilter the shown list; empty text shows all.
    // Also runs on first composition with the saved text, so a search restored after recreation is
    // applied at once. The smart-playlist label is passed because non-editable playlists are shown
    // under that label rather than their own name.
    LaunchedEffect(mediaState.playlists, searchText) {
        playlistsState.value = mediaState.playlists(searchText, context.getString(R.string.smart_playlist_name))
    }

    // True when either player is not STOP, so music stopped with a movie running still counts as
    // playing. It is recomputed only when one of the two modes changes.
    val isPlaying = remember(playbackState.music.playingMode, playbackState.movie.playingMode){
        playbackState.music.playingMode != PlaybackState.PlayingMode.STOP ||
                playbackState.movie.playingMode != PlaybackState.PlayingMode.STOP
    }

    // The padding is the navigation bar inset, plus the mini player's height while playing. With a
    // 24dp inset, it is 24dp + MINI_PLAYER_HEIGHT while playing, and it animates back to 24dp on
    // stop rather than jumping.
    val bottomPadding by animateDpAsState(
        targetValue = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding().let {
            it + if (isPlaying) MINI_PLAYER_HEIGHT else 0.dp
        }
    )

    LazyColumn(
        modifier = Modifier.padding(bottom = bottomPadding),
        state = listState
    ) {
        // Read once per content pass, and the whole list goes to every row, so the count and each
        // index come from the same snapshot.
        val list = playlistsState.value
        // Because the count comes from that snapshot, every index stays within the list's bounds.
        items(list.size) { index ->
            PlaylistItemContent(
                list = list,
                playbackReactor = playbackReactor,
                navController = navController,
                showRenameDialog = showRenameDialog,
                mediaReactor = mediaReactor,
                index = index,
            )
        }
    }

    // Only one rename dialog exists at a time, for whichever playlist is held in the state.
    showRenameDialog.value?.let { playlist ->
        TextFieldDialog(
            title = stringResource(id = R.string.dialog_rename_playlist),
            text = stringResource(id = R.string.dialog_input_rename_playlist),
            initialValue = playlist.name,
            onConfirm = { text ->
                mediaReactor?.submit(MediaAction.ChangeNameOfPlaylist(playlist, text))
                showRenameDialog.value = null
            },
            onCancel = remember(showRenameDialog) { {
                showRenameDialog.value = null
            }}
        )
    }

    // Nothing is cleared locally. The dialog stays while mediaState.error is non-null, and
    // dismissing only submits StandBy; with a null reactor, dismissing has no effect.
    mediaState.error?.let {
        ErrorDialog(
            error = it,
            onDismiss = {
                mediaReactor?.submit(MediaAction.StandBy)
            }
        )
    }

    // Ties this list to the Playlist tab, so the tab's scroll-to-top request moves this list.
    ScrollToTopWithTab(
        state = listState,
        target = MainNavigationItem.Playlist
    )
}

/** The row of list[index]: it opens the playlist; its menu plays it, renames, edits or deletes it. */
@Composable
private fun PlaylistItemContent(
    list: List<Playlist>,
    playbackReactor: PlaybackReactor?,
    navController: NavController,
    showRenameDialog: MutableState<Playlist?>,
    mediaReactor: MediaReactor?,
    index: Int,
) {
    val playlist = list[index]
    // An empty playlist offers nothing to play.
    val reactor = playbackReactor?.takeIf { playlist.items.isNotEmpty() }
    // Repeat and shuffle are null when there is no reactor or the playlist is empty, which drops
    // those menu entries. Delete is submitted directly from the menu, with no confirmation here.
    ListItem(
        playlist = playlist,
        onClick = NavigateToPlaylistDetailAction(navController, playlist),
        onRepeat = reactor?.let { PlayRepeatAllAction(it, playlist) },
        onShuffle = reactor?.let { PlayShuffleAllAction(it, playlist) },
        onRename = RenamePlaylistAction(playlist, showRenameDialog),
        onEdit = NavigateToPlaylistEditAction(navController, playlist),
        onDelete = { mediaReactor?.submit(MediaAction.DeletePlaylist(playlist)) },
    )
}

/**
 * Builds the overflow menu in a fixed order: repeat, shuffle, then rename, edit and delete for
 * editable playlists only. An editable empty playlist gets three entries. A non-editable one with
 * items and a reactor gets two. A non-editable empty one passes an empty menu.
 */
@Composable
internal fun ListItem(
    playlist: Playlist,
    onClick: () -> Unit,
    onRepeat: (() -> Unit)?,
    onShuffle: (() -> Unit)?,
    onRename: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // also is inline, so the stringResource calls inside it still run in the composable context.
    val menuItems = mutableListOf<Pair<String, () -> Unit>>().also {
        if (onRepeat != null) {
            it.add(stringResource(id = R.string.list_item_menu_all_repeat) to onRepeat)
        }
        if (onShuffle != null) {
            it.add(stringResource(id = R.string.list_item_menu_all_shuffle) to onShuffle)
        }
        if (playlist.canEdit) {
            it.add(stringResource(id = R.string.listimte_menu_rename_playlist) to onRename)
            it.add(stringResource(id = R.string.listimte_menu_edit_playlist) to onEdit)
            it.add(stringResource(id = R.string.listimte_menu_remove_playlist) to onDelete)
        }
    }

    PlaylistListItem(
        playlist = playlist,
        onClick = onClick
    ) {
        // The pairs are spread into DropDownMenu's vararg in the order they were added.
        DropDownMenu(*menuItems.toTypedArray())
    }
}

/**
 * Draws a 72dp row that is clickable across its whole area: thumbnail, name, item count, then the
 * caller's control in the trailing slot.
 */
@Composable
internal fun PlaylistListItem(
    playlist: Playlist,
    onClick: () -> Unit = {},
    control: @Composable () -> Unit,
) {
    val context = LocalContext.current

    Box(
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
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(Color.LightGray)
            ) {
                // The icon is drawn first, and the artwork is drawn over it in the same box. The
                // icon stays visible when there is no artwork or the load fails, because no
                // placeholder or error painter is set.
                Image(
                    painter = painterResource(id = R.drawable.menu_song),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(8.dp),
                    colorFilter = ColorFilter.tint(Color.White)
                )
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(playlist.artworkUri)
                        .build(),
                    contentDescription = null,
                    contentScale = ContentScale.Fit
                )
            }

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Non-editable playlists show the shared smart-playlist label instead of their own
                // name, the same label the search filter matches against.
                Text(
                    text = if (playlist.canEdit) playlist.name else stringResource(id = R.string.smart_playlist_name),
                    color = MaterialTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.subtitle1,
                )

                // The item count is formatted into the resource string, e.g. 0 for an empty
                // playlist.
                Text(
                    text = stringResource(
                        id = R.string.list_item_num_of_songs,
                        playlist.items.size
                    ),
                    color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.caption,
                )
            }

            // The weighted column takes whatever width is left after the thumbnail and this
            // control.
            control()
        }
    }
}

@PreviewThemes
@Composable
private fun ArtistListItemPreview() {
    // An editable empty playlist with the default click handler and an empty control slot.
    val playlist = Playlist("0", "PlayList", emptyList(), true)

    SONOCAPlayerTheme(state = SettingState(), isSystemInDarkTheme()) {
        Surface {
            PlaylistListItem(playlist = playlist) {}
        }
    }
}

@ExperimentalAnimationApi
@ExperimentalMaterialApi
@PreviewThemes
@Composable
private fun PlaylistScreenPreview() {
    val playlistName = "PlayList "
    // Ids run "1" to "4" and names "PlayList 1" to "PlayList 4". Only the first is non-editable,
    // so it shows the smart label and, being empty too, gets no menu entries.
    val playlists = (1..4).map { Playlist(it.toString(), playlistName + it, emptyList(), it > 1) }
    val playback = PlaybackState(
        music = PlaybackStateForMusic(
            player = PreviewMusicPlayer()
        ),
        movie = PlaybackStateForMovie(
            player = PreviewMoviePlayer()
        )
    )
    val playlist = MediaState(playlists = playlists)

    SONOCAPlayerTheme(state = SettingState(), isSystemInDarkTheme()) {
        val controller = rememberAnimatedNavController()
        val drawerState = rememberDrawerState(DrawerValue.Closed)
        val bottomSheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)
        // Null reactors make load, rename, delete and playback do nothing. The media state is
        // passed in directly, so the four playlists appear without any load.
        PlaylistScreen(
            controller,
            drawerState,
            bottomSheetState,
            playbackReactor = null,
            mediaReactor = null,
            playbackState = playback,
            mediaState = playlist
        )
    }
}
