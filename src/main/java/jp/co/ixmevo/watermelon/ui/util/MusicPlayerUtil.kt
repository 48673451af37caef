/*
 * Starts music playback by submitting a fixed sequence of actions to a playback reactor: set the
 * queue, then any mode, then the position, then play. The song list is passed as a lambda and read
 * once per call. With a null reactor nothing is submitted, and the lambda is never called, because
 * the safe call skips evaluating its arguments.
 */
package jp.co.ixmevo.watermelon.ui.util

import jp.co.ixmevo.watermelon.sonocalib.data.RepeatMode
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackActionForMusic
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor

object MusicPlayerUtil {
    fun playSong(index: Int, songs: () -> List<Song>, reactor: PlaybackReactor?) {
        reactor?.submit(PlaybackActionForMusic.SetQueue(songs()))
        // Set after the queue so the index refers to the new queue; it is not checked against the
        // queue size here.
        reactor?.submit(PlaybackActionForMusic.SetCurrent(index))
        reactor?.submit(PlaybackActionForMusic.Play)
    }

    fun playInRepeatAll(
        songs: () -> List<Song>,
        reactor: PlaybackReactor?
    ) {
        reactor?.submit(PlaybackActionForMusic.SetQueue(songs()))
        // Repeat-all is applied before the position resets to 0, so playback starts from the first
        // song and loops the whole queue.
        reactor?.submit(PlaybackActionForMusic.SetRepeatMode(RepeatMode.ALL))
        reactor?.submit(PlaybackActionForMusic.SetCurrent(0))
        reactor?.submit(PlaybackActionForMusic.Play)
    }

    fun playInShuffleAll(
        songs: () -> List<Song>,
        reactor: PlaybackReactor?
    ) {
        reactor?.submit(PlaybackActionForMusic.SetQueue(songs()))
        reactor?.submit(PlaybackActionForMusic.Shuffle(ShuffleMode.DETAIL_SONGS))
        reactor?.submit(PlaybackActionForMusic.SetCurrent(0))
        reactor?.submit(PlaybackActionForMusic.Play)
    }
}
