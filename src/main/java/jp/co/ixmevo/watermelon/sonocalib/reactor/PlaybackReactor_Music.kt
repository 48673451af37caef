/*
 * Turns music playback actions into reaction flows, then folds those reactions into the shared
 * playback state. dispatchForMusic routes each action to a private handler. The handler drives
 * musicController, and for repeat and shuffle it first saves the setting through
 * settingRepository; it then emits a matching Done reaction, and an exception from the handler
 * becomes a Failure reaction. handleReactionForMusic copies the current Store playback state,
 * replaces the fields the reaction carries and writes the result back with Store.update. The
 * handlers built with flow {} call the controller only when their flow is collected, so nothing
 * happens on dispatch alone.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.store.Store
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest

fun PlaybackReactorImpl.dispatchForMusic(action: PlaybackActionForMusic): Flow<PlaybackReactionForMusic> {
    return when (action) {
        is PlaybackActionForMusic.LoadSetting -> loadSetting()
        is PlaybackActionForMusic.SetQueue -> setQueue(action.songs)
        is PlaybackActionForMusic.SetCurrent -> setCurrent(action.index)
        is PlaybackActionForMusic.Play -> play()
        is PlaybackActionForMusic.Pause -> pause()
        is PlaybackActionForMusic.Stop -> stop()
        is PlaybackActionForMusic.Next -> next()
        is PlaybackActionForMusic.Prev -> prev()
        is PlaybackActionForMusic.Seek -> seek(action.position)
        is PlaybackActionForMusic.SetRepeatMode -> setRepeatMode(action.mode)
        is PlaybackActionForMusic.Shuffle -> shuffle(action.mode)
    }.catch { e ->
        Napier.e("Catch", e)
        // catch only sees exceptions from the handler flow above it. For example, an out-of-range
        // index in setCurrent surfaces here as Failure rather than ending the collector with an
        // error.
        emit(PlaybackReactionForMusic.Failure(e))
    }
}

private fun PlaybackReactorImpl.loadSetting(): Flow<PlaybackReactionForMusic> {
    return settingRepository.load()
        .onEach { setting ->
            musicController.repeatMode = setting.repeatMode
            // The modes are pushed into the controller before mapping, so the controller already
            // matches what the reducer will store for DoneLoadSetting; every setting emitted by
            // load is applied again.
            musicController.shuffleMode = setting.shuffleMode
        }.map { setting ->
            PlaybackReactionForMusic.DoneLoadSetting(setting.repeatMode, setting.shuffleMode)
        }
}

private fun PlaybackReactorImpl.setQueue(songs: List<Song>): Flow<PlaybackReactionForMusic> = flow {
    val musicController = musicController
    // The whole queue is replaced. The reducer handles DoneSetQueue by storing the current state
    // unchanged, so the queue itself is held only by the controller.
    musicController.queue = songs
    emit(PlaybackReactionForMusic.DoneSetQueue(songs))
}

private fun PlaybackReactorImpl.setCurrent(index: Int): Flow<PlaybackReactionForMusic> = flow {
    // This reads the queue that setQueue last stored, so SetQueue must come first. An index
    // outside the queue throws, and dispatchForMusic turns that into Failure.
    val song = musicController.queue[index]
    musicController.setCurrent(song)
    emit(PlaybackReactionForMusic.DoneSetCurrent(song))
}

private fun PlaybackReactorImpl.play(): Flow<PlaybackReactionForMusic> = flow {
    val musicController = musicController
    musicController.play()
    emit(PlaybackReactionForMusic.DonePlay)
}

private fun PlaybackReactorImpl.pause(): Flow<PlaybackReactionForMusic> = flow {
    val musicController = musicController
    musicController.pause()
    emit(PlaybackReactionForMusic.DonePause)
}

private fun PlaybackReactorImpl.stop(): Flow<PlaybackReactionForMusic> = flow {
    val musicController = musicController
    musicController.stop()
    emit(PlaybackReactionForMusic.DoneStop)
}

private fun PlaybackReactorImpl.next(): Flow<PlaybackReactionForMusic> = flow {
    val musicController = musicController
    // The song returned by the controller becomes the new current song when the reducer handles
    // DoneNext.
    val song = musicController.next()
    emit(PlaybackReactionForMusic.DoneNext(song))
}

private fun PlaybackReactorImpl.prev(): Flow<PlaybackReactionForMusic> = flow {
    val musicController = musicController
    val song = musicController.prev()
    emit(PlaybackReactionForMusic.DonePrev(song))
}

private fun PlaybackReactorImpl.seek(position: Int): Flow<PlaybackReactionForMusic> = flow {
    musicController.seek(position)
    emit(PlaybackReactionForMusic.DoneSeek)
}

/**
 * transformLatest cancels a save still in progress when load emits a newer setting, then saves
 * again from that setting. Each value the save flow emits yields one DoneSetRepeatMode, and the
 * controller is only updated after the save emits.
 */
private fun PlaybackReactorImpl.setRepeatMode(mode: RepeatMode): Flow<PlaybackReactionForMusic> = settingRepository.load()
    .transformLatest { setting ->
        emitAll(settingRepository.save(setting.copy(repeatMode = mode)))
    }.onEach {
        musicController.repeatMode = mode
    }.map {
        PlaybackReactionForMusic.DoneSetRepeatMode(mode)
    }

private fun PlaybackReactorImpl.shuffle(mode: ShuffleMode): Flow<PlaybackReactionForMusic> = settingRepository.load()
    .transformLatest { setting ->
        emitAll(settingRepository.save(setting.copy(shuffleMode = mode)))
    }.onEach {
        // Shuffle is applied through a controller call after the mode has been saved, in contrast
        // to loadSetting, which assigns shuffleMode directly.
        musicController.shuffle(mode)
    }.map {
        PlaybackReactionForMusic.DoneShuffle(mode)
    }

fun PlaybackReducerImpl.handleReactionForMusic(reaction: PlaybackReactionForMusic) {
    // Each branch builds a new state from this snapshot and the copied music model, then writes it
    // back with Store.update.
    val currentState = Store.playbackStateFlow.value.copy()
    val musicModel = currentState.music.copy()

    when (reaction) {
        is PlaybackReactionForMusic.DoneLoadSetting -> {
            Store.update(
                currentState.copy(
                    music = musicModel.copy(
                        repeatMode = reaction.repeatMode,
                        shuffleMode = reaction.shuffleMode
                    )
                )
            )
        }
        is PlaybackReactionForMusic.DoneSetQueue -> {
            // The state is stored unchanged for this reaction, as it is for DoneSeek.
            Store.update(currentState)
        }
        is PlaybackReactionForMusic.DoneSetCurrent -> {
            Store.update(currentState.copy(music = musicModel.copy(current = reaction.song)))
        }
        is PlaybackReactionForMusic.DonePlay -> {
            Store.update(currentState.copy(music = musicModel.copy(playingMode = PlaybackState.PlayingMode.PLAY)))
        }
        is PlaybackReactionForMusic.DonePause -> {
            Store.update(currentState.copy(music = musicModel.copy(playingMode = PlaybackState.PlayingMode.PAUSE)))
        }
        is PlaybackReactionForMusic.DoneStop -> {
            // Stopping clears the current song as well as setting the STOP mode, whereas pause
            // keeps the current song.
            Store.update(
                currentState.copy(
                    music = musicModel.copy(
                        current = null,
                        playingMode = PlaybackState.PlayingMode.STOP
                    )
                )
            )
        }
        is PlaybackReactionForMusic.DoneNext -> {
            Store.update(currentState.copy(music = musicModel.copy(current = reaction.song)))
        }
        is PlaybackReactionForMusic.DonePrev -> {
            Store.update(currentState.copy(music = musicModel.copy(current = reaction.song)))
        }
        is PlaybackReactionForMusic.DoneSeek -> {
            Store.update(currentState)
        }
        is PlaybackReactionForMusic.DoneSetRepeatMode -> {
            Store.update(
                currentState.copy(
                    music = musicModel.copy(repeatMode = reaction.mode)
                )
            )
        }
        is PlaybackReactionForMusic.DoneShuffle -> {
            Store.update(
                currentState.copy(
                    music = musicModel.copy(shuffleMode = reaction.mode)
                )
            )
        }
        is PlaybackReactionForMusic.Failure -> {
            // Failures are only logged, and the stored state stays as it was.
            Napier.w(reaction.error.toString(), reaction.error)
        }
    }
}
