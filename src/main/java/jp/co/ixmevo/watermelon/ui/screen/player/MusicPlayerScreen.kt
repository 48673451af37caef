/*
 * Builds the music player screen as a two-faced flip card: the front shows artwork, optional
 * lyrics and playback controls, and the back shows the album of the current song.
 * MusicPlayerScreen owns the flip controller and two boolean states. It hands them to the flip
 * actions given to the front's album button, to the back's close button and to the global
 * CurrentPlayAlbum.close hook, so all three drive the same card. Playback, setting and lyrics
 * state flow down as parameters, and user input goes back through the reactors, which may be null,
 * as in the preview. Lyrics appear only when their flag is set, the stored country code equals
 * "JP" and the bottom sheet is expanded.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.prinefen.flippable.Flippable
import com.prinefen.flippable.rememberFlipController
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.lyricsState
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.common.settingState
import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artwork
import jp.co.ixmevo.watermelon.sonocalib.reactor.LyricsAction
import jp.co.ixmevo.watermelon.sonocalib.reactor.LyricsReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.reactor.SettingReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.LyricsState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMovie
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackStateForMusic
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.preview.PreviewMoviePlayer
import jp.co.ixmevo.watermelon.ui.preview.PreviewMusicPlayer
import jp.co.ixmevo.watermelon.ui.screen.player.component.CurrentPlayAlbum
import jp.co.ixmevo.watermelon.ui.screen.player.component.LyricsView
import jp.co.ixmevo.watermelon.ui.screen.tab.component.MusicBlurBackground
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import org.koin.androidx.compose.get

/**
 * Reactors default to Koin lookups and states default to the Store. Kotlin evaluates a default
 * only when the argument is omitted, so passing explicit values, as the preview does, skips both
 * lookups.
 */
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
fun MusicPlayerScreen(
    bottomSheetState: BottomSheetState,
    playbackReactor: PlaybackReactor? = get(),
    settingReactor: SettingReactor? = get(),
    lyricsReactor: LyricsReactor? = get(),
    playbackState: PlaybackState = Store.playbackState(),
    settingState: SettingState = Store.settingState(),
    lyricsState: LyricsState = Store.lyricsState(),
) {
    // Flippable and all three flip actions share this controller; because flipOnTouch is false
    // below, the card turns only through those actions.
    val flipController = rememberFlipController()
    // The states are handed to the actions as MutableState objects rather than plain values, so
    // the actions can write them. Lyrics start enabled and the album face starts non-interactive.
    val enableLyricsState = remember { mutableStateOf(true) }
    val enableCurrentAlbumState = remember { mutableStateOf(false) }
    // Delegated reads make each recomposition pick up flag changes written by the flip actions.
    val enableLyrics by enableLyricsState
    val enableCurrentAlbum by enableCurrentAlbumState

    // Keyed on Unit, this submits the action once per entry into composition;
    // lyricsState.countryCode, checked below, is what gates the lyrics.
    LaunchedEffect(key1 = Unit, block = {
        lyricsReactor?.submit(LyricsAction.LoadCountryCode)
    })
    // Publishes a global close hook so code outside this screen can flip back to the player face.
    // It is assigned once and leaves the same flags as onClickClose below, turning with flipToFront().
    LaunchedEffect(key1 = Unit, block = {
        // アルバム面を閉じてプレイヤー面に戻す
        CurrentPlayAlbum.close = MusicPlayerFlipToFrontAction(flipController, enableLyricsState, enableCurrentAlbumState)
    })

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn first in the Box, so the flip card sits on top of the blurred background.
        MusicBlurBackground(playbackState, MaterialTheme.colors.secondary)

        Flippable(
            {
                // The front face gets lyrics only when the local flag is on and the country code
                // is exactly "JP"; any other code hides them even with the flag set.
                MusicPlayerScreenContent(
                    modifier = Modifier.navigationBarsPadding(),
                    bottomSheetState = bottomSheetState,
                    enableLyrics = enableLyrics && lyricsState.countryCode == "JP",
                    playbackReactor = playbackReactor,
                    settingReactor = settingReactor,
                    lyricsReactor = lyricsReactor,
                    playbackState = playbackState,
                    settingState = settingState,
                    onClickAlbum = MusicPlayerFlipToBackAction(flipController, enableLyricsState, enableCurrentAlbumState),
                )
            },
            {
                // The back face is always composed; while enableCurrentAlbum is false,
                // CurrentAlbum lays a click-swallowing layer over it.
                CurrentAlbum(
                    enabled = enableCurrentAlbum,
                    playbackReactor = playbackReactor,
                    playbackState = playbackState,
                    onClickClose = MusicPlayerFlipHideAlbumAction(flipController, enableLyricsState, enableCurrentAlbumState)
                )
            },
            flipController,
            Modifier.statusBarsPadding(),
            flipOnTouch = false,
        )
    }
}

@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
private fun MusicPlayerScreenContent(
    modifier: Modifier = Modifier,
    bottomSheetState: BottomSheetState,
    enableLyrics: Boolean,
    playbackReactor: PlaybackReactor?,
    settingReactor: SettingReactor?,
    lyricsReactor: LyricsReactor?,
    playbackState: PlaybackState,
    settingState: SettingState,
    onClickAlbum: () -> Unit = {}
) {
    // The sizes below are computed once, because remember has no key, so a later configuration
    // value is not reflected while this composition lives.
    val configuration = LocalConfiguration.current
    val screenWidth = remember { configuration.screenWidthDp.dp }
    val screenHeight = remember { configuration.screenHeightDp.dp }
    // A tall screen, with height at least twice the width, gets a square artwork area; otherwise
    // the area is full width and half the height. For example, 360x800 dp gives a ratio of 2.22
    // and a 360x360 area, while 400x700 dp gives 1.75 and a 400x350 area.
    val artworkSize = remember {
        if (screenHeight.value / screenWidth.value >= 2f) {
            DpSize(screenWidth, screenWidth)
        } else {
            DpSize(screenWidth, screenHeight / 2)
        }
    }

    // Bottom alignment places any height left over by the column above it.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier.size(artworkSize),
                contentAlignment = Alignment.TopStart
            ) {
                ArtworkArea(
                    bottomSheetState,
                    enableLyrics,
                    settingReactor,
                    lyricsReactor,
                    playbackState,
                    settingState
                )
            }

            // The controls get at least one screen width of height, whatever size the artwork area
            // took.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = screenWidth),
                contentAlignment = Alignment.TopStart
            ) {
                ControllerArea(
                    playbackReactor = playbackReactor,
                    playbackState = playbackState,
                    onClickAlbum = onClickAlbum
                )
            }
        }
    }
}

@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
private fun ArtworkArea(
    bottomSheetState: BottomSheetState,
    enableLyrics: Boolean,
    settingReactor: SettingReactor?,
    lyricsReactor: LyricsReactor?,
    playbackState: PlaybackState,
    settingState: SettingState
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    var artwork by remember { mutableStateOf<Bitmap?>(null) }
    // Keyed on the current song, so the bitmap reloads on each track change. The previous bitmap
    // stays shown until the new value is assigned, and having no current song sets it to null.
    LaunchedEffect(key1 = playbackState.music.current, block = {
        artwork = playbackState.music.current?.artwork(context)
    })
    // Measured height of the artwork area, which gives the lyrics overlay the same height; it
    // stays 0.dp until the first layout pass reports a size.
    var areaHeight by remember { mutableStateOf(0.dp) }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned {
                // The size arrives in pixels and is converted with the current density, for
                // example 1050 px at density 3.0 becomes 350.dp.
                val px = it.size.height
                areaHeight = with(density) { px.toDp() }
            },
        contentAlignment = Alignment.Center
    ) {
        // The placeholder stays in the layout and only turns transparent once artwork exists, so
        // the inner box keeps the same square size either way, and the artwork is drawn centered
        // over it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // デフォルト画像
            Image(
                painter = painterResource(id = R.drawable.thumbnail_music_no_image),
                contentDescription = null,
                Modifier
                    .aspectRatio(1.0f, true)
                    .fillMaxHeight()
                    .clip(MaterialTheme.shapes.large)
                    .alpha(if (artwork != null) 0f else 1f),
                contentScale = ContentScale.Fit
            )
            // アルバムアートワーク
            artwork?.let {
                Image(
                    bitmap = it.asImageBitmap(),
                    contentDescription = null,
                    Modifier
                        .aspectRatio(1.0f, true)
                        .fillMaxHeight()
                        .clip(MaterialTheme.shapes.large),
                    contentScale = ContentScale.Fit
                )
            }
        }

        // Declared after the artwork box, so the lyrics are drawn on top of it, and only while the
        // bottom sheet is fully expanded.
        if (enableLyrics && bottomSheetState.isExpanded) {
            LyricsView(
                Modifier
                    .fillMaxWidth()
                    .height(areaHeight),
                settingReactor,
                lyricsReactor,
                playbackState,
                settingState
            )
        }
    }
}


@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
private fun ControllerArea(
    playbackReactor: PlaybackReactor?,
    playbackState: PlaybackState,
    onClickAlbum: () -> Unit = {}
) {
    // A new Controller is built on each recomposition from the current state, the reactor and the
    // album callback.
    val controller = Controller(playbackState, playbackReactor, onClickAlbum)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(vertical = 40.dp),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The call order sets the top-to-bottom order of the sections, and SpaceBetween spreads
        // them over the padded height.
        this.apply {
            controller.Title()
            controller.Controller()
            controller.Buttons()
            controller.Volume()
        }
    }
}

@Composable
private fun CurrentAlbum(
    enabled: Boolean,
    playbackReactor: PlaybackReactor?,
    playbackState: PlaybackState,
    onClickClose: () -> Unit = {}
) {
    // Recomputed only when the current song changes. The album comes from calling the song's album
    // function, and a null song gives a null album.
    val album = remember(playbackState.music.current) { playbackState.music.current?.album?.invoke() }

    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // The blocking layer below is declared after this, so it sits above the album view and
        // receives clicks first.
        CurrentPlayAlbum(
            album = album,
            playbackReactor = playbackReactor,
            playbackState = playbackState,
            onClickClose = onClickClose
        )
        // クリックが許可されていない場合
            if (!enabled) {
                // 背後のレイヤーのクリックを制限するレイヤー
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable(onClick = {}),
                )
            }
    }
}

@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@PreviewThemes
@Composable
private fun MusicPlayerScreenPreview() {
    // Starts expanded so the artwork area renders as it does in the open player.
    val bottomSheetState = rememberBottomSheetState(BottomSheetValue.Expanded)
    // The sample song's album function returns null, so the back face receives no album.
    val playbackState = PlaybackState(
        PlaybackStateForMusic(
            current = Song(
                id = "1",
                title = "タイトル",
                artist = "アーティスト",
                trackNumber = 1,
                duration = 120.0,
                album = { null }
            ),
            playingMode = PlaybackState.PlayingMode.PAUSE,
            repeatMode = RepeatMode.ALL,
            shuffleMode = ShuffleMode.OFF,
            player = PreviewMusicPlayer()
        ),
        PlaybackStateForMovie(player = PreviewMoviePlayer())
    )
    SONOCAPlayerTheme(SettingState(), isSystemInDarkTheme()) {
        // With all reactors null and all states passed explicitly, no Koin or Store lookup
        // happens, and the country-code load, which uses ?., is skipped.
        MusicPlayerScreen(
            bottomSheetState = bottomSheetState,
            playbackReactor = null,
            settingReactor = null,
            lyricsReactor = null,
            playbackState = playbackState,
            settingState = SettingState(),
            lyricsState = LyricsState()
        )
    }
}
