/*
 * Android controller that loads each song into a MediaPlayer, holds audio focus while playing, and
 * mirrors the current song and state into a MediaSession. Each transport override runs the base
 * logic and then updateMetadata, which publishes metadata and playback state to the session and to
 * an optional listener. Audio focus is requested on play and abandoned on stop. Focus changes
 * become Play and Pause actions submitted to a PlaybackReactor rather than calls on this
 * controller. A ServiceLauncher, when set, is started on play and stopped on stop.
 */
package jp.co.ixmevo.watermelon.sonocalib.common.player

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import jp.co.ixmevo.watermelon.sonocalib.common.ServiceLauncher
import jp.co.ixmevo.watermelon.sonocalib.data.ShuffleMode
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Song
import jp.co.ixmevo.watermelon.sonocalib.data.entity.artwork
import jp.co.ixmevo.watermelon.sonocalib.data.entity.uri
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackActionForMusic
import jp.co.ixmevo.watermelon.sonocalib.reactor.PlaybackReactor
import jp.co.ixmevo.watermelon.sonocalib.store.state.PlaybackState

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MusicPlayerControllerImpl(
    private val context: Context,
    private val mediaSession: MediaSessionCompat,
) : MusicPlayerControllerAbst(), AudioManager.OnAudioFocusChangeListener {

    override val player: MusicPlayer = MusicPlayerImpl().apply {
        // Completion only fires onAutoNext. The controller does not advance by itself; whoever set
        // the callback does that.
        mediaPlayer.setOnCompletionListener { onAutoNext?.invoke() }
    }

    override val remoteController: RemoteControllerForMusic by lazy {
        RemoteControllerForMusic(mediaSession)
    }

    var serviceLauncher: ServiceLauncher? = null
    /**
     * Set only when a transient focus loss interrupts playback, so a later focus gain resumes only
     * in that case.
     */
    private var suspending = false

    private val audioManager: AudioManager by lazy {
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * Built once and reused, because abandoning focus has to pass the same request that was used
     * to gain it.
     */
    private val audioFocusRequest: AudioFocusRequest by lazy {
        AudioFocusRequest
            .Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setOnAudioFocusChangeListener(this)
            .build()
    }

    private var updateMetadataListener: ((MediaMetadataCompat, Boolean) -> Unit)? = null
    fun setUpdateMetadataListener(listener: ((MediaMetadataCompat, Boolean) -> Unit)?) {
        updateMetadataListener = listener
    }

    /**
     * The source is reset, given media attributes, set and prepared synchronously before the base
     * call, so a play triggered there starts the new song. If setDataSource or prepare fails, the
     * error propagates before current changes. For null, nothing is loaded and the base stops
     * playback.
     */
    override fun setCurrent(song: Song?) {
        // load the song into the media player
        song?.let {
            (player as? MusicPlayerImpl)?.apply {
                mediaPlayer.reset()
                mediaPlayer.setAudioAttributes(AudioAttributes.Builder().apply {
                    this.setUsage(AudioAttributes.USAGE_MEDIA)
                    this.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                }.build())
                mediaPlayer.setDataSource(context, it.uri)
                mediaPlayer.prepare()
            }
        }
        super.setCurrent(song)
        updateMetadata()
    }

    override fun play() {
        // The service and focus request come before the player starts, and the focus result does
        // not block playback.
        serviceLauncher?.start()
        requestAudioFocus()
        super.play()
        updateMetadata()
    }

    override fun pause() {
        super.pause()
        updateMetadata()
    }

    override fun stop() {
        // No metadata update follows, since the base stop clears current and updateMetadata would
        // return at once.
        serviceLauncher?.stop()
        super.stop()
        abandonAudioFocus()
    }

    /**
     * The base next and prev call the overridden setCurrent, so the chosen song is loaded into the
     * media player.
     */
    override fun next(): Song? {
        return super.next()
    }

    override fun prev(): Song? {
        return super.prev()
    }

    override fun seek(position: Int) {
        super.seek(position)
        updateMetadata()
    }

    override fun shuffle(mode: ShuffleMode) {
        super.shuffle(mode)
    }

    private fun updateMetadata() {
        // Nothing is published while no song is current.
        val current = current ?: return
        val metadata = MediaMetadataCompat.Builder().apply {
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, current.title)
            putString(MediaMetadataCompat.METADATA_KEY_ARTIST, current.artist)
            putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, current.artwork(context))
            // Duration is multiplied by 1000 to give the milliseconds this key takes, so 215
            // becomes 215000.
            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, (current.duration * 1000).toLong())
        }.build()

        val playbackState = PlaybackStateCompat.Builder().apply {
            // From API 33 the state follows isPlaying and offers play or pause together with seek,
            // next and previous. Earlier versions always report STATE_PLAYING and offer seek only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val playbackStateActions = (if (isPlaying)
                    PlaybackStateCompat.ACTION_PAUSE
                else
                    PlaybackStateCompat.ACTION_PLAY)
                    .let {
                        it or PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    }

                // Speed is 1.0 only while playingMode is PLAY and 0 otherwise.
                setState(
                    if (isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED,
                    currentTime.toLong(),
                    if (playingMode == PlaybackState.PlayingMode.PLAY) 1.0f else 0.0f
                )
                setActions(playbackStateActions)
            } else {
                setState(
                    PlaybackStateCompat.STATE_PLAYING,
                    currentTime.toLong(),
                    if (playingMode == PlaybackState.PlayingMode.PLAY) 1.0f else 0.0f
                )
                setActions(PlaybackStateCompat.ACTION_SEEK_TO)
            }
        }.build()

        mediaSession.setMetadata(metadata)
        mediaSession.setPlaybackState(playbackState)
        // The listener receives the same metadata together with the player's isPlaying flag.
        updateMetadataListener?.invoke(metadata, isPlaying)
    }

    // AudioFocus
    private var audioFocus: Int = -1

    private fun requestAudioFocus() {
        // -1 means focus is not held; a request is skipped while gain is held.
        if (audioFocus == AudioManager.AUDIOFOCUS_GAIN) return
        val result = audioManager.requestAudioFocus(audioFocusRequest)
        // Only a granted request records gain. Any other result leaves audioFocus unchanged, so
        // the next play asks again.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocus = AudioManager.AUDIOFOCUS_GAIN
        }
    }

    /**
     * Always releases focus and resets to -1, whether or not focus was held.
     */
    private fun abandonAudioFocus() {
        audioManager.abandonAudioFocusRequest(audioFocusRequest)
        audioFocus = -1
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // The reactor is fetched from Koin on every focus change.
        val playbackReactor = object : KoinComponent {
            val playbackReactor: PlaybackReactor = get()
        }.playbackReactor
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                println("_/_/ [onAudioFocusChange] AUDIOFOCUS_GAIN")
                if (suspending) {
                    suspending = false
                    playbackReactor.submit(PlaybackActionForMusic.Play)
                }
            }
            // A permanent loss pauses, drops any pending resume and releases focus, so playback
            // stays paused until play is called again.
            AudioManager.AUDIOFOCUS_LOSS -> {
                println("_/_/ [onAudioFocusChange] AUDIOFOCUS_LOSS")
                suspending = false
                playbackReactor.submit(PlaybackActionForMusic.Pause)
                abandonAudioFocus()
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                println("_/_/ [onAudioFocusChange] AUDIOFOCUS_LOSS_TRANSIENT")
                // Pause is submitted even when nothing is playing, but only interrupted playback
                // is marked for resume.
                if (isPlaying) {
                    suspending = true
                }
                playbackReactor.submit(PlaybackActionForMusic.Pause)
            }
        }
        // Every change is stored as the current focus value, including values that match no branch
        // above.
        audioFocus = focusChange
    }
}
