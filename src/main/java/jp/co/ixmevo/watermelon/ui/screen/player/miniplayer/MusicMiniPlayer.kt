/*
 * Shows a compact music player bar by feeding the shared MiniPlayer composable with the title,
 * artist, artwork, progress and play state from a PlaybackState. While the mode is PLAY, a
 * coroutine reads the playback position every 100 ms into local state, and that state drives the
 * progress value. Play and pause taps are sent as actions to the PlaybackReactor, and nothing
 * happens if none was injected.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.miniplayer

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.extension.toProgress
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artwork
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackActionForMusic
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import kotlinx.coroutines.delay
import org.koin.androidx.compose.get

@ExperimentalMaterialApi
@Composable
fun MusicMiniPlayer(
    alpha: Float = 1.0F,
    onMiniPlayerClick: () -> Unit,
    playbackReactor: PlaybackReactor? = get(),
    playbackState: PlaybackState = Store.playbackState()
) {
    val context = LocalContext.current
    // Seeded once from the state, then changed only by the polling loop below; the remember
    // without keys keeps it across recompositions.
    var currentPosition by remember {
        mutableStateOf(playbackState.music.currentPosition)
    }
    // Keyed on the polled position, so progress is recomputed only when a new position arrives;
    // with no current track it stays 0.
    val progress = remember(currentPosition) {
        playbackState.music.current?.let {
            currentPosition.toProgress(it.duration)
        } ?: 0.0F
    }
    // Decoding artwork is redone only when the current track changes.
    val artwork = remember(playbackState.music.current) {
        playbackState.music.current?.artwork(context)?.asImageBitmap()
    }

    // Poll the playback position while playing
    LaunchedEffect(Unit, key2 = playbackState.music.playingMode) {
        // A change in playingMode cancels this coroutine and relaunches the effect, so polling
        // stops outside PLAY and resumes when playback starts again.
        while (playbackState.music.playingMode == PlaybackState.PlayingMode.PLAY) {
            delay(100)
            currentPosition = playbackState.music.currentPosition
        }
    }

    MiniPlayer(
        title = playbackState.music.current?.title ?: "",
        subTitle = playbackState.music.current?.artist?.let {
            // An empty artist shows the unknown-artist text, while a null artist or no track gives
            // an empty subtitle.
            if (it.isEmpty()) stringResource(id = R.string.unknown_artist) else it
        } ?: "",
        image = artwork,
        imagePlaceholder = ImageBitmap.imageResource(id = R.drawable.menu_song),
        alpha = alpha,
        progress = progress,
        isPlaying = playbackState.music.playingMode == PlaybackState.PlayingMode.PLAY,
        onMiniPlayerClick = onMiniPlayerClick,
        onPlayButtonClick = { playbackReactor?.submit(PlaybackActionForMusic.Play) },
        onPauseButtonClick = { playbackReactor?.submit(PlaybackActionForMusic.Pause) }
    )
}

@ExperimentalMaterialApi
@Preview
@Composable
private fun MusicMiniPlayer() {
    MusicMiniPlayer(
        alpha = 0.0F,
        onMiniPlayerClick = {}
    )
}
