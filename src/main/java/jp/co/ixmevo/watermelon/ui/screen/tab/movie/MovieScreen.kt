/*
 * Shows the movie tab as a scaffold with a top bar over either a loading indicator or a scrolling
 * list of movie cards. MovieScreen takes media and playback state from the Store by default, asks
 * the reactor to load movies, and hands both states to MovieScreenContent. MovieScreenContent lays
 * out one MovieListItem per movie and pads the list above the navigation bar and, while anything
 * plays, above the mini player. Each item loads its thumbnail off the main thread through
 * MovieThumbCache and shows a bundled image until it arrives. Tapping an item opens
 * MoviePlayerActivity with the movie id, and the title of the movie now playing is tinted.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.movie

import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.Card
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.mediaState
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.thumbnail
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.MediaReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.MediaState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMovie
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMusic
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.preview.PreviewMoviePlayer
import jp.co.ixmevo.watermelon.ui.preview.PreviewMusicPlayer
import jp.co.ixmevo.watermelon.ui.screen.MINI_PLAYER_HEIGHT
import jp.co.ixmevo.watermelon.ui.screen.MainNavigationItem
import jp.co.ixmevo.watermelon.ui.screen.MainTopBar
import jp.co.ixmevo.watermelon.ui.screen.collapse
import jp.co.ixmevo.watermelon.ui.screen.player.MoviePlayerActivity
import jp.co.ixmevo.watermelon.ui.screen.tab.component.LoadingView
import jp.co.ixmevo.watermelon.ui.screen.tab.component.ScrollToTopWithTab
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.compose.get

/**
 * Entry composable for the movie tab. By default the reactor comes from Koin and both states from
 * the Store. The preview passes its own values instead. The same drawerState goes to the scaffold
 * and the top bar, so both act on one drawer. bottomSheetState is only read by the back handler.
 */
@ExperimentalMaterialApi
@Composable
fun MovieScreen(
    drawerState: DrawerState,
    bottomSheetState: BottomSheetState,
    mediaReactor: MediaReactor? = get<MediaReactor>(),
    mediaState: MediaState = Store.mediaState(),
    playbackState: PlaybackState = Store.playbackState()
) {
    // Collapsing the sheet runs in a coroutine from this scope, which is cancelled when the screen
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // The load is submitted each time this screen enters composition. A null reactor, as in the
    // preview, skips it.
    LaunchedEffect(Unit) {
        mediaReactor?.submit(MediaAction.LoadMovies)
    }

    // Close bottom sheet if back button pressed when the sheet is expanded
    if (!LocalInspectionMode.current) {
        // Enabling follows isExpanded, so a back press is only taken while the sheet is expanded.
        // Otherwise it passes on to the next handler.
        BackHandler(enabled = bottomSheetState.isExpanded) {
            coroutineScope.launch {
                bottomSheetState.collapse(confirm = true)
            }
        }
    }

    Scaffold(
        scaffoldState = rememberScaffoldState(drawerState = drawerState),
        topBar = {
            Surface(elevation = 4.dp) {
                MainTopBar(
                    modifier = Modifier.statusBarsPadding(),
                    title = stringResource(R.string.movie_list),
                    drawerState = drawerState
                )
            }
        },
    ) {
        when {
            // The loading view replaces the list only when nothing is loaded yet. A reload with
            // movies already present keeps the list visible. An empty, finished load shows an
            // empty list.
            mediaState.isLoading && mediaState.movies.isEmpty() -> LoadingView()
            else -> MovieScreenContent(
                mediaReactor = mediaReactor,
                mediaState = mediaState,
                playbackState = playbackState
            )
        }
    }
}

@Composable
private fun MovieScreenContent(
    mediaReactor: MediaReactor?,
    mediaState: MediaState,
    playbackState: PlaybackState
) {
    // The list state is created here so that ScrollToTopWithTab can scroll this same list.
    val listState = rememberLazyListState()

    // Playing mode
    val isPlaying = remember(
        playbackState.music.playingMode,
        playbackState.movie.playingMode
    ) {
        // Any mode other than STOP, on either the music or the movie player, counts as playing.
        // The value is only recomputed when one of the two modes changes.
        playbackState.music.playingMode != PlaybackState.PlayingMode.STOP
                || playbackState.movie.playingMode != PlaybackState.PlayingMode.STOP
    }

    // The target is the navigation bar inset, plus MINI_PLAYER_HEIGHT while something plays. When
    // playback stops, the padding animates back down to the inset alone.
    val bottomPadding by animateDpAsState(
        targetValue =
            WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
                    + if (isPlaying) MINI_PLAYER_HEIGHT else 0.dp
    )

    LazyColumn(
        modifier = Modifier
            .padding(bottom = bottomPadding),
        state = listState
    ) {
        items(mediaState.movies) { movie ->
            MovieListItem(movie = movie, playbackState = playbackState)
        }
    }

    // Tied to the movie tab, so this list is the one scrolled back to the top for that tab.
    ScrollToTopWithTab(state = listState, target = MainNavigationItem.Movie)
}

@Composable
private fun MovieListItem(movie: Movie, playbackState: PlaybackState) {
    val context = LocalContext.current
    // Keying on the movie id means a row reused for another movie starts with no bitmap. It then
    // shows the placeholder rather than the previous movie's thumbnail.
    val thumbBitmap = remember(movie.id) { mutableStateOf<Bitmap?>(null) }

    // The cache is read first so a row scrolled back into view reuses its bitmap instead of
    // decoding again. The effect is keyed on the movie id, so it runs each time this item enters
    // composition or its movie changes.
    LaunchedEffect(movie.id) {
        thumbBitmap.value = MovieThumbCache.get(movie.id)
        if (thumbBitmap.value == null) {
            // This child coroutine belongs to the effect. If the item leaves composition or its id
            // changes during decoding, it is cancelled and its result is not written.
            launch {
                // The thumbnail is built on the Default dispatcher so decoding does not block the
                // main thread.
                val thumb = withContext(Dispatchers.Default) { movie.thumbnail(context) }
                // Only non-null thumbnails are cached, so a failed load is tried again the next
                // time the item enters composition.
                if (thumb != null) MovieThumbCache.put(movie.id, thumb)
                thumbBitmap.value = thumb
            }
        }
    }

    Card(
        modifier = Modifier
            .clickable {
                // The player activity receives the movie id under the literal key "EXTRA_ID_KEY".
                // Any code that reads it must use the same string.
                val intent = Intent(context, MoviePlayerActivity::class.java)
                intent.putExtra("EXTRA_ID_KEY", movie.id)
                context.startActivity(intent)
            }
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 16.dp),
        elevation = 3.dp
    ) {
        Column {
            // Until a thumbnail arrives, or if none is produced, the bundled placeholder is drawn.
            // Both are cropped into a 16:9 box so the card height stays the same.
            Image(
                bitmap = thumbBitmap.value?.asImageBitmap()
                    ?: ImageBitmap.imageResource(id = R.drawable.thumb_movie_400),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1920f / 1080f),
                contentScale = ContentScale.Crop
            )
            Text(
                text = movie.title,
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = when {
                    // The highlight needs both a running movie player and a matching current id. A
                    // stopped player leaves every title in onSurface, even if a current movie is
                    // still set.
                    playbackState.movie.playingMode != PlaybackState.PlayingMode.STOP -> {
                        if (playbackState.movie.current?.id == movie.id) {
                            MaterialTheme.colors.primaryVariant
                        } else {
                            MaterialTheme.colors.onSurface
                        }
                    }
                    else -> MaterialTheme.colors.onSurface
                },
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
        }
    }
}

/**
 * Preview of the screen with five sample movies, "Movie 1" to "Movie 5", and preview players for
 * music and movie playback. The null reactor skips the load request, so the sample state is shown
 * as given.
 */
@ExperimentalMaterialApi
@PreviewThemes
@Composable
private fun MovieScreenPreview() {
    val playbackState = PlaybackState(
        music = PlaybackStateForMusic(player = PreviewMusicPlayer()),
        movie = PlaybackStateForMovie(player = PreviewMoviePlayer())
    )
    val mediaState = MediaState(movies = (1..5).map { Movie("$it", "Movie $it", 123.4) })
    SONOCAPlayerTheme(state = SettingState(), darkTheme = isSystemInDarkTheme()) {
        MovieScreen(
            drawerState = rememberDrawerState(initialValue = DrawerValue.Closed),
            bottomSheetState = rememberBottomSheetState(initialValue = BottomSheetValue.Collapsed),
            mediaReactor = null,
            mediaState = mediaState,
            playbackState = playbackState
        )
    }
}
