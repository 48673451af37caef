/*
 * Shows one movie's download page, found by serial code, and runs the user through starting the
 * download, its progress, server messages, completion and errors. DownloadMovieDetailScreen looks
 * up the MediaInfo in activation state and hands it, with the reactors and store states, to
 * DownloadMovieDetailContent, which draws the thumbnail, title and download button. A
 * DownloadCompleted notification stores the finished content and id. If that content holds a
 * movie, the movie list is reloaded, and the change in mediaState.movies then opens the completion
 * dialog. Dismissing that dialog posts DownloadCompletedForMovie, finishes a hosting
 * DownloadActivity and puts the reactor back to StandBy.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import android.app.Activity
import android.content.Context
import android.view.WindowManager

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.Button
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController

import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.NotificationCenter
import jp.co.ixmevo.watermelon.common.NotificationCenter.Notification.DownloadCompletedForMovie
import jp.co.ixmevo.watermelon.common.NotificationCenter.Notification.ShowSerialCodeInfo
import jp.co.ixmevo.watermelon.common.activationState
import jp.co.ixmevo.watermelon.common.downloadState
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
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

import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

import org.koin.androidx.compose.get

/**
 * Reactors default to Koin lookups and states to Store, but each can be passed in directly, as the
 * preview does with null reactors, which turns every submit into a no-op.
 */
@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
internal fun DownloadMovieDetailScreen(
    serialCode: String,
    mediaReactor: MediaReactor? = get(),
    downloadReactor: DownloadReactor? = get(),
    mediaState: MediaState = Store.mediaState(),
    downloadState: DownloadState = Store.downloadState(),
    activationState: ActivationState = Store.activationState(),
    navController: NavController? = null
) {
    // Both sides are uppercased, so "abc1" matches "ABC1". With no match an empty MediaInfo("") is
    // used rather than null. The result is keyed on serialCode only, so later changes to
    // activationState.contents are not picked up while the code stays the same.
    val content = remember(serialCode) {
        activationState.contents.firstOrNull { it.serialCode.uppercase() == serialCode.uppercase() } ?: MediaInfo("")
    }

    // The background is drawn first and the content is stacked on top of it. statusBarsPadding
    // keeps the content below the status bar.
    Box(contentAlignment = Alignment.TopStart) {
        DownloadDetailBackground(content)
        DownloadMovieDetailContent(content, mediaReactor, downloadReactor, mediaState, downloadState, navController, Modifier.statusBarsPadding())
    }
    AnalyticsForDownload(downloadState, serialCode)
}

@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
private
fun DownloadMovieDetailContent(
        mediaInfo: MediaInfo,
        mediaReactor: MediaReactor?,
        downloadReactor: DownloadReactor?,
        mediaState: MediaState,
        downloadState: DownloadState,
        navController: NavController?,
        modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val composableScope = rememberCoroutineScope()
    // Holds the payload of the last DownloadCompleted notification. A non-null registeredId marks
    // a completion that still waits for its dialog, and the dialog's dismiss clears it.
    var registeredContent by remember { mutableStateOf<MediaInfo?>(null) }
    var registeredId by remember { mutableStateOf<String?>(null) }
    var serialCodeInfo by remember { mutableStateOf<ShowSerialCodeInfo?>(null) }
    var showMessageDialog by remember { mutableStateOf(false) }
    var showCompletedDialog by remember { mutableStateOf(false) }

    // Width is 80% of the screen width in dp, and height keeps a 640:360 ratio. For example, a
    // 400dp screen gives an image 320dp wide and 180dp tall.
    val imageWidth = LocalContext.current.resources.configuration.screenWidthDp.times(.8f).dp
    val imageHeight = imageWidth.div(640f).times(360f)

    // Keyed on Unit, so the collector starts once and runs until this composable leaves the
    // composition.
    LaunchedEffect(Unit) {
        NotificationCenter.publisher(NotificationCenter.Notification.DownloadCompleted::class).collect {
            registeredContent = it.content
            registeredId = it.id
        }
    }

    // Only content with a movie triggers a reload of the movie list. The effect runs again only
    // when registeredContent changes to an unequal value.
    LaunchedEffect(registeredContent) {
        registeredContent?.let {
            if(it.movie != null) {
                mediaReactor?.submit(MediaAction.LoadMovies)
            }
        }
    }

    // The completion dialog waits for the movie list to change while registeredId is set, which
    // normally follows the LoadMovies submitted above. On first composition registeredId is null,
    // so nothing is shown.
    LaunchedEffect(mediaState.movies) {
        registeredId?.let {
            showCompletedDialog = true
        }
    }

    // Server messages for a serial code are kept so the message dialog can show them and run their
    // confirm callback.
    LaunchedEffect(Unit) {
        NotificationCenter.publisher(ShowSerialCodeInfo::class).collect {
            serialCodeInfo = it
            showMessageDialog = true
        }
    }

    // When the screen stops, the running download is cancelled through the reactor.
    val onLifecycleEvent: (Lifecycle.Event) -> Unit = { event ->
        if (event == Lifecycle.Event.ON_STOP) {
            downloadReactor?.cancel()
        }
    }
    LifecycleEvent(eventListener = onLifecycleEvent)

    Box(modifier, contentAlignment = Alignment.TopStart) {
        // A constant Offset.Zero flow gives the bar no scroll offset. zIndex 1 draws it above the
        // Column.
        FadingTopBar("", offsetFlow = flowOf(Offset.Zero), modifier = Modifier.zIndex(1f), navController = navController)
        // The 56dp top padding keeps the column clear of the top bar area.
        Column(
                modifier = Modifier
                        .fillMaxSize()
                        .padding(top = 56.dp)
                        .padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.Top),
                horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The thumbnail, title and button are composed only when the MediaInfo has a movie.
            mediaInfo.movie?.let {
                // Uses the decoded content image when there is one, else the bundled placeholder.
                // Crop fills the fixed 16:9 box.
                Image(
                    bitmap = mediaInfo.image?.asImageBitmap() ?: ImageBitmap.imageResource(R.drawable.thumb_movie_400),
                    contentDescription = "",
                    modifier = Modifier
                            .clip(MaterialTheme.shapes.medium)
                            .size(imageWidth, imageHeight),
                    contentScale = ContentScale.Crop
                )
                Text(
                        text = it.title,
                        style = MaterialTheme.typography.subtitle1,
                        color = MaterialTheme.colors.onSurface,
                        textAlign = TextAlign.Center
                )
                // Only submits the request. Progress, completion and errors come back through
                // downloadState and the notifications collected above.
                Button(onClick = {
                    downloadReactor?.submit(DownloadAction.Download(mediaInfo.serialCode))
                }) {
                    DownloadMovieDetailButtonLabel()
                }
            }
        }
    }

    // Shown while loading or at any positive progress. ScreenKeeper holds the screen on only as
    // long as this branch stays composed.
    if(downloadState.isLoading || downloadState.progress > 0) {
        ProgressDialog(stringResource(R.string.download_loading), downloadState.progress)
        ScreenKeeper()
    }

    // The message is picked from the map by the locale key in resources, and is empty when that
    // key is absent. onConfirm runs in a coroutine and the dialog is hidden at once, without
    // waiting for it.
    if(showMessageDialog) {
        SimpleDialog(
            text = serialCodeInfo?.messages?.get(stringResource(R.string.locale_for_app_server)) ?: "",
            onDismiss = {
                composableScope.launch { serialCodeInfo?.onConfirm?.invoke() }
                showMessageDialog = false
            })
    }

    LargeFileWarningDialog()

    // The order on dismiss matters: the movie notification is posted and the activity finished
    // before registeredId is cleared. The reactor then returns to StandBy so the progress dialog
    // and state reset.
    if(showCompletedDialog) {
        SimpleDialog(
            title = stringResource(R.string.download_completed),
            text = stringResource(R.string.backup_recommendation),
            onDismiss = {
                registeredId?.let {
                    // Sent only when a completion id is pending. The host is finished only when
                    // the context is a DownloadActivity; otherwise the screen stays open.
                    NotificationCenter.post(DownloadCompletedForMovie(it))
                    (context as? DownloadActivity)?.finish()
                }
                registeredId = null
                downloadReactor?.submit(DownloadAction.StandBy)
                showCompletedDialog = false
            }
        )
    }

    // Any download error shows its dialog until dismissal moves the reactor back to StandBy.
    downloadState.error?.let {
        ErrorDialogForDownload(it) {
            downloadReactor?.submit(DownloadAction.StandBy)
        }
    }
}

/**
 * Adds FLAG_KEEP_SCREEN_ON when it enters composition and clears it on dispose. If the context is
 * not an Activity, the window is null and both calls do nothing.
 */
@Composable
private fun ScreenKeeper() {
    val context = LocalContext.current
    DisposableEffect(Unit) {
        val window = (context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@PreviewThemes
@Composable
private fun DownloadMovieDetailScreenPreview() {
    // The serial code matches the screen argument, so the lookup finds this entry and the movie
    // branch is drawn.
    val activationState = ActivationState(contents = listOf(MediaInfo(serialCode = "PREVIEW", movie = Movie("0", "Title"))))
    SONOCAPlayerTheme(SettingState()) {
        DownloadMovieDetailScreen(
                serialCode = "PREVIEW",
                mediaReactor = null,
                downloadReactor = null,
                mediaState = MediaState(),
                downloadState = DownloadState(),
                activationState = activationState
        )
    }
}
