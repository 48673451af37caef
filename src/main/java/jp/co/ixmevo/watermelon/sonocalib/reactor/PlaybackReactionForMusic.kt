/*
 * Defines the closed set of music-playback results a PlaybackReaction can take. Each case names a
 * finished operation and carries the state it produced, so a `when` over them can be exhaustive.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

sealed class PlaybackReactionForMusic : PlaybackReaction() {

    data class DoneLoadSetting(val repeatMode: RepeatMode, val shuffleMode: ShuffleMode) : PlaybackReactionForMusic()

    data class DoneSetQueue(val songs: List<Song>) : PlaybackReactionForMusic()

    data class DoneSetCurrent(val song: Song) : PlaybackReactionForMusic()

    object DonePlay : PlaybackReactionForMusic()

    object DonePause : PlaybackReactionForMusic()

    object DoneStop : PlaybackReactionForMusic()

    /**
     * The song is nullable, so consumers must handle a step that yields no song, as with DonePrev.
     */
    data class DoneNext(val song: Song?) : PlaybackReactionForMusic()

    data class DonePrev(val song: Song?) : PlaybackReactionForMusic()

    object DoneSeek : PlaybackReactionForMusic()

    data class DoneSetRepeatMode(val mode: RepeatMode) : PlaybackReactionForMusic()

    data class DoneShuffle(val mode: ShuffleMode) : PlaybackReactionForMusic()

    /**
     * Carries the thrown error in place of a result.
     */
    data class Failure(val error: Throwable) : PlaybackReactionForMusic()
}
