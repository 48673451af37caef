/*
 * Android movie controller that ties MoviePlayerImpl to a MediaSessionCompat. Choosing a movie
 * builds a fresh player wired to a PlayerListener. play, pause and player state changes then
 * republish the title, thumbnail, duration, position and allowed actions to the media session and
 * to an optional listener. play and stop also start and stop the optional ServiceLauncher around
 * the base behaviour. A seek raises isSeeking, and the listener clears it once the player reports
 * READY again.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.player

import android.content.Context
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.google.android.exoplayer2.Player

import jp.co.ixmevo.watermelon.sonocalib.common.ServiceLauncher
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Movie
import jp.co.ixmevo.watermelon.sonocalib.data.entity.thumbnail
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

class MoviePlayerControllerImpl(
    private val context: Context,
    private val mediaSession: MediaSessionCompat
) : MoviePlayerControllerAbst() {
    override val player: MoviePlayer = MoviePlayerImpl(context)
    /**
     * Built lazily, on the first setup or clear call made by the base class.
     */
    override val remoteController: RemoteControllerForMovie by lazy { RemoteControllerForMovie(mediaSession) }
    private var isSeeking = false
    var serviceLauncher: ServiceLauncher? = null

    private var updateMetadataListener: ((MediaMetadataCompat, Boolean) -> Unit)? = null

    fun setUpdateMetadataListener(listener: ((MediaMetadataCompat, Boolean) -> Unit)?) {
        updateMetadataListener = listener
    }

    override fun setCurrent(movie: Movie?) {
        // Only a non-null movie rebuilds the player; null just clears current and leaves the
        // existing player as is.
        if (movie != null) (player as? MoviePlayerImpl)?.initializePlayer(movie, PlayerListener())
        super.setCurrent(movie)
    }

    override fun play(){
        // The launcher starts before playback begins, and updateMetadata runs after super.play so
        // it sees the new PLAY mode.
        serviceLauncher?.start()
        super.play()
        updateMetadata()
    }

    override fun pause(){
        super.pause()
        updateMetadata()
    }

    override fun stop() {
        serviceLauncher?.stop()
        super.stop()
    }

    override fun seek(position: Int) {
        isSeeking = true
        super.seek(position)
    }

    inner class PlayerListener: Player.Listener {
        private val onSeeked = {
            try {
                updateMetadata()
            } finally {
                isSeeking = false
            }
        }

        override fun onPlaybackStateChanged(state: Int) {
            // When playback ends, the owner is told through onAutoStop; playingMode itself is not
            // changed here.
            if (state == Player.STATE_ENDED) {
                onAutoStop?.invoke()
            }
            // After a seek, the first READY state refreshes metadata and clears isSeeking;
            // metadata is refreshed again below on every state change regardless.
            if (state == Player.STATE_READY && isSeeking) {
                onSeeked.invoke()
            }
            updateMetadata()
        }
    }

    private fun updateMetadata() {
        // Nothing is published until a movie is set.
        val movie = current ?: return
        val metadata = MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, movie.title)
            putBitmap(
                MediaMetadataCompat.METADATA_KEY_ALBUM_ART, movie.thumbnail(context)
            )
            // The duration is multiplied by 1000 before conversion, for example 90 becomes 90000.
            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (movie.duration * 1000).toLong())
        }.build()

        val playbackState = PlaybackStateCompat.Builder().run {
            // From Android 13 on, the state and the offered play or pause action follow isPlaying;
            // earlier versions always report PLAYING and offer only SEEK_TO.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val actions = if (isPlaying){
                    PlaybackStateCompat.ACTION_PAUSE
                } else {
                    PlaybackStateCompat.ACTION_PLAY
                } or PlaybackStateCompat.ACTION_SEEK_TO
                // Speed is 1.0 only in PLAY mode, so a paused session reports a position that does
                // not advance.
                setState(
                    if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                    currentTime.toLong(),
                    if (playingMode == PlaybackState.PlayingMode.PLAY) 1.0f else 0.0f
                )
                setActions(actions)
            } else {
                setState(
                    PlaybackStateCompat.STATE_PLAYING,
                    currentTime.toLong(),
                    if (playingMode == PlaybackState.PlayingMode.PLAY) 1.0f else 0.0f
                )
                setActions(PlaybackStateCompat.ACTION_SEEK_TO)
            }
            build()
        }

        mediaSession.apply{
            setMetadata(metadata)
            setPlaybackState(playbackState)
        }

        // The listener receives the same metadata plus the player's live playing flag.
        updateMetadataListener?.invoke(metadata, isPlaying)
    }
}
