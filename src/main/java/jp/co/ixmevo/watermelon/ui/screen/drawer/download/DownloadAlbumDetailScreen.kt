/*
 * Shows the detail page of one activated album and lets the user download it. The screen looks the
 * content up by serial code, then layers a background, a fading top bar, a header with the
 * download button, and the song list. DownloadReactor and MediaReactor receive actions, and
 * DownloadState, MediaState and NotificationCenter notifications drive the dialogs. A
 * DownloadCompleted notification records an id and content, which reloads the albums. The
 * resulting change to mediaState.albums opens a completion dialog, and closing it posts
 * DownloadCompletedForAlbum and resets the reactor to StandBy. The header's root position is
 * written to a shared MutableStateFlow that the top bar receives.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import android.app.Activity
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ContentAlpha
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.zIndex
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.component.DownloadSongListItem
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.NotificationCenter
import jp.co.ixmevo.watermelon.common.activationState
import jp.co.ixmevo.watermelon.common.downloadState
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.image
import jp.co.ixmevo.watermelon.sonocalib.reactor.DownloadAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.DownloadReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.ActivationState
import jp.co.ixmevo.watermelon.sonocalib.store.state.DownloadState
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.FadingTopBar
import jp.co.ixmevo.watermelon.ui.component.LifecycleEvent
import jp.co.ixmevo.watermelon.ui.component.dialog.ErrorDialogForDownload
import jp.co.ixmevo.watermelon.ui.component.dialog.ProgressDialog
import jp.co.ixmevo.watermelon.ui.component.dialog.SimpleDialog
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.component.AnalyticsForDownload
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.component.DownloadDetailBackground
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.component.LargeFileWarningDialog
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.koin.androidx.compose.get

/**
 * Entry composable for the screen. Its reactor and state parameters default to Koin instances and
 * Store state, and previews replace them with nulls and plain state objects.
 */
@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
internal fun DownloadAlbumDetailScreen(
    serialCode: String,
    downloadReactor: DownloadReactor? = get<DownloadReactor>(),
    mediaReactor: MediaReactor? = get<MediaReactor>(),
    downloadState: DownloadState = Store.downloadState(),
    mediaState: MediaState = Store.mediaState(),
    activationState: ActivationState = Store.activationState(),
    navController: NavController? = null
) {
    // Look up the activated content by serial code, ignoring case
    val info = remember(serialCode) {
        // The lookup is keyed only on serialCode, so later changes to activationState.contents are
        // not picked up. With no match, the fallback MediaInfo still lets the screen compose.
        activationState.contents.firstOrNull {
            it.serialCode.uppercase() == serialCode.uppercase()
        } ?: MediaInfo("")
    }

    Box(
        contentAlignment = Alignment.TopStart
    ) {
        // The background is placed first in the Box, so the content draws over it.
        DownloadDetailBackground(mediaInfo = info)
        // Only the content gets statusBarsPadding, so the background still reaches under the
        // status bar.
        DownloadAlbumDetailContent(
            mediaInfo = info,
            downloadReactor = downloadReactor,
            mediaReactor = mediaReactor,
            downloadState = downloadState,
            mediaState = mediaState,
            navController = navController,
            modifier = Modifier.statusBarsPadding()
        )
    }

    // Analytics is composed outside the Box and sees the same downloadState and serial code as the
    // content.
    AnalyticsForDownload(
        downloadState = downloadState,
        serialCode = serialCode
    )
}

/**
 * Holds the screen's dialog state and connects NotificationCenter events, reactor actions and
 * state changes to the list and the dialogs.
 */
@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
private fun DownloadAlbumDetailContent(
    mediaInfo: MediaInfo,
    downloadReactor: DownloadReactor?,
    mediaReactor: MediaReactor?,
    downloadState: DownloadState,
    mediaState: MediaState,
    navController: NavController?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // This flow is written by the header's onGloballyPositioned callback and read by FadingTopBar,
    // which links the two without recomposing this function.
    val offsetFlow = remember { MutableStateFlow(Offset.Zero) }

    // This scope belongs to the composition, so work launched from dialog callbacks is cancelled
    // when the screen leaves.
    val composableScope = rememberCoroutineScope()

    // registeredContent and registeredId are filled by the DownloadCompleted collector. The id
    // also decides whether an album change opens the completion dialog.
    val registeredContent = remember { mutableStateOf<MediaInfo?>(null) }
    val registeredId = remember { mutableStateOf<String?>(null) }
    // Holds the last ShowSerialCodeInfo notification until the message dialog is dismissed and its
    // info is cleared.
    val serialCodeInfo = remember { mutableStateOf<NotificationCenter.Notification.ShowSerialCodeInfo?>(null) }
    val showMessageDialog = remember { mutableStateOf(false) }
    val showCompletedDialog = remember { mutableStateOf(false) }
    // This is false when mediaInfo has no music, so song rows then hide the artist.
    val showArtist = remember(mediaInfo) { mediaInfo.music?.isVariousArtists ?: false }

    // Keyed on Unit, so one collector runs for the whole time the screen is composed and stops
    // when it leaves.
    LaunchedEffect(Unit) {
        NotificationCenter.publisher(NotificationCenter.Notification.DownloadCompleted::class)
            .collect { notification ->
                registeredId.value = notification.id
                // Changing this value restarts the reload effect below, because that effect is
                // keyed on it.
                registeredContent.value = notification.content
            }
    }

    // Reload the albums once a downloaded content has been registered
    LaunchedEffect(registeredContent.value) {
        // No reload happens for content without music, or when the reactor is null, as in
        // previews.
        registeredContent.value?.music?.let {
            mediaReactor?.submit(MediaAction.LoadAlbums)
        }
    }

    // This effect runs on first composition and again each time the albums list changes. For
    // example, LoadAlbums produces a new list, the effect reruns, and because registeredId is set
    // the completion dialog opens.
    LaunchedEffect(mediaState.albums) {
        if(registeredId.value != null) showCompletedDialog.value = true
    }

    // A second collector that raises the message dialog each time serial code info arrives.
    LaunchedEffect(Unit) {
        NotificationCenter.publisher(NotificationCenter.Notification.ShowSerialCodeInfo::class)
            .collect {
                serialCodeInfo.value = it
                showMessageDialog.value = true
            }
    }

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
    ) {
        // The title falls back to an empty string without music. zIndex 1 keeps the bar drawn
        // above the list.
        FadingTopBar(mediaInfo.music?.title ?: "", offsetFlow, Modifier.zIndex(1f), navController)

        // The navigation bar insets become content padding, so the last song can scroll clear of
        // the navigation bar.
        LazyColumn(
            contentPadding = WindowInsets.navigationBars.asPaddingValues(),
            modifier = Modifier.fillMaxWidth()
        ) {
            // Without music the list has no items, neither the header nor songs.
            mediaInfo.music?.let { music ->
                item {
                    // DownloadDetailHeader uses music!!, which is only reached here because this
                    // block runs inside music?.let.
                    DownloadDetailHeader(
                        modifier = Modifier.onGloballyPositioned {
                            // Each layout pass, including while the list scrolls, pushes the
                            // header's current root offset into offsetFlow.
                            offsetFlow.value = it.positionInRoot()
                        },
                        mediaInfo = mediaInfo,
                        downloadReactor = downloadReactor,
                        downloadState = downloadState
                    )
                }

                // songs() is a call, made again whenever this list content is rebuilt.
                val songs = music.songs()
                items(songs) { song ->
                    DownloadSongListItem(
                        song = song,
                        showArtist = showArtist,
                    )
                }
            }
        }
    }

    if (showMessageDialog.value) {
        // The messages map is indexed by the locale_for_app_server string. A missing key or
        // missing info gives an empty message.
        val message = serialCodeInfo.value?.messages?.let {
            val language = stringResource(R.string.locale_for_app_server)
            it[language]
        } ?: ""
        SimpleDialog(
            text = message,
            onDismiss = {
                composableScope.launch {
                    // The download waits for this acknowledgement. The dialog is hidden at once by
                    // the flag below, and the info is cleared 100 ms later. The delay runs in the
                    // composition scope, so leaving the screen cancels it.
                    ConfirmSerialCodeAction(serialCodeInfo)()
                    delay(100)
                    serialCodeInfo.value = null
                }
                showMessageDialog.value = false
            }
        )
    }

    // This is called with no arguments on every composition of the content.
    LargeFileWarningDialog()

    if (showCompletedDialog.value) {
        // On dismiss, a recorded id is posted as DownloadCompletedForAlbum, and the activity is
        // finished when the context is a DownloadActivity. The id is then cleared so later album
        // changes do not reopen the dialog, and StandBy resets the reactor.
        SimpleDialog(
            title = stringResource(R.string.download_completed),
            text = stringResource(R.string.backup_recommendation),
            onDismiss = {
                registeredId.value?.let {id->
                    NotificationCenter.post(NotificationCenter.Notification.DownloadCompletedForAlbum(id))
                    (context as? DownloadActivity)?.finish()
                }

                registeredId.value = null
                downloadReactor?.submit(DownloadAction.StandBy)
                showCompletedDialog.value = false
            }
        )
    }

    // This dialog has no local flag. It stays as long as downloadState.error is non-null, and
    // dismissing it only submits StandBy to the reactor.
    downloadState.error?.let { error ->
        ErrorDialogForDownload(
            error = error,
            onDismiss = {
                downloadReactor?.submit(DownloadAction.StandBy)
            }
        )
    }
}

/**
 * Draws the cover, title, artist, song count and download button, shows download progress, and
 * cancels the download when the lifecycle stops. Callers must pass a mediaInfo whose music is
 * non-null.
 */
@Composable
internal fun DownloadDetailHeader(
    modifier: Modifier = Modifier,
    mediaInfo: MediaInfo,
    downloadReactor: DownloadReactor?,
    downloadState: DownloadState
) {
    LifecycleEvent { event ->
        when (event) {
            // Any ON_STOP, such as the app going to the background, cancels the running download
            // through the reactor.
            Lifecycle.Event.ON_STOP -> downloadReactor?.cancel()
            else -> {}
        }
    }

    // The two paddings stack, giving 72 dp at the top and 16 dp on the other sides.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp)
            .padding(top = 56.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // If the content has no image, the bundled music thumbnail is shown instead.
        Image(
            bitmap = mediaInfo.image?.asImageBitmap() ?: ImageBitmap.imageResource(R.drawable.thumbnail_music_120),
            contentDescription = "",
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .size(96.dp)
        )

        // The fixed 96 dp height matches the cover. The weighted text column takes what the bottom
        // row leaves.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(96.dp)
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .weight(1f)
            ) {
                Text(
                    text = mediaInfo.music!!.title,
                    color = MaterialTheme.colors.onSurface,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.subtitle1
                )
                Text(
                    text = mediaInfo.music!!.artist,
                    color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.caption
                )
            }

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The count comes from songs().size, so an album whose songs lambda returns an
                // empty list shows zero.
                Text(
                    text = stringResource(
                        R.string.list_item_num_of_songs,
                        mediaInfo.music!!.songs().size
                    ),
                    color = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
                    style = MaterialTheme.typography.caption,
                    modifier = Modifier
                        .weight(1f)
                )

                Button(
                    onClick = {
                        downloadReactor?.submit(DownloadAction.Download(mediaInfo.serialCode))
                    }
                ) {
                    Text(text = stringResource(R.string.download))
                }
            }
        }
    }

    // For example, with isLoading false and progress 0.0 nothing is shown. Once loading starts or
    // progress rises above zero, the progress dialog and ScreenKeeper are composed.
    if(downloadState.isLoading || downloadState.progress > 0.0) {
        ProgressDialog(
            text = stringResource(R.string.download_loading),
            progress = downloadState.progress
        )
        // Because ScreenKeeper is composed only together with the progress dialog, the
        // keep-screen-on flag is set when the dialog appears and cleared when it leaves.
        ScreenKeeper()
    }
}

// Keeps the screen on while this composable is shown
@Composable
private fun ScreenKeeper() {
    val context = LocalContext.current
    // Keyed on Unit, the flag is added once on entering composition and removed in onDispose.
    DisposableEffect(key1 = Unit) {
        // When the context is not an Activity, window is null and both calls do nothing.
        val window = (context as? Activity)?.window
        window?.addFlags(FLAG_KEEP_SCREEN_ON)
        onDispose { window?.clearFlags(FLAG_KEEP_SCREEN_ON) }
    }
}

/**
 * The single content's serial code matches the one passed in, so the lookup finds the album. Null
 * reactors make the button and the reload do nothing.
 */
@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@PreviewThemes
@Composable
private fun DownloadAlbumDetailScreenPreview() {
    val activationState = ActivationState(
        contents = listOf(
            MediaInfo(
                "PREVIEW",
                music = Album(
                    "0",
                    "Title",
                    "Artist",
                    songs = { emptyList() }
                )
            )
        )
    )
    SONOCAPlayerTheme(SettingState()) {
        DownloadAlbumDetailScreen(
            serialCode = "PREVIEW",
            downloadReactor = null,
            mediaReactor = null,
            downloadState = DownloadState(),
            mediaState = MediaState(),
            activationState = activationState,
            navController = null
        )
    }
}

/**
 * Renders the header alone with an empty song list, default state and no reactor.
 */
@PreviewThemes
@Composable
private fun DownloadDetailHeaderPreview() {
    SONOCAPlayerTheme(SettingState()) {
        DownloadDetailHeader(
            mediaInfo = MediaInfo(
                "PREVIEW",
                music = Album(
                    "0",
                    "Title",
                    "Artist",
                    songs = { emptyList() }
                )
            ),
            downloadState = DownloadState(),
            downloadReactor = null
        )
    }
}
