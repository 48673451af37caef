/*
 * Wraps an ExoPlayer that is rebuilt for each movie and released on stop. initializePlayer first
 * stops any previous instance, then loads the movie's URI as a progressive source with the given
 * listener attached. Every later call is a no-op while no player exists. An optional Callback is
 * told of play, pause and stop.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.player

import android.content.Context

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSource

import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.uri

class MoviePlayerImpl(
    private val context: Context
) : MoviePlayer {
    private var callback: Callback? = null
    var exoPlayer: ExoPlayer? = null
    fun initializePlayer(movie: Movie, listener: Player.Listener) {
        // Releases the previous ExoPlayer first, which also fires the callback's onStop.
        stop()
        exoPlayer = ExoPlayer.Builder(context).build().also { player ->
            val dataSourceFactory = DefaultDataSource.Factory(context)
            val mediaItem: MediaItem = MediaItem.fromUri(movie.uri)
            val mediaSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mediaItem)
            player.setMediaSource(mediaSource)
            player.addListener(listener)
            // The player is not prepared here; playback begins when play() calls prepare.
            player.playWhenReady = true
        }
    }

    override fun play() {
        exoPlayer?.prepare()
        exoPlayer?.play()
        callback?.onPlay()
    }

    override fun pause() {
        exoPlayer?.pause()
        callback?.onPause()
    }

    override fun stop() {
        exoPlayer?.stop()
        exoPlayer?.release()
        // From here on, isPlaying reads false and currentTime reads 0 until the next
        // initializePlayer.
        exoPlayer = null
        callback?.onStop()
    }

    override fun seek(position: Int) {
        exoPlayer?.seekTo(position.toLong())
    }

    override val isPlaying: Boolean
        get() = exoPlayer?.isPlaying ?: false
    override val currentTime: Int
        get() = exoPlayer?.currentPosition?.toInt() ?: 0

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    abstract class Callback {
        open fun onPlay() {}
        open fun onPause() {}
        open fun onStop() {}
    }
}
