/*
 * Builds the main screen's bottom sheet, with the full player and a mini player that fades over it
 * stacked in one top-start Box. MainBottomSheet holds a coroutine scope so that a tap on the mini
 * player can launch expand(). The collapsed layer takes its opacity from the sheet's progress and
 * target value. BottomSheetProgressHandler passes each new target value to a callback, and
 * collapse(confirm) closes the album view before the sheet.
 */
package jp.co.ixmevo.watermelon.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.BottomSheetState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.screen.player.MusicPlayerScreen
import jp.co.ixmevo.watermelon.ui.screen.player.component.CurrentPlayAlbum
import jp.co.ixmevo.watermelon.ui.screen.player.miniplayer.MiniPlayer
import jp.co.ixmevo.watermelon.ui.screen.player.miniplayer.MovieMiniPlayer
import jp.co.ixmevo.watermelon.ui.screen.player.miniplayer.MusicMiniPlayer
import kotlinx.coroutines.launch

// When confirming and the album view is open, only that view is closed instead of the sheet.
@ExperimentalMaterialApi
suspend fun BottomSheetState.collapse(confirm: Boolean) =
    when (confirm && CurrentPlayAlbum.isVisible) {
        true -> CurrentPlayAlbum.close()
        false -> collapse()
    }

@ExperimentalMaterialApi
@Composable
fun BottomSheetProgressHandler(
    bottomSheetState: BottomSheetState,
    onChangeTo: (BottomSheetValue) -> Unit = {},
) {
    // Keyed on targetValue, so onChangeTo runs once on first composition and again only when the
    // target changes, not on every drag frame.
    LaunchedEffect(bottomSheetState.targetValue) {
        onChangeTo(bottomSheetState.targetValue)
    }
}

@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
fun MainBottomSheet(
    bottomSheetState: BottomSheetState,
    settingState: SettingState,
    playbackState: PlaybackState,
    reactor: PlaybackReactor?,
) {
    // expand() suspends, so it must be launched; this scope is cancelled when the sheet leaves
    // composition.
    val coroutineScope = rememberCoroutineScope()
    Box(
        Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The expanded player is placed first so the collapsed mini player draws on top of it.
        MainBottomSheetExpanded(bottomSheetState, settingState, playbackState)
        MainBottomSheetCollapsed(
            bottomSheetState,
            playbackState,
            reactor,
            onClick = { coroutineScope.launch { bottomSheetState.expand() } }
        )
    }
}

@ExperimentalMaterialApi
@ExperimentalComposeUiApi
@Composable
fun MainBottomSheetExpanded(
    bottomSheetState: BottomSheetState,
    settingState: SettingState,
    playbackState: PlaybackState,
) {
    MusicPlayerScreen(bottomSheetState, playbackState = playbackState, settingState = settingState)
}

@ExperimentalMaterialApi
@Composable
fun MainBottomSheetCollapsed(
    bottomSheetState: BottomSheetState,
    playbackState: PlaybackState,
    reactor: PlaybackReactor?,
    onClick: () -> Unit,
) {
    // The mini player fades out as the sheet moves towards the expanded state.
    val alpha = remember(bottomSheetState.progress) {
        val progress = bottomSheetState.progress
        // With a progress of 0.3, an Expanded target gives an alpha of 0.7 and a Collapsed target
        // gives 0.3.
        when (bottomSheetState.targetValue) {
            BottomSheetValue.Collapsed -> progress
            BottomSheetValue.Expanded -> 1 - progress
        }
    }
    // At zero alpha the whole mini player layer is left out of composition, so it neither draws
    // nor takes taps.
    if (alpha > 0) {
        Box(
            Modifier.alpha(alpha),
            contentAlignment = Alignment.TopStart
        ) {
            // The placeholder sits beneath the real players, so a bar still shows when both music
            // and movie are STOP.
            EmptyMiniPlayer()
            if (PlaybackState.PlayingMode.STOP != playbackState.music.playingMode) {
                MusicMiniPlayer(
                    playbackReactor = reactor,
                    playbackState = playbackState,
                    onMiniPlayerClick = onClick,
                )
            }
            // Both checks are independent, so the movie player can stack over the music player
            // when both are active.
            if (PlaybackState.PlayingMode.STOP != playbackState.movie.playingMode) {
                MovieMiniPlayer()
            }
        }
    }
}

@ExperimentalMaterialApi
@Composable
private fun EmptyMiniPlayer() {
    // Blank title, full progress and no-op callbacks, so taps on the placeholder do nothing.
    MiniPlayer(
        title = "",
        progress = 1f,
        isPlaying = false,
        onMiniPlayerClick = {},
        onPlayButtonClick = {},
        onPauseButtonClick = {},
    )
}
