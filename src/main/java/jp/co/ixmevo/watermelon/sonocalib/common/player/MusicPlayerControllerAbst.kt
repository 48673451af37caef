/*
 * Keeps the play queue, the current song and the playing, repeat and shuffle modes, and drives a
 * MusicPlayer and RemoteControllerForMusic that a subclass supplies. Transport calls act on the
 * player first and then update playingMode. setCurrent restarts playback only when the mode was
 * already PLAY, so changing songs keeps the earlier play or pause state. next and prev pick a
 * queue index from repeatMode and pass the song to setCurrent, which subclasses override to load
 * it. shuffle rebuilds the visible queue from an unshuffled copy, and every queue assignment
 * resets that copy.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.player

import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.data.entity.PlaylistItem
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

abstract class MusicPlayerControllerAbst : MusicPlayerController {

    override var onAutoNext: (() -> Unit)? = null
    override var onAutoPause: (() -> Unit )? = null
    override var onAutoStop: (() -> Unit )? = null

    abstract override val player: MusicPlayer
    abstract override val remoteController: RemoteControllerForMusic

    /**
     * _queue is the order that next and prev walk; originalQueue keeps the order as assigned so
     * that shuffle OFF can restore it.
     */
    private var _queue = listOf<Song>()
    override var queue: List<Song>
        get() = _queue
        set(songs) {
            // Assigning a queue overwrites both lists, so an earlier shuffle is dropped even
            // though shuffleMode keeps its value.
            originalQueue = songs
            _queue = songs
        }

    private var originalQueue = listOf<Song>()

    private var _current: Song? = null
    protected val current: Song? get() = _current

    override var playingMode: PlaybackState.PlayingMode = PlaybackState.PlayingMode.STOP
    override val currentTime: Int get() = player.currentTime
    override val isPlaying get() = player.isPlaying

    override var repeatMode: RepeatMode = RepeatMode.NONE
    override var shuffleMode: ShuffleMode = ShuffleMode.OFF


    override fun setCurrent(song: Song?) {
        // A null song stops playback and clears current, then tells the owner through onAutoStop.
        if (song == null) {
            stop()
            onAutoStop?.invoke()
            return
        }

        _current = song
        if (playingMode == PlaybackState.PlayingMode.PLAY) play()
    }

    override fun play() {
        player.play()
        // The remote controller is set up only when leaving STOP. stop clears it, so each
        // stop-to-play cycle sets it up once.
        if (playingMode == PlaybackState.PlayingMode.STOP)
            remoteController.setup()
        playingMode = PlaybackState.PlayingMode.PLAY
    }

    override fun pause() {
        player.pause()
        playingMode = PlaybackState.PlayingMode.PAUSE
    }

    override fun stop() {
        player.stop()
        remoteController.clear()
        playingMode = PlaybackState.PlayingMode.STOP
        _current = null
    }

    override fun next(): Song? {
        if (current == null) return null
        // Songs are matched by id, and a current song that is missing from the queue gives -1.
        val index = queue.indexOfFirst { it.id == current?.id }
        var shiftIndex = 0
        // With index 2 in a three-song queue, NONE gives 3 and stops, ONE gives 2, and ALL wraps
        // to 0; an index of -1 gives 0 in every mode.
        when (repeatMode) {
            RepeatMode.NONE -> {
                shiftIndex = index + 1
            }
            RepeatMode.ONE -> {
                shiftIndex = index.coerceAtLeast(0)
            }
            RepeatMode.ALL -> {
                shiftIndex = if (index == queue.lastIndex) 0 else index + 1
            }
        }

        // Running past the end stops playback through setCurrent(null), so next then returns null.
        if (shiftIndex > queue.lastIndex) {
            setCurrent(null)
        } else {
            queue[shiftIndex].let {
                if (it is PlaylistItem) {
                    setCurrent(it.copy(songId = it.songId))
                } else {
                    setCurrent(it.copy())
                }
            }
        }
        return current
    }

    override fun prev(): Song? {
        if (current == null) return null
        val index = queue.indexOfFirst { it.id == current?.id }

        // Stepping back is replaced by a restart from position 0 for the first song, for a song
        // not in the queue, or for a song that has played 5000 or more of currentTime's units
        // (milliseconds with MusicPlayerImpl).
        if (index <= 0 || 5*1000 <= player.currentTime) {
            seek(0)
            return current
        }

        // Here index is at least 1, so index - 1 stays in range; ONE reloads the same song.
        var shiftIndex = 0
        when (repeatMode) {
            RepeatMode.NONE -> {
                shiftIndex = index - 1
            }
            RepeatMode.ONE -> {
                shiftIndex = index
            }
            RepeatMode.ALL -> {
                shiftIndex = if (index == 0) queue.lastIndex else index - 1
            }
        }

        queue[shiftIndex].let {
            if (it is PlaylistItem) {
                setCurrent(it.copy(songId = it.songId))
            } else {
                setCurrent(it.copy())
            }
        }
        return current
    }

    override fun seek(position: Int) {
        player.seek(position)
    }

    override fun shuffle(mode: ShuffleMode) {
        shuffleMode = mode

        _queue = when(mode) {
            ShuffleMode.OFF -> originalQueue
            ShuffleMode.PLAYER_SONGS -> {
                // 現在再生中のcurrentは一番先頭に固定する
                originalQueue
                    .toMutableList()
                    .apply {
                        // Current is taken out before shuffling and put back at position 0. With
                        // [A, B, C, D] and C playing, the result is C followed by A, B and D in
                        // random order.
                        current?.let { remove(it) }
                    }
                    .shuffled()
                    .toMutableList()
                    .apply {
                        current?.let { add(index = 0, it) }
                    }
            }
            ShuffleMode.DETAIL_SONGS -> originalQueue.shuffled()
        }
    }

}
