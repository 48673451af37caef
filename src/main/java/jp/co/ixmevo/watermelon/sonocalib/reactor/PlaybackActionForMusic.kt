/*
 * The closed set of music playback commands, under PlaybackAction, so a `when` over them can be
 * exhaustive. Commands without arguments are singletons, and commands with arguments are data
 * classes that compare by value.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song

sealed class PlaybackActionForMusic : PlaybackAction() {
    object LoadSetting : PlaybackActionForMusic()
    /**
     * Carries the whole song list as one value, and equality compares the list contents.
     */
    data class SetQueue(val songs: List<Song>) : PlaybackActionForMusic()
    data class SetCurrent(val index: Int) : PlaybackActionForMusic()
    object Play : PlaybackActionForMusic()
    object Pause : PlaybackActionForMusic()
    object Stop : PlaybackActionForMusic()
    object Next : PlaybackActionForMusic()
    object Prev : PlaybackActionForMusic()
    data class Seek(val position: Int) : PlaybackActionForMusic()
    data class SetRepeatMode(val mode: RepeatMode) : PlaybackActionForMusic()
    data class Shuffle(val mode: ShuffleMode) : PlaybackActionForMusic()

}
