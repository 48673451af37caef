/*
 * Builds the app's main screen. It first loads the stored setting and gets the media storage
 * permissions. It then shows either the tutorial or a scaffold with a drawer, a bottom bar and a
 * bottom-sheet player laid over the navigation graph. Listener composables run beside the UI: they
 * reload server messages on resume, save the current tab back into the setting, collect download
 * notifications and log playback analytics. One BottomSheetState drives several pieces: whether
 * the bottom bar hides, the sheet's peek height and the status and navigation bar tint. Each
 * colorizer restores the window's previous appearance when it leaves composition.
 */
package jp.co.ixmevo.watermelon.ui.screen

import android.Manifest
import android.app.Activity
import android.content.res.Resources
import android.os.Build
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.DrawerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import jp.co.ixmevo.watermelon.ui.screen.tutorial.TutorialScreen
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import jp.co.ixmevo.watermelon.common.Analytics
import jp.co.ixmevo.watermelon.common.NotificationCenter
import jp.co.ixmevo.watermelon.common.authState
import jp.co.ixmevo.watermelon.common.informationState
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.common.settingState
import jp.co.ixmevo.watermelon.sonocalib.data.MediaMode
import jp.co.ixmevo.watermelon.sonocalib.data.MusicMode
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Setting
import jp.co.ixmevo.watermelon.sonocalib.reactor.AuthAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.AuthReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.InformationAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.InformationReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackActionForMusic
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.AuthState
import jp.co.ixmevo.watermelon.sonocalib.store.state.InformationState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.LifecycleListener
import jp.co.ixmevo.watermelon.ui.component.RationaleDialog
import jp.co.ixmevo.watermelon.ui.component.dialog.ErrorDialog
import jp.co.ixmevo.watermelon.ui.navigation.NavGraph as AppNavGraph
import jp.co.ixmevo.watermelon.ui.navigation.NavRoute
import jp.co.ixmevo.watermelon.ui.screen.player.component.CurrentPlayAlbum
import org.koin.androidx.compose.get
import jp.co.ixmevo.watermelon.R

/**
 * Height reserved for the bottom bar. It is also the bottom padding of the navigation content and
 * the base of the sheet's peek height.
 */
var BOTTOM_BAR_HEIGHT = 56.dp
/**
 * Added to the peek height only while music or movie is not STOP, so the mini player sits above
 * the bottom bar.
 */
var MINI_PLAYER_HEIGHT = 56.dp

/**
 * Reactors come from Koin through get() and may be null; every submit uses ?. and is skipped when
 * the reactor is null. States default to the Store's current values.
 */
@ExperimentalMaterialApi
@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalComposeUiApi
@Composable
fun MainScreen(drawerState: DrawerState,
               authReactor: AuthReactor? = get(),
               settingReactor: SettingReactor? = get(),
               playbackReactor: PlaybackReactor? = get(),
               informationReactor: InformationReactor? = get(),
               authState: AuthState = Store.authState(),
               settingState: SettingState = Store.settingState(),
               playbackState: PlaybackState = Store.playbackState(),
               informationState: InformationState = Store.informationState()) {
    // Wraps the caller's drawerState, so opening or closing the drawer from outside acts on this
    // scaffold's drawer.
    val scaffoldState = rememberScaffoldState(drawerState = drawerState)
    // The sheet starts collapsed, and its 300 ms tween matches the 300 ms color animations in the
    // colorizers.
    val bottomSheetState = rememberBottomSheetState(
        initialValue = BottomSheetValue.Collapsed,
        animationSpec = tween(durationMillis = 300),
    )
    val bottomSheetScaffoldState = rememberBottomSheetScaffoldState(
        bottomSheetState = bottomSheetState
    )
    // One controller is shared by the listeners below and by MainScreenContent, so they all
    // observe the same back stack.
    val navController = rememberAnimatedNavController()
    LaunchedEffect(Unit) {
        authReactor?.submit(AuthAction.LoadUserProfile)
    }
    // These listeners are composed before the setting-loaded check, so they stay active while the
    // setting is still loading.
    ServerMessage(informationReactor = informationReactor, informationState = informationState)
    ChangedNavigationItem(navController = navController, settingReactor = settingReactor, settingState = settingState)
    DownloadCompletedForAlbum(navController = navController)
    DownloadCompletedForMovie(navController = navController)
    // Initial value is taken from the sheet once; later changes arrive only through
    // BottomSheetProgressHandler.
    var hideBottomBar by remember {
        mutableStateOf(bottomSheetState.isExpanded)
    }
    val showBottomBar = remember(hideBottomBar) {
        !hideBottomBar
    }
    // The bar hides only when the sheet is expanded and something is playing. Example: expanded
    // with music and movie both STOP gives false, so the bar stays visible.
    BottomSheetProgressHandler(bottomSheetState) { value ->
        hideBottomBar = value == BottomSheetValue.Expanded
                && !(playbackState.music.playingMode == PlaybackState.PlayingMode.STOP
                && playbackState.movie.playingMode == PlaybackState.PlayingMode.STOP)
    }
    // Stays null until SettingLoader reports a finished load. It is never reset here, so after
    // that the loader leaves composition and the early return below stops firing.
    var setting by remember {
        mutableStateOf<Setting?>(null)
    }
    if (setting == null) {
        SettingLoader(
            settingReactor = settingReactor,
            settingState = settingState,
            playbackReactor = playbackReactor) {
            setting = it
        }
    }
    // Nothing else is shown until the setting has been loaded
    if (setting == null) {
        return
    }
    // Read once from the loaded setting; later setting changes do not reopen the tutorial.
    var showTutorial by remember {
        mutableStateOf(setting!!.isFirstLaunch)
    }
    // Runs once after the setting is known. It saves a copy of the locally held setting, not
    // settingState's, with lastLaunchVersion replaced.
    LaunchedEffect(Unit) {
        settingReactor?.submit(SettingAction.Save(setting = setting!!.copy(lastLaunchVersion = 2035)))
    }
    // Neither the tutorial nor the main scaffold is composed until every requested permission is
    // granted.
    MainPermissionsRequired {
        when {
            // The tutorial gets a bare Scaffold with no drawer or bottom bar. Dismissing it flips
            // showTutorial, and the next recomposition switches to the main scaffold.
            showTutorial -> {
                Scaffold(
                    modifier = Modifier.fillMaxSize()
                ) {
                    TutorialScreen(
                        state = authState,
                        onDismiss = { showTutorial = false })
                }
            }
            else -> {
                // drawerGesturesEnabled is true only while the drawer is open. It can be swiped
                // closed, but opening it must go through drawerState.
                Scaffold(
                    scaffoldState = scaffoldState,
                    bottomBar = {
                        MainBottomBar(visible = showBottomBar, navController = navController)
                    },
                    drawerContent = {
                        MainDrawerContent(scaffoldState = scaffoldState).apply { invoke() }
                    },
                    drawerGesturesEnabled = scaffoldState.drawerState.isOpen,
                    drawerShape = RectangleShape
                ) {
                    // rememberInitialNavRoute computes the start route once, so later setting
                    // changes do not move the graph's start destination.
                    MainScreenContent(
                        navController = navController,
                        startDestination = rememberInitialNavRoute(setting = setting!!),
                        scaffoldState = bottomSheetScaffoldState,
                        drawerState = drawerState,
                        settingState = settingState,
                        playbackState = playbackState,
                        playbackReactor = playbackReactor
                    )
                }
            }
        }
    }
}

/**
 * Permissions depend on API level: media audio and video on 33 and above, read external storage on
 * 29 to 32, and write external storage below that.
 */
@Composable
private fun MainPermissionsRequired(content: @Composable () -> Unit) {
    val permissions = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
            listOf(
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO
            )
        }
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        else -> {
            listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }
    val permissionsState = rememberMultiplePermissionsState(permissions = permissions)
    // Ensures the first composition launches the system request once, even before
    // shouldShowRationale has a meaningful value.
    var requested by remember { mutableStateOf(false) }
    when {
        // Content is shown only when the whole list is granted; a partial grant keeps the gate
        // closed.
        permissionsState.allPermissionsGranted -> content()
        // The effect re-enters composition whenever this branch is reached again. If a denial
        // leaves shouldShowRationale true, the system request is launched again. Once requested
        // with no rationale asked for, the else branch shows the explanatory dialog instead.
        !requested || permissionsState.shouldShowRationale -> LaunchedEffect(Unit) {
            requested = true
            permissionsState.launchMultiplePermissionRequest()
        }
        else -> RationaleDialog(text = stringResource(R.string.permission_message_storage))
    }
}

@ExperimentalMaterialApi
@ExperimentalFoundationApi
@ExperimentalAnimationApi
@ExperimentalComposeUiApi
@Composable
fun MainScreenContent(navController: NavHostController, startDestination: NavRoute, scaffoldState: BottomSheetScaffoldState, drawerState: DrawerState, settingState: SettingState, playbackState: PlaybackState, playbackReactor: PlaybackReactor?) {
    // Read into locals so the remember below is keyed on the two modes rather than on the whole
    // playback state.
    val playingMusicMode = playbackState.music.playingMode
    val playingMovieMode = playbackState.movie.playingMode
    // True unless both are STOP. Example: music STOP with movie not STOP still gives true, so the
    // taller peek height is used.
    val isPlaying = remember(playingMusicMode, playingMovieMode) {
        !(playbackState.music.playingMode == PlaybackState.PlayingMode.STOP
                && playbackState.movie.playingMode == PlaybackState.PlayingMode.STOP)
    }
    // Keyed only on the music mode. When music changes to STOP while the sheet is open, the sheet
    // collapses; a movie stopping does not trigger this.
    LaunchedEffect(playbackState.music.playingMode) {
        if (scaffoldState.bottomSheetState.isCollapsed) {
            return@LaunchedEffect
        }
        if (playbackState.music.playingMode == PlaybackState.PlayingMode.STOP) {
            scaffoldState.bottomSheetState.collapse()
        }
    }
    // Also runs on first composition, because the sheet starts collapsed, so
    // CurrentPlayAlbum.close() is called then as well.
    LaunchedEffect(scaffoldState.bottomSheetState.isCollapsed) {
        if (scaffoldState.bottomSheetState.isCollapsed) {
            CurrentPlayAlbum.close()
        }
    }
    // Both colorizers follow the sheet's targetValue, so the tint starts as soon as the sheet
    // heads toward expanded, not when it arrives.
    StatusBarsColorizer(bottomSheetState = scaffoldState.bottomSheetState)
    NavigationBarsColorizer(bottomSheetState = scaffoldState.bottomSheetState)
    // Peek height is the navigation bar inset plus 56 or 112 dp. Example: a 48 dp inset while
    // playing gives 48+56+56=160 dp, and while stopped gives 104 dp. Dragging the sheet works only
    // when a current music item exists.
    BottomSheetScaffold(sheetContent = {
        MainBottomSheet(scaffoldState.bottomSheetState,
            settingState = settingState,
            playbackState = playbackState,
            reactor = playbackReactor)
    },
        scaffoldState = scaffoldState,
        sheetShape = RectangleShape,
        sheetElevation = 0.dp,
        sheetPeekHeight = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding() +
            (if (isPlaying) (BOTTOM_BAR_HEIGHT + MINI_PLAYER_HEIGHT) else (BOTTOM_BAR_HEIGHT)),
        sheetBackgroundColor = Color.Transparent,
        sheetGesturesEnabled = playbackState.music.current != null) {
        // The padding keeps the navigation content above the bottom bar, which overlays the bottom
        // of the scaffold.
        Box(modifier = Modifier.padding(bottom = BOTTOM_BAR_HEIGHT)) {
            AppNavGraph(navController = navController,
                startDestination = startDestination,
                drawerState = drawerState,
                bottomSheetState = scaffoldState.bottomSheetState)
        }
    }
    AnalyticsForPlayMusic(playbackState)
}

/**
 * A remember with no keys evaluates once per composition lifetime. The nested when covers every
 * MediaMode and MusicMode, so each setting maps to exactly one tab route.
 */
@Composable
private fun rememberInitialNavRoute(setting: Setting): NavRoute {
    return remember {
        val destination = when(setting.mediaMode) {
            MediaMode.MOVIE -> {
                MainNavigationItem.Movie
            }
            MediaMode.MUSIC -> {
                when(setting.musicMode) {
                    MusicMode.ALBUM -> MainNavigationItem.Album
                    MusicMode.ARTIST -> MainNavigationItem.Artist
                    MusicMode.SONG -> MainNavigationItem.Song
                    MusicMode.PLAYLIST -> MainNavigationItem.Playlist
                }
            }
        }
        destination.route
    }
}

/**
 * Keyed on the parent graph of the current destination, so moving inside one tab's nested graph
 * does not re-save. Only switching tabs stores the new media and music mode. Movie keeps the
 * stored musicMode. A parent matching no tab saves nothing. It also fires for the start
 * destination, saving values that are already stored.
 */
@Composable
private fun ChangedNavigationItem(navController: NavController, settingReactor: SettingReactor?, settingState: SettingState) {
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    LaunchedEffect(currentDestination?.parent) {
        settingState.setting.let {
            if (currentDestination?.parent?.route == MainNavigationItem.Album.route.name) {
                settingReactor?.submit(SettingAction.Save(setting = it.copy(mediaMode = MediaMode.MUSIC, musicMode = MusicMode.ALBUM)))
            } else if (currentDestination?.parent?.route == MainNavigationItem.Artist.route.name) {
                settingReactor?.submit(SettingAction.Save(setting = it.copy(mediaMode = MediaMode.MUSIC, musicMode = MusicMode.ARTIST)))
            } else if (currentDestination?.parent?.route == MainNavigationItem.Song.route.name) {
                settingReactor?.submit(SettingAction.Save(setting = it.copy(mediaMode = MediaMode.MUSIC, musicMode = MusicMode.SONG)))
            } else if (currentDestination?.parent?.route == MainNavigationItem.Playlist.route.name) {
                settingReactor?.submit(SettingAction.Save(setting = it.copy(mediaMode = MediaMode.MUSIC, musicMode = MusicMode.PLAYLIST)))
            } else if (currentDestination?.parent?.route == MainNavigationItem.Movie.route.name) {
                settingReactor?.submit(SettingAction.Save(setting = it.copy(mediaMode = MediaMode.MOVIE)))
            }
        }
    }
}

/**
 * Finishes on the falling edge of isLoading. isLoadingPrev starts from the current state, Load is
 * submitted once, and each new settingState is compared with the previous flag. Example: isLoading
 * false→true→false with error null calls onCompleted on the last step. If the load ends with an
 * error, onCompleted is not called.
 */
@Composable
private fun SettingLoader(settingReactor: SettingReactor?, settingState: SettingState, playbackReactor: PlaybackReactor?, onCompleted: (Setting) -> Unit) {
    var isLoadingPrev by remember {
        mutableStateOf(settingState.isLoading)
    }
    LaunchedEffect(Unit) {
        settingReactor?.submit(SettingAction.Load)
        playbackReactor?.submit(PlaybackActionForMusic.LoadSetting)
    }
    // Keyed on the whole state object, so every new state value re-runs the edge check before the
    // flag is updated.
    LaunchedEffect(settingState) {
        if (isLoadingPrev && settingState.isLoading.not() && settingState.error == null) {
            onCompleted(settingState.setting)
        }
        isLoadingPrev = settingState.isLoading
    }
}

/**
 * Reloads information on each ON_RESUME. It shows the message whose key is the app's locale string
 * and shows an error dialog whenever the state holds an error.
 */
@Composable
private fun ServerMessage(informationReactor: InformationReactor?, informationState: InformationState) {
    val context = LocalContext.current
    var serverMessage by remember {
        mutableStateOf("")
    }
    LifecycleListener { event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                informationReactor?.submit(InformationAction.Load)
            }
            else -> {}
        }
    }
    // If the map has no entry for the locale, the previously shown message is kept. serverMessage
    // is never cleared in this function.
    LaunchedEffect(informationState.messages) {
        informationState.messages[context.getString(R.string.locale_for_app_server)]?.let {
            serverMessage = it
        }
    }
    if (serverMessage.isNotEmpty()) {
        RationaleDialog(text = serverMessage)
    }
    informationState.error?.let {
        // Dismissing the error submits StandBy, which is expected to clear informationState.error
        // and so remove the dialog.
        ErrorDialog(error = it) {
            informationReactor?.submit(InformationAction.StandBy)
        }
    }
}

/**
 * Delegates each album download event to DownloadCompletedForAlbumCollector along with the nav
 * controller.
 */
@Composable
private fun DownloadCompletedForAlbum(navController: NavController) {
    val navBackStackEntry = navController.currentBackStackEntryAsState()
    // The collector lives as long as this composable. navBackStackEntry is a state, so each event
    // sees the entry current at delivery, not at launch.
    LaunchedEffect(Unit) {
        NotificationCenter.publisher(NotificationCenter.Notification.DownloadCompletedForAlbum::class)
            .collect(DownloadCompletedForAlbumCollector(navController, navBackStackEntry))
    }
}

/**
 * Same pattern as the album collector. The context is captured at launch and passed to the movie
 * collector with the back-stack state.
 */
@Composable
private fun DownloadCompletedForMovie(navController: NavController) {
    val context = LocalContext.current
    val navBackStackEntry = navController.currentBackStackEntryAsState()
    LaunchedEffect(Unit) {
        NotificationCenter.publisher(NotificationCenter.Notification.DownloadCompletedForMovie::class)
            .collect(DownloadCompletedForMovieCollector(navController, context, navBackStackEntry))
    }
}

/**
 * Logs once per change of the current music item, and only when both that item and
 * AnalyticsForPlayMusic.playingTab are non-null. The same item staying current does not log again,
 * because the effect key is unchanged.
 */
@Composable
private fun AnalyticsForPlayMusic(playbackState: PlaybackState) {
    LaunchedEffect(playbackState.music.current) {
        playbackState.music.current?.let { song ->
            AnalyticsForPlayMusic.playingTab?.let { playingTab ->
                Analytics.log(Analytics.Event.PlayMusic(song.source, playingTab))
            }
        }
    }
}

/**
 * Targets a 40% black scrim when the sheet heads to expanded and transparent otherwise, animated
 * over 300 ms. Dark status-bar icons are used only when not expanding and not in dark theme.
 */
@ExperimentalMaterialApi
@Composable
fun StatusBarsColorizer(bottomSheetState: BottomSheetState) {
    val endColor = if (bottomSheetState.targetValue == BottomSheetValue.Expanded) {
        Color.Black.copy(alpha = 0.4f)
    } else {
        Color.Transparent
    }
    val animatableColor by animateColorAsState(endColor, animationSpec = tween(durationMillis = 300))
    val isDarkTheme: Boolean = isSystemInDarkTheme()
    val lightStatusBar = remember(bottomSheetState.targetValue) {
        bottomSheetState.targetValue != BottomSheetValue.Expanded && !isDarkTheme
    }
    StatusBarsColorizer(
        color = animatableColor,
        lightBars = lightStatusBar
    )
}

/**
 * LocalContext must be an Activity, because the window comes from a cast. A key change disposes
 * the old effect first, which restores the saved values, so each run captures the window as it was
 * before this colorizer. Leaving composition restores those values.
 */
@Composable
fun StatusBarsColorizer(color: Color, lightBars: Boolean = !isSystemInDarkTheme()) {
    val context = LocalContext.current
    DisposableEffect(color, lightBars) {
        val window = (context as Activity).window
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        val previousAppearance = insetsController.isAppearanceLightStatusBars
        val previousStatusBarsColor = window.statusBarColor
        insetsController.isAppearanceLightStatusBars = lightBars
        window.statusBarColor = color.toArgb()
        onDispose {
            insetsController.isAppearanceLightStatusBars = previousAppearance
            window.statusBarColor = previousStatusBarsColor
        }
    }
}

/**
 * Mirrors the status-bar version for the navigation bar, with the same scrim, animation and
 * light-icon rule.
 */
@ExperimentalMaterialApi
@Composable
fun NavigationBarsColorizer(bottomSheetState: BottomSheetState) {
    val endColor = if (bottomSheetState.targetValue == BottomSheetValue.Expanded) {
        Color.Black.copy(alpha = 0.4f)
    } else {
        Color.Transparent
    }
    val animatableColor by animateColorAsState(endColor, animationSpec = tween(durationMillis = 300))
    val isDarkTheme: Boolean = isSystemInDarkTheme()
    val lightStatusBar = remember(bottomSheetState.targetValue) {
        bottomSheetState.targetValue != BottomSheetValue.Expanded && !isDarkTheme
    }
    NavigationBarsColorizer(
        color = animatableColor,
        lightBars = lightStatusBar
    )
}

@Composable
fun NavigationBarsColorizer(
    color: Color,
    lightBars: Boolean = !isSystemInDarkTheme()
) {
    val context = LocalContext.current
    // Checked once per composition; a change of navigation mode while composed is not picked up.
    val isNavBarGestural = remember { context.resources.isEdgeToEdgeEnabled() }
    DisposableEffect(color, lightBars) {
        val window = (context as Activity).window
        val windowInsetsController = WindowCompat.getInsetsController(
            window, window.decorView
        )
        val previousIsLight = windowInsetsController.isAppearanceLightNavigationBars
        val previousColor = window.navigationBarColor
        // Below Q, the false value is never used, since restoring is also limited to Q and above.
        val previousEnforced = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced
        } else {
            false
        }

        windowInsetsController.isAppearanceLightNavigationBars = lightBars
        // With gesture navigation the bar stays transparent
        window.navigationBarColor = if (isNavBarGestural) {
            Color.Transparent.toArgb()
        } else {
            color.toArgb()
        }
        // Turns off the system's contrast enforcement on Q and above so the chosen color or
        // transparency is not altered by an added scrim.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        onDispose {
            windowInsetsController.isAppearanceLightNavigationBars = previousIsLight
            window.navigationBarColor = previousColor
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                window.isNavigationBarContrastEnforced = previousEnforced
            }
        }
    }
}

// Navigation bar interaction mode 2 is gesture navigation
fun Resources.isEdgeToEdgeEnabled(): Boolean {
    // Versions up to P are treated as never using gesture navigation.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
        return false
    }
    // Looks the identifier up by name in the system's android resources, then reads the integer
    // through this Resources instance.
    val resourceId = Resources.getSystem().getIdentifier("config_navBarInteractionMode", "integer", "android")
    return getInteger(resourceId) == 2
}
