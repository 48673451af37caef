/*
 * Turns playback actions for a music player and a movie player into reactions, using the reactor
 * base class's submit and actionTransformer. The init block wires each controller's automatic
 * callbacks and each remote controller's delegate, so player events come back in as submitted
 * actions. Before an action is handled, the transformer first emits a Stop for the other player
 * whenever that player's mode is not STOP. dispatch then routes each action by its type and turns
 * a thrown error into a Failure reaction.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.ReactorAbst
import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayerController
import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayerController
import jp.co.ixmevo.watermelon.sonocalib.common.player.RemoteControllerDelegate
import jp.co.ixmevo.watermelon.sonocalib.repository.SettingRepository
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf

class PlaybackReactorImpl(
    internal val settingRepository: SettingRepository,
    internal val musicController: MusicPlayerController,
    internal val movieController: MoviePlayerController,
    override val reducer: PlaybackReducer,
) : ReactorAbst<PlaybackAction, PlaybackReaction>(), PlaybackReactor {

    init {
        // 音楽プレイヤーのコールバック
        musicController.onAutoNext = {
            submit(PlaybackActionForMusic.Next)
        }
        musicController.onAutoStop = {
            submit(PlaybackActionForMusic.Stop)
        }
        musicController.onAutoPause = {
            submit(PlaybackActionForMusic.Pause)
        }

        // 動画プレイヤーのコールバック
        movieController.onAutoStop = {
            submit(PlaybackActionForMovie.Stop)
        }

        // The Stop for the other player is emitted ahead of the Play itself; for example,
        // Music.Play while the movie is playing yields Movie.Stop and then Music.Play.
        actionTransformer = { action ->
            if (action is PlaybackActionForMusic.Play &&
                movieController.playingMode != PlaybackState.PlayingMode.STOP) {
                emit(PlaybackActionForMovie.Stop)
            }

            if (action is PlaybackActionForMovie.Play &&
                musicController.playingMode != PlaybackState.PlayingMode.STOP) {
                emit(PlaybackActionForMusic.Stop)
            }
            emit(action)
        }

        setupRemoteControllerForMusic()
        setupRemoteControllerForMovie()
    }

    /**
     * catch covers the flow of whichever branch ran, so an exception there ends that flow with one
     * Failure reaction instead of propagating.
     */
    override fun dispatch(action: PlaybackAction): Flow<PlaybackReaction> = when (action) {
        is PlaybackActionForMusic -> dispatchForMusic(action)
        is PlaybackActionForMovie -> dispatchForMovie(action)
        is PlaybackAction.StandBy -> standBy()
    }.catch { e ->
        Napier.e("Catch", e)
        emit(PlaybackReaction.Failure(e))
    }

    /**
     * StandBy touches neither controller and emits DoneStandBy once.
     */
    private fun standBy(): Flow<PlaybackReaction> = flowOf(PlaybackReaction.DoneStandBy)

    // Setup RemoteController
    private fun setupRemoteControllerForMusic() {
        // Remote commands are submitted as the matching actions, so they pass through the same
        // transformer and dispatch as in-app requests.
        musicController.remoteController.delegate =
            object : RemoteControllerDelegate.Music {
                override fun onPlay() { submit(PlaybackActionForMusic.Play) }
                override fun onPause() { submit(PlaybackActionForMusic.Pause) }
                override fun onNext() { submit(PlaybackActionForMusic.Next) }
                override fun onPrev() { submit(PlaybackActionForMusic.Prev) }
                override fun onSeek(position: Int) { submit(PlaybackActionForMusic.Seek(position)) }
            }
    }

    private fun setupRemoteControllerForMovie() {
        // The movie delegate has no next or previous handlers, only play, pause and seek.
        movieController.remoteController.delegate =
            object : RemoteControllerDelegate.Movie {
                override fun onPlay() { submit(PlaybackActionForMovie.Play) }
                override fun onPause() { submit(PlaybackActionForMovie.Pause) }
                override fun onSeek(position: Int) { submit(PlaybackActionForMovie.Seek(position)) }
            }
    }
}
