/*
 * Turns movie playback actions into calls on movieController and turns each finished call into a
 * reaction. handleReactionForMovie then folds those reactions into the shared playback state in
 * Store. dispatchForMovie picks one flow per action. Each flow calls the controller first and
 * emits a single Done reaction only after that call returns, so a throwing call yields a Failure
 * reaction instead. The reducer-side handler reads the current playback state, replaces one field
 * of its movie part, and writes the result back with Store.update.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

/**
 * Each returned flow is cold, so the controller call happens only when it is collected. An
 * exception from any branch is logged and replaced by a Failure reaction, so the flow ends
 * normally.
 */
internal fun PlaybackReactorImpl.dispatchForMovie(action: PlaybackActionForMovie) : Flow<PlaybackReactionForMovie> {
    return when (action) {
        is PlaybackActionForMovie.SetCurrent -> {
            setCurrent(action.movie)
        }
        is PlaybackActionForMovie.Play -> {
            play()
        }
        is PlaybackActionForMovie.Pause -> {
            pause()
        }
        is PlaybackActionForMovie.Stop -> {
            stop()
        }
        is PlaybackActionForMovie.Seek -> {
            seek(action.position)
        }
    }.catch { exception ->
        Napier.e("Catch", exception)
        emit(
            PlaybackReactionForMovie.Failure(
                error  = exception
            )
        )
    }
}


private fun PlaybackReactorImpl.setCurrent(movie: Movie): Flow<PlaybackReactionForMovie> = flow {
    movieController.setCurrent(movie)
    emit(
        PlaybackReactionForMovie.DoneSetCurrent(
            movie = movie
        )
    )
}

private fun PlaybackReactorImpl.play(): Flow<PlaybackReactionForMovie> = flow {
    movieController.play()
    // The reaction carries the controller's player as read right after play returns.
    emit(
        PlaybackReactionForMovie.DonePlay(
            player = movieController.player
        )
    )
}

private fun PlaybackReactorImpl.pause(): Flow<PlaybackReactionForMovie> = flow {
    movieController.pause()

    emit(
        PlaybackReactionForMovie.DonePause
    )
}

private fun PlaybackReactorImpl.stop(): Flow<PlaybackReactionForMovie> = flow {
    movieController.stop()

    emit(
        PlaybackReactionForMovie.DoneStop
    )
}

private fun PlaybackReactorImpl.seek(position: Int): Flow<PlaybackReactionForMovie> = flow {
    movieController.seek(position)
    // DoneSeek is emitted at least 300 ms after the controller's seek returns; if the collector is
    // cancelled during this wait, no reaction is emitted.
    delay(300)

    emit(
        PlaybackReactionForMovie.DoneSeek(position)
    )
}



internal fun PlaybackReducerImpl.handleReactionForMovie(reaction : PlaybackReactionForMovie) {
    // Every branch starts from the state current at this moment and changes only its movie part,
    // so the other fields of the playback state pass through unchanged.
    val state = Store.playbackStateFlow.value.copy()
    val movie = state.movie.copy()
    when(reaction) {
        is PlaybackReactionForMovie.DoneSetCurrent -> {
            Store.update(
                state = state.copy(
                    movie = movie.copy(
                        current = reaction.movie
                    )
                )
            )
        }
        is PlaybackReactionForMovie.DonePlay -> {
            Store.update(
                state = state.copy(
                    movie = movie.copy(
                        playingMode = PlaybackState.PlayingMode.PLAY
                    )
                )
            )
        }
        is PlaybackReactionForMovie.DonePause -> {
            Store.update(
                state = state.copy(
                    movie = movie.copy(
                        playingMode = PlaybackState.PlayingMode.PAUSE
                    )
                )
            )
        }
        is PlaybackReactionForMovie.DoneStop -> {
            Store.update(
                state = state.copy(
                    movie = movie.copy(
                        playingMode = PlaybackState.PlayingMode.STOP
                    )
                )
            )
        }
        is PlaybackReactionForMovie.DoneSeek -> {
            Store.update(
                state = state.copy(
                    movie = movie.copy(
                    )
                )
            )
        }
        is PlaybackReactionForMovie.Failure -> {
            // A failure changes no state; it is only logged as a warning.
            Napier.w(reaction.error.toString(), reaction.error)
        }
    }
}
