/*
 * Binds the music player behind the injected MusicPlayerController to this service in the same way
 * as the movie service. A pause drops foreground status, and a stop ends the service. Metadata and
 * playing-state updates from the controller redraw the shared notification.
 */
package jp.co.ixmevo.watermelon.service

import android.app.Service

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi

import jp.co.ixmevo.watermelon.notification.MediaPlaybackNotification
import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayerController
import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayerControllerImpl
import jp.co.ixmevo.watermelon.sonocalib.common.player.MusicPlayerImpl

import kotlin.LazyThreadSafetyMode

import org.koin.android.ext.android.inject

@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
class MusicPlaybackService : PlaybackService(MediaPlaybackNotification.MediaType.MUSIC) {
    private val playerController: MusicPlayerController by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    /**
     * First access throws ClassCastException unless the controller is a MusicPlayerControllerImpl
     * whose player is a MusicPlayerImpl.
     */
    private val player: MusicPlayerImpl by lazy {
        (playerController as MusicPlayerControllerImpl).player as MusicPlayerImpl
    }

    override fun isPlaying(): Boolean = player.isPlaying
    private val playerCallback = object : MusicPlayerImpl.Callback() {
            override fun onPause() {
                // The notification stays posted after foreground status is dropped, because the
                // call detaches it instead of removing it.
                stopForeground(Service.STOP_FOREGROUND_DETACH)
            }

            override fun onStop() {
                stopSelf()
            }
        }

    override fun onCreate() {
        super.onCreate()
        player.setCallback(playerCallback)
        (playerController as MusicPlayerControllerImpl).setUpdateMetadataListener { metadata, playing ->
            notification.notify(metadata, playing)
        }
    }
}
