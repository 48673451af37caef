/*
 * Renders the movie version of the mini player from the shared playback state and passes title,
 * thumbnail, progress and play state to the generic MiniPlayer. While the movie is in PLAY mode, a
 * coroutine polls the playback position every 100 ms into local Compose state, and that state
 * drives the progress value. Tapping the bar opens MoviePlayerActivity for the current movie. The
 * play and pause buttons submit movie actions to the reactor and do nothing when the reactor is
 * null.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.miniplayer

import android.content.Intent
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
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.extension.toProgress
import jp.co.ixmevo.watermelon.common.playbackState
import jp.co.ixmevo.watermelon.sonocalib.data.entity.thumbnail
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackActionForMovie
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import jp.co.ixmevo.watermelon.ui.screen.player.MoviePlayerActivity
import kotlinx.coroutines.delay
import org.koin.androidx.compose.get

@ExperimentalMaterialApi
@Composable
fun MovieMiniPlayer(
    reactor: PlaybackReactor? = get(),
    state: PlaybackState = Store.playbackState(),
) {
    val context = LocalContext.current
    // Read from the store only on first composition; after that it changes only through the
    // polling loop below.
    var currentPosition by remember { mutableStateOf(state.movie.currentPosition) }
    val current = state.movie.current
    // Recomputed only when the polled position changes; with no current video the progress is 0f.
    val progress = remember(currentPosition) {
        current?.let { video ->
            currentPosition.toProgress(video.duration)
        } ?: 0f
    }
    // Keyed on the current video, so the thumbnail is built once per video rather than on every
    // recomposition, and it is null when there is no video.
    val bitmap = remember(current) {
        current?.thumbnail(context)?.asImageBitmap()
    }
    // Restarts whenever playingMode changes; in any mode other than PLAY the loop exits at once,
    // so polling stops while paused and begins again on the next PLAY.
    LaunchedEffect(Unit, state.movie.playingMode) {
        while (state.movie.playingMode == PlaybackState.PlayingMode.PLAY) {
            // 100ms 毎に currentPosition を更新する
            delay(100)
            currentPosition = state.movie.currentPosition
        }
    }

    MiniPlayer(
        title = current?.title ?: "",
        image = bitmap,
        imagePlaceholder = ImageBitmap.imageResource(R.drawable.menu_movie_mode),
        progress = progress,
        isPlaying = state.movie.playingMode == PlaybackState.PlayingMode.PLAY,
        onMiniPlayerClick = {
            val intent = Intent(
                context,
                MoviePlayerActivity::class.java
            ).apply {
                // The extra is null when no movie is current.
                putExtra("EXTRA_ID_KEY", state.movie.current?.id)
            }
            context.startActivity(intent)
        },
        onPlayButtonClick = { reactor?.submit(PlaybackActionForMovie.Play) },
        onPauseButtonClick = { reactor?.submit(PlaybackActionForMovie.Pause) },
    )
}
