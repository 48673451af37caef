/*
 * Edits one playlist taken from the media state. Rows come from a local copy of its items, so a
 * drag shows immediately, while deletes and reorders go through handlers given the media reactor.
 * The local copy is rebuilt whenever the store's playlist changes. The handlers are created once
 * and see the current playlist through a shared state holder. SwipeToDismissBackground and
 * PlaylistEditListItem provide a swipe background and a row body.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.DismissState
import androidx.compose.material.Icon
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.PlaylistItem
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.ui.component.EdgeToEdgeScaffold
import jp.co.ixmevo.watermelon.ui.component.SONOCAPlayerDefaults
import org.burnoutcrew.reorderable.ReorderableState
import org.burnoutcrew.reorderable.rememberReorderState
import org.burnoutcrew.reorderable.reorderable
import org.koin.androidx.compose.get

/**
 * Reorders a playlist's songs by long-press dragging and deletes one by swiping it to the start.
 */
@Composable
fun PlaylistEditScreen(
    playlistId: String,
    navController: NavController?,
    mediaReactor: MediaReactor? = get(),
    mediaState: MediaState = Store.mediaState(),
) {
    // A playlist id that is not in the state ends the composable with nothing drawn.
    val playlist = mediaState.playlists.firstOrNull { it.id == playlistId } ?: return
    val playlistState = remember { mutableStateOf(playlist) }
    // The handlers read the latest playlist when they run.
    LaunchedEffect(playlist) { playlistState.value = playlist }
    // Keyed on the playlist, so any new playlist value from the store discards local moves and
    // starts again from the store's order.
    val reorderItems = remember(playlist) { mutableStateOf(playlist.items) }
    // Remembered without keys, so the same handler objects live for the whole screen and rely on
    // playlistState for fresh data.
    val onDelete = remember { DeleteSongHandler(mediaReactor, playlistState) }
    val onReorder = remember { ReorderSongsHandler(mediaReactor, playlistState) }
    val reorderState = rememberReorderState()
    EdgeToEdgeScaffold(
        topBar = { SONOCAPlayerDefaults.TopAppBar(title = playlist.name, navController = navController) },
    ) { padding ->
        LazyColumn(
            state = reorderState.listState,
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .reorderable(reorderState) { from, to ->
                    reorderItems.value = reorderItems.value.toMutableList().apply { add(to, removeAt(from)) }
                    // The local list has already moved when the handler is told. With [A, B, C],
                    // moving from 0 to 2 removes A to leave [B, C], then inserts it at 2 to give
                    // [B, C, A]; the handler receives the same 0 and 2.
                    onReorder(from, to)
                },
        ) {
            // Stable keys let each row keep its own state, such as a swipe in progress, while it
            // moves.
            itemsIndexed(reorderItems.value, key = PlaylistEditListKey) { index, _ ->
                PlaylistEditItem(index, reorderItems.value, onDelete, reorderState, reorderItems)
            }
        }
    }
}

/** Shown under a row while it is swiped away. */
@Composable
internal fun SwipeToDismissBackground(dismissState: DismissState) {
    // Coloured only while a swipe has a direction; at rest the area stays transparent.
    val color = if (dismissState.dismissDirection != null) Color(0xFFD32F2F) else Color.Transparent
    Box(
        modifier = Modifier.fillMaxSize().background(color).padding(horizontal = 16.dp),
        contentAlignment = Alignment.CenterEnd,
    ) {
        Icon(Icons.Default.Delete, contentDescription = null, tint = Color.White)
    }
}

/** A song of the playlist being edited, with the handle that shows it can be dragged. */
@Composable
internal fun PlaylistEditListItem(item: PlaylistItem, reorderState: ReorderableState) {
    // The surface background makes the row opaque, hiding the swipe background until the row is
    // moved aside.
    ListItem(
        modifier = Modifier.background(MaterialTheme.colors.surface),
        text = { Text(item.title) },
        secondaryText = { Text(item.artist) },
        trailing = { Icon(Icons.Default.DragHandle, contentDescription = null) },
    )
}
