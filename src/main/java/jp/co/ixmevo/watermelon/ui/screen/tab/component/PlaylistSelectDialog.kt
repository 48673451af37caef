/*
 * Shows a modal list for picking a playlist, topped by a row that creates a new one.
 * PlaylistSelectDialog wraps the content in a Dialog. The content asks MediaReactor to load
 * playlists when it first appears, lists the editable playlists from MediaState, and hands a
 * tapped playlist to onSelected. Creating a playlist goes through a nested TextFieldDialog, which
 * submits CreatePlaylist and records a pending analytics action. AnalyticsForPlaylist logs that
 * action when MediaState's playlist list next changes. PlaylistCell and NewPlaylistCell draw the
 * rows with the same 72dp layout.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.component

import android.content.res.Configuration
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.paddingFromBaseline
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import coil.request.ImageRequest
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Playlist
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artworkUri
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.Text
import jp.co.ixmevo.watermelon.ui.component.TextButton
import jp.co.ixmevo.watermelon.ui.component.TextFieldDialog
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import jp.co.ixmevo.watermelon.ui.theme.dialog
import org.koin.androidx.compose.get

/**
 * Dismissing the Dialog by back press or an outside tap calls onCancel, the same callback as the
 * Cancel button.
 */
@Composable
fun PlaylistSelectDialog(
    onSelected: (Playlist) -> Unit,
    onCancel: () -> Unit
) {
    Dialog(onDismissRequest = onCancel) {
        PlaylistSelectDialogContent(
            onSelected = onSelected,
            onCancel = onCancel
        )
    }
}

/**
 * The reactor and state are default parameters, so the preview can pass a null reactor and a fixed
 * MediaState. With a null reactor every submit is skipped.
 */
@Composable
private fun PlaylistSelectDialogContent(
    mediaReactor: MediaReactor? = get(),
    mediaState: MediaState = Store.mediaState(),
    onSelected: (Playlist) -> Unit,
    onCancel: () -> Unit
) {
    // Whether the name-entry dialog is open. It is remembered only while this content stays in
    // composition, so it resets when the dialog is reopened.
    var showInputDialog by remember { mutableStateOf(false) }

    // The key is Unit, so LoadPlaylists is submitted once when the content first composes, not on
    // recomposition. The list fills in when MediaState's playlists update.
    LaunchedEffect(Unit) { mediaReactor?.submit(MediaAction.LoadPlaylists) }

    // The Surface takes 90% of the height available to the dialog.
    Surface(
        modifier = Modifier.fillMaxHeight(0.9f),
        shape = MaterialTheme.shapes.dialog,
        color = MaterialTheme.colors.surface,
        elevation = 4.dp
    ) {
        Column {
            val headerModifier = Modifier.height(64.dp).padding(horizontal = 24.dp)
            Box(modifier = headerModifier, contentAlignment = Alignment.TopStart) {
                Text(
                    R.string.playlist_add,
                    modifier = Modifier.paddingFromBaseline(top = 40.dp),
                    style = MaterialTheme.typography.subtitle1
                )
            }

            Divider()
            // With weight(1f) the list gets only the height left by the header and the button row,
            // so Cancel stays visible however many playlists there are.
            LazyColumn(modifier = Modifier.weight(1f)) {
                item {
                    // The create row is always the first item, even with no playlists. It only
                    // opens the name dialog and never calls onSelected.
                    NewPlaylistCell(onClick = { showInputDialog = true })
                }
                // Only playlists the user may edit take songs; the smart playlist does not.
                items(mediaState.playlists.filter { it.canEdit }) { playlist ->
                    PlaylistCell(playlist, onSelected)
                }
            }
            Divider()
            Row(
                modifier = Modifier.fillMaxWidth().padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)
            ) {
                // Cancel only calls onCancel. Hiding the dialog is left to the caller, because
                // this content holds no visibility state of its own.
                TextButton(R.string.cancel, { onCancel() })
            }
        }
    }

    if (showInputDialog) {
        val title = stringResource(R.string.dialog_new_playlist)
        val hint = stringResource(R.string.dialog_input_new_playlist_name)
        // The name is trimmed before use. For example, "  Mix  " is submitted as "Mix" and closes
        // the dialog, while "   " trims to empty, so nothing is submitted and the dialog stays
        // open.
        TextFieldDialog(title, hint,
            onConfirm = {
                it.trim().let { name ->
                    if (name.isNotEmpty()) {
                        // The action is marked as pending before the submit, so
                        // AnalyticsForPlaylist can log it on the playlist change that follows. The
                        // new playlist is not passed to onSelected.
                        AnalyticsForPlaylist.action = Analytics.PlaylistAction.CREATE
                        mediaReactor?.submit(MediaAction.CreatePlaylist(name))
                        showInputDialog = false
                    }
                }
            },
            onCancel = {
                AnalyticsForPlaylist.action = null
                showInputDialog = false
            }
        )
    }

    // This runs on every composition of the content, but its effect restarts only when the
    // playlists value changes.
    AnalyticsForPlaylist(mediaState)
}

/**
 * Tapping anywhere in the 72dp row passes this playlist to onClick.
 */
@Composable
internal fun PlaylistCell(playlist: Playlist, onClick: (Playlist) -> Unit) {
    val context = LocalContext.current
    val outerModifier = Modifier.height(72.dp).clickable { onClick(playlist) }
    Box(modifier = outerModifier, contentAlignment = Alignment.TopStart) {
        val innerModifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
        Row(
            modifier = innerModifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // artwork
            val artworkModifier = Modifier
                .size(56.dp)
                .clip(MaterialTheme.shapes.small)
                .background(Color.LightGray)
            // The placeholder icon is drawn first and the AsyncImage is stacked over it in the
            // same Box. The icon therefore stays visible wherever the artwork is missing, fails to
            // load, or leaves margins under ContentScale.Fit.
            Box(modifier = artworkModifier, contentAlignment = Alignment.TopStart) {
                Image(
                    painter = painterResource(R.drawable.menu_song),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize().padding(8.dp),
                    colorFilter = ColorFilter.tint(Color.White)
                )
                AsyncImage(
                    model = ImageRequest.Builder(context).data(playlist.artworkUri).build(),
                    contentDescription = null,
                    contentScale = ContentScale.Fit
                )
            }

            // labels
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = playlist.name,
                    color = MaterialTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.subtitle1
                )
                // The song count comes from playlist.items.size, formatted into
                // list_item_num_of_songs. For example, a playlist with 12 items shows that string
                // with 12, and an empty one shows 0.
                Text(
                    text = stringResource(R.string.list_item_num_of_songs, playlist.items.size),
                    color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.caption
                )
            }
        }
    }
}

/**
 * This row uses the same geometry as PlaylistCell, so it lines up with the playlist rows. The add
 * icon is centred at 32dp instead of filling the artwork box.
 */
@Composable
internal fun NewPlaylistCell(onClick: () -> Unit) {
    val outerModifier = Modifier.height(72.dp).clickable { onClick() }
    Box(modifier = outerModifier, contentAlignment = Alignment.TopStart) {
        val innerModifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
        Row(
            modifier = innerModifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // artwork
            val artworkModifier = Modifier
                .size(56.dp)
                .clip(MaterialTheme.shapes.small)
                .background(Color.LightGray)
            Box(modifier = artworkModifier, contentAlignment = Alignment.Center) {
                Image(
                    imageVector = Icons.Default.Add,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    colorFilter = ColorFilter.tint(Color.White)
                )
            }

            // labels
            Text(R.string.dialog_new_playlist, style = MaterialTheme.typography.subtitle1)
        }
    }
}

// Logs the pending playlist action once the playlists have been updated
@Composable
private fun AnalyticsForPlaylist(mediaState: MediaState) {
    // The effect is keyed on mediaState.playlists, so it runs on first composition and again
    // whenever that value stops being equal to the previous one. Any change counts, including the
    // result of the initial load. A pending action is therefore logged on the first change after
    // it was set.
    LaunchedEffect(mediaState.playlists) {
        AnalyticsForPlaylist.action?.let { action ->
            Analytics.log(Analytics.Event.Playlist(action))
            // Clearing the action stops later playlist updates from logging it again. The input
            // dialog's cancel also clears it, so an abandoned creation is never logged.
            AnalyticsForPlaylist.action = null
        }
    }
}

/**
 * The two annotations render the same preview in light and night mode.
 */
@Preview(
    showSystemUi = true
)
@Preview(
    showSystemUi = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL
)
@Composable
private fun PlaylistSelectDialogPreview() {
    // Builds three sample playlists with ids "1" to "3" and names "Playlist 1" to "Playlist 3".
    // Each has no items and true as its last argument.
    val playlists = mutableListOf<Playlist>().also {
        (1..3).forEach { i ->
            Playlist(
                "$i",
                "Playlist $i",
                emptyList(),
                true
            ).let { playlist ->
                it.add(playlist)
            }
        }
    }
    // The theme follows the preview's night mode, as does the background colour below.
    SONOCAPlayerTheme(SettingState(), isSystemInDarkTheme()) {
        // The background is white in dark mode and black in light mode, so it contrasts with the
        // dialog's surface.
        Surface(color = if (isSystemInDarkTheme()) Color.White else Color.Black) {
            // With a null reactor, both the load effect and any create submit do nothing, so the
            // list shows only the fixed state passed here.
            PlaylistSelectDialogContent(
                mediaReactor = null,
                mediaState = MediaState(playlists = playlists),
                onSelected = {},
                onCancel = {}
            )
        }
    }
}
