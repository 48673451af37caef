/*
 * Ties the movie player behind the injected MoviePlayerController to this service's lifecycle and
 * notification. On creation it installs a player callback and forwards the controller's metadata
 * updates into the base class notification. The base class calls isPlaying, which reads the player
 * directly, to decide whether to pause on noisy audio or on Bluetooth loss.
 */
package jp.co.ixmevo.watermelon.service

import android.app.Service

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi

import jp.co.ixmevo.watermelon.notification.MediaPlaybackNotification
import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayerController
import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayerControllerImpl
import jp.co.ixmevo.watermelon.sonocalib.common.player.MoviePlayerImpl

import kotlin.LazyThreadSafetyMode

import org.koin.android.ext.android.inject

@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
class MoviePlaybackService : PlaybackService(MediaPlaybackNotification.MediaType.MOVIE) {
    private val playerController: MoviePlayerController by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    /**
     * The casts assume the injected controller is a MoviePlayerControllerImpl wrapping a
     * MoviePlayerImpl. Any other type throws ClassCastException on first access.
     */
    private val player: MoviePlayerImpl by lazy {
        (playerController as MoviePlayerControllerImpl).player as MoviePlayerImpl
    }

    override fun isPlaying(): Boolean = player.isPlaying
    private val playerCallback = object : MoviePlayerImpl.Callback() {
            override fun onPause() {
                // STOP_FOREGROUND_DETACH leaves the service but keeps the notification on screen,
                // so a paused movie can still be resumed from it.
                stopForeground(Service.STOP_FOREGROUND_DETACH)
            }

            override fun onStop() {
                // A stop ends the service, which runs onDestroy in the base class.
                stopSelf()
            }
        }

    override fun onCreate() {
        super.onCreate()
        player.setCallback(playerCallback)
        (playerController as MoviePlayerControllerImpl).setUpdateMetadataListener { metadata, playing ->
            notification.notify(metadata, playing)
        }
    }
}
