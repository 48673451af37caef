/*
 * Shows a full-screen movie player built on Compose. It drives playback by submitting actions to a
 * PlaybackReactor and reads what to show from the store's PlaybackState and MediaState.
 * MoviePlayerScreen finds the movie by id and either reuses the store's current player or stops it
 * and starts this movie. It then pulls the ExoPlayer out of the store and closes the Activity once
 * playback stops. A tap on the video toggles one flag that fades the top bar and ControllerView in
 * or out and also shows or hides the system bars through the Window extensions at the end.
 * ControllerView and TopAppBar pad themselves by system-bar sizes, which are re-measured when the
 * requested orientation changes.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.common.extension.toDuration
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayerImpl
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackActionForMovie
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMovie
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMusic
import jp.co.ixmevo.watermelon.ui.preview.PreviewMoviePlayer
import jp.co.ixmevo.watermelon.ui.preview.PreviewMusicPlayer
import jp.co.ixmevo.watermelon.ui.screen.isEdgeToEdgeEnabled
import kotlinx.coroutines.delay
import org.koin.androidx.compose.get

/**
 * Defaults resolve the reactor from Koin and both states from Store. A null reactor turns every
 * `?.submit` below into a no-op, which is how the preview runs.
 */
@Composable
fun MoviePlayerScreen(
    movieId: String,
    playbackReactor: PlaybackReactor? = get<PlaybackReactor>(),
    playbackState: PlaybackState = Store.playbackState(),
    mediaState: MediaState = Store.mediaState()
) {
    val context = LocalContext.current
    // Remembered with no key, so it is looked up only once. It is null when no movie has this id,
    // and then the player effect below never starts playback.
    val movie = remember { mediaState.movies.find { movieId == it.id } }
    // The ExoPlayer taken from the store's current movie player. It is null until the store holds
    // a MoviePlayerImpl.
    var player by remember { mutableStateOf<ExoPlayer?>(null) }
    // Gates rendering of the video and controls, and gates the finish logic so that a STOP seen
    // before playback began does not close the screen.
    var isReady by remember { mutableStateOf(false) }
    // Set once playback stops after the screen was ready. It closes the Activity and blocks the
    // player effect from restarting the movie.
    var isReadyToFinish by remember { mutableStateOf(false) }

    // Runs on every playingMode change. Because isReady is checked, the Stop sent below for a
    // different movie cannot end the screen while isReady is still false.
    LaunchedEffect(playbackState.movie.playingMode) {
        if (playbackState.movie.playingMode == PlaybackState.PlayingMode.STOP && isReady) {
            isReadyToFinish = true
        }
    }

    // Runs once on entry. If the store already holds this movie, its player is reused and the
    // video shows at once. Otherwise the current playback is stopped, and the player effect below
    // starts this movie when no player is present.
    LaunchedEffect(Unit) {
        if (movieId != playbackState.movie.current?.id) {
            playbackReactor?.submit(action = PlaybackActionForMovie.Stop)
        } else {
            isReady = true
        }
    }

    // Re-read whenever the current movie changes. The `as?` cast yields null for any player that
    // is not a MoviePlayerImpl, such as the preview players, and MoviePlayerView then draws
    // nothing.
    LaunchedEffect(playbackState.movie.current) {
        player = (playbackState.movie.player as? MoviePlayerImpl)?.exoPlayer
    }

    // Starts this movie only when no player exists, the movie id was found, and the screen is not
    // finishing. SetCurrent is submitted before Play so that Play applies to this movie. isReady
    // is then set even though the player may still be null.
    LaunchedEffect(player) {
        if (player == null && movie != null && isReadyToFinish.not()) {
            playbackReactor?.submit(action = PlaybackActionForMovie.SetCurrent(movie = movie))
            playbackReactor?.submit(action = PlaybackActionForMovie.Play)
            isReady = true
        }
    }

    // Assumes the context is an Activity. The cast throws otherwise.
    LaunchedEffect(isReadyToFinish) {
        if (isReadyToFinish) (context as Activity).finish()
    }

    // Controls start visible. Each change also shows or hides the system bars, so the video
    // becomes immersive exactly when the overlay is hidden.
    var isShowController by remember { mutableStateOf(true) }
    LaunchedEffect(isShowController) {
        val activity = context as Activity
        if (isShowController) activity.window.showSystemUI() else activity.window.hideSystemUI()
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Shown only after isReady. MoviePlayerView itself draws nothing until the player is
            // non-null.
            if (isReady) {
                MoviePlayerView(
                    player = player,
                    reactor = playbackReactor,
                    state = playbackState,
                    showController = isShowController,
                    onClick = { isShowController = !isShowController }
                )
            }

            // The top bar fades with the same flag as the bottom controller, so both appear and
            // disappear together.
            AnimatedVisibility(
                modifier = Modifier,
                visible = isReady && isShowController,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                TopAppBar()
            }
        }
    }

    // Composed only while ready, so a play event is logged only once this screen has taken over
    // playback.
    if (isReady) AnalyticsForPlayMovie(state = playbackState)
}

/**
 * Back-arrow bar that finishes the Activity. The call inside it, which passes named arguments,
 * resolves to the Material TopAppBar rather than to this zero-argument function.
 */
@Composable
internal fun TopAppBar() {
    val context = LocalContext.current
    val density = LocalDensity.current
    val activity = context as Activity
    val orientation = activity.requestedOrientation

    // Keyed on the requested orientation read during composition. Rotating through
    // ControllerView's button recomposes the screen and re-measures the height. toDp divides by
    // density: for example, 72 px at density 3.0 gives 24.dp.
    val statusHeight = remember(orientation) { // triggered by orientation change
        when {
            // From API 30 the insets are read ignoring visibility, so the height stays correct
            // while the bars are hidden and the bar does not jump when they return.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> density.run {
                activity.window.windowManager.currentWindowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.statusBars())
                    .top.toDp()
            }
            else -> {
                // Before API 30, the height comes from the framework's status_bar_height dimension
                // resource.
                val status = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
                density.run { activity.resources.getDimensionPixelSize(status).toDp() }
            }
        }
    }

    TopAppBar(
        modifier = Modifier.padding(top = statusHeight),
        backgroundColor = Color.Transparent,
        contentColor = Color.White,
        elevation = 0.dp,
        title = { },
        navigationIcon = {
            IconButton(onClick = { activity.finish() }) {
                Icon(
                    painter = painterResource(id = R.drawable.baseline_arrow_back_black_24),
                    contentDescription = "Exit fullscreen movie content",
                    tint = Color.White
                )
            }
        }
    )
}

/**
 * Returns before any remember call when there is no player. The view is built inside remember with
 * no key, so it stays bound to the ExoPlayer it was first given.
 */
@Composable
private fun MoviePlayerView(
    player: ExoPlayer?,
    reactor: PlaybackReactor?,
    state: PlaybackState,
    showController: Boolean,
    onClick: () -> Unit
) {
    if (player == null) return

    val context = LocalContext.current
    val playerView = remember {
        StyledPlayerView(context)
            .apply {
                this.player = player
                // The built-in controls are turned off because ControllerView is drawn over the
                // video instead.
                useController = false
            }
    }
    // indication = null makes the toggle tap draw no ripple over the video.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onClick() }
            )
    ) {
        // The factory returns the already-remembered view, so recomposition reuses the same
        // StyledPlayerView.
        AndroidView(
            factory = { playerView },
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color.Black)
        )

        AnimatedVisibility(
            modifier = Modifier.align(Alignment.BottomCenter),
            visible = showController,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            ControllerView(reactor = reactor, state = state)
        }
    }
}

/**
 * Bottom overlay with the title, rotate, seek and play/pause controls. It pads itself away from
 * the navigation bar.
 */
@Composable
private fun ControllerView(
    modifier: Modifier = Modifier,
    reactor: PlaybackReactor?,
    state: PlaybackState
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // When the context is not an Activity, navHeight is 0.dp and the rotate buttons do nothing.
    val activity = context as? Activity // maybe null in preview
    val orientation = remember(activity?.requestedOrientation) { activity?.requestedOrientation }

    // Recomputed when the requested orientation changes. In landscape the navigation bar sits on
    // the right, so the right inset is used; in every other case the bottom inset is used.
    val navHeight = remember(orientation) { // triggered by orientation change
        when {
            activity == null -> 0.dp
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> density.run {
                val insets = activity.window.windowManager.currentWindowMetrics.windowInsets
                    .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars())
                when (orientation) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> insets.right.toDp()
                    else -> insets.bottom.toDp()
                }
            }
            else -> {
                // Before API 30, one framework navigation_bar_height value is used for every
                // orientation.
                val status = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
                density.run { activity.resources.getDimensionPixelSize(status).toDp() }
            }
        }
    }

    CompositionLocalProvider(LocalContentColor provides Color.White) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .background(color = Color.Black.copy(alpha = ContentAlpha.medium))
                .run {
                    // Padding goes on the same side that navHeight was measured for, so the
                    // controls stay clear of the bar.
                    when (orientation) {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                            padding(end = navHeight)
                        }
                        else -> {
                            padding(bottom = navHeight)
                        }
                    }
                },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(modifier = Modifier.padding(horizontal = 0.dp), verticalAlignment = Alignment.CenterVertically) {
                // Movie title
                Text(
                    modifier = Modifier.weight(weight = 1f).padding(start = 16.dp),
                    text = state.movie.current?.title ?: "",
                    color = Color.White,
                    style = MaterialTheme.typography.subtitle1,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // Rotate button
                when (activity?.requestedOrientation) {
                    // Only an explicit landscape request shows the exit button. Tapping it
                    // requests portrait, which changes orientation and triggers the navHeight
                    // re-measure.
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                        IconButton(onClick = { activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT }) {
                            Icon(
                                painter = painterResource(id = R.drawable.baseline_fullscreen_exit_black_24),
                                contentDescription = "Exit fullscreen movie content",
                                tint = Color.White
                            )
                        }
                    }
                    else -> { // portrait
                        // Any other requested value, including unspecified, is treated as
                        // portrait, and the button requests landscape.
                        IconButton(onClick = { activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }) {
                            Icon(
                                painter = painterResource(id = R.drawable.baseline_fullscreen_black_24),
                                contentDescription = "Enter fullscreen movie content",
                                tint = Color.White
                            )
                        }
                    }
                }
            }

            // Backward clamps at 0 and forward at the movie's duration.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                // Backward button
                BackwardButton(onClick = ControllerViewSeekBack(state, reactor))

                // Play/Pause button
                when (state.movie.playingMode) {
                    // Pause is offered only in PLAY. STOP and every other mode show Play.
                    PlaybackState.PlayingMode.PLAY -> PauseButton(onClick = {
                        reactor?.submit(action = PlaybackActionForMovie.Pause)
                    })
                    else -> PlayButton(onClick = { reactor?.submit(action = PlaybackActionForMovie.Play) })
                }

                // Forward button
                ForwardButton(onClick = ControllerViewSeekForward(state, reactor))
            }

            // Seekbar
            Seekbar(
                modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 8.dp),
                state = state,
                onChange = ControllerViewSeekToFraction(state, reactor)
            )
        }
    }
}

@Composable
private fun PlayButton(
    onClick: () -> Unit
) {
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(id = R.drawable.anim_play_button),
            contentDescription = "Play button",
            tint = Color.White
        )
    }
}

@Composable
private fun PauseButton(
    onClick: () -> Unit
) {
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(id = R.drawable.anim_pause_button),
            contentDescription = "Pause button",
            tint = Color.White
        )
    }
}

@Composable
private fun BackwardButton(
    onClick: () -> Unit
) {
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(id = R.drawable.baseline_replay_10_black_24),
            contentDescription = "Back 10 seconds",
            tint = Color.White
        )
    }
}

@Composable
private fun ForwardButton(
    onClick: () -> Unit
) {
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(id = R.drawable.baseline_forward_10_black_24),
            contentDescription = "Forward 10 seconds",
            tint = Color.White
        )
    }
}

/**
 * Slider whose value is the playback fraction from 0 to 1, the slider's default range. A seek is
 * reported through onChange only when a drag ends.
 */
@Composable
private fun Seekbar(
    modifier: Modifier = Modifier,
    state: PlaybackState,
    onChange: (progress: Float) -> Unit
) {
    // A local snapshot of the position. It is refreshed by polling because reading the store alone
    // does not drive the fraction effect below.
    var currentPosition by remember { mutableStateOf(state.movie.currentPosition) }
    var position by remember { mutableStateOf(0f) }
    var dragging by remember { mutableStateOf(false) }

    // Restarts whenever playingMode changes. While in PLAY it polls every 100 ms, and the loop
    // ends once the mode leaves PLAY.
    LaunchedEffect(Unit, state.movie.playingMode) {
        while (state.movie.playingMode == PlaybackState.PlayingMode.PLAY) {
            delay(timeMillis = 100)
            currentPosition = state.movie.currentPosition
        }
    }

    // Skipped while dragging, so polling does not pull the thumb away from the user's finger.
    LaunchedEffect(currentPosition) {
        if (dragging) return@LaunchedEffect

        // Position divided by duration. For example, 30.0 of 120.0 gives 0.25. A zero duration or
        // no current movie gives 0f and avoids dividing by zero.
        position = state.movie.current
            ?.let { movie ->
                if (movie.duration > 0) (currentPosition / movie.duration).toFloat() else 0f
            } ?: 0f
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start
    ) {
        // Only the local position changes during a drag. The fraction is committed to onChange
        // once, when the drag finishes.
        Slider(
            value = position,
            onValueChange = {
                dragging = true
                position = it
            },
            onValueChangeFinished = {
                dragging = false
                onChange(position)
            },
            colors = SliderDefaults.colors(
                thumbColor = Color.White,
                activeTrackColor = Color.White,
                inactiveTrackColor = Color.White.copy(alpha = 0.4f)
            )
        )

        Row(verticalAlignment = Alignment.Top) {
            // Read straight from the state rather than from the polled snapshot, so the time label
            // is not tied to the 100 ms poll.
            Text(
                text = state.movie.currentPosition.toDuration(),
                color = Color.White,
                style = MaterialTheme.typography.subtitle1
            )
            Spacer(modifier = Modifier.weight(weight = 1f))
            Text(
                text = (state.movie.current?.duration ?: 0.0).toDuration(),
                color = Color.White,
                style = MaterialTheme.typography.subtitle1
            )
        }
    }
}

/**
 * Logs one PlayMovie event each time the current movie changes while composed. A null movie logs
 * nothing.
 */
@Composable
private fun AnalyticsForPlayMovie(state: PlaybackState) {
    LaunchedEffect(state.movie.current) {
        state.movie.current?.let { movie ->
            Analytics.log(Analytics.Event.PlayMovie(movie.source))
        }
    }
}

/**
 * Renders ControllerView over a blue box with a fixed movie of duration 123.45 s. The reactor is
 * null, so the buttons submit nothing.
 */
@Composable
private fun ControllerPreview() {
    val state = PlaybackState(
        music = PlaybackStateForMusic(player = PreviewMusicPlayer()),
        movie = PlaybackStateForMovie(
            current = Movie(
                title = "動画タイトル~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~",
                duration = 123.45
            ),
            player = PreviewMoviePlayer()
        )
    )
    Box(modifier = Modifier.fillMaxSize().background(color = Color.Blue)) {
        ControllerView(
            modifier = Modifier.padding(bottom = 40.dp).align(Alignment.BottomCenter),
            reactor = null,
            state = state
        )
    }
}

/**
 * A null window is ignored.
 */
private fun Window?.hideSystemUI() {
    this ?: return

    // The status bar is tinted translucent black. The navigation bar is made transparent when
    // edge-to-edge is enabled and translucent black otherwise.
    statusBarColor = Color.Black.copy(alpha = 0.4f).toArgb()
    navigationBarColor = when {
        context.resources.isEdgeToEdgeEnabled() -> Color.Transparent.toArgb()
        else -> Color.Black.copy(alpha = 0.4f).toArgb()
    }

    when {
        // From API 30, both bars are hidden through the insets controller and come back briefly on
        // a swipe.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            insetsController?.apply {
                hide(WindowInsets.Type.statusBars())
                hide(WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
        else -> {
            // Before API 30, the layout flags keep content behind the bars, and the hide and
            // fullscreen flags with IMMERSIVE give the same swipe-to-reveal behaviour.
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }
}

/**
 * Mirrors hideSystemUI with the same colours, so toggling does not flash a colour change.
 */
private fun Window?.showSystemUI() {
    this ?: return

    statusBarColor = Color.Black.copy(alpha = 0.4f).toArgb()
    navigationBarColor = when {
        context.resources.isEdgeToEdgeEnabled() -> Color.Transparent.toArgb()
        else -> Color.Black.copy(alpha = 0.4f).toArgb()
    }

    when {
        // From API 29, the system is stopped from adding its own scrim, so the transparent colour
        // set above shows through.
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
            // To enable transparency of the system navigation bar
            isNavigationBarContrastEnforced = false
        }
    }

    when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
            insetsController?.apply {
                show(WindowInsets.Type.statusBars())
                show(WindowInsets.Type.navigationBars())
                // Make system bar icons light
                setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
                // Passing 0 as the value with a flag as the mask clears that light-appearance
                // flag.
                setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
        else -> {
            @Suppress("DEPRECATION")
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
}
