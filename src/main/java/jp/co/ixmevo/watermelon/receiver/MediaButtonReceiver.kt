/*
 * Turns media-button broadcasts into transport commands on an injected MediaControllerCompat. The
 * receiver hands each intent to a lazily built KeyEventHandler, which reads the KeyEvent extra and
 * maps play, pause, toggle, next and previous keys onto the controller's transport controls. The
 * controller comes from Koin on first use, so the Koin graph must provide one before a button
 * press reaches this code.
 */
package jp.co.ixmevo.watermelon.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MediaButtonReceiver : BroadcastReceiver() {
    private val eventHandler by lazy { KeyEventHandler() }

    override fun onReceive(context: Context?, intent: Intent?) {
        eventHandler.onReceive(intent)
    }

    private class KeyEventHandler : KoinComponent {
        /**
         * Resolved through Koin on first access, so a missing definition fails when a key is
         * handled, not when the handler is built.
         */
        private val mediaController: MediaControllerCompat by inject()

        fun onReceive(intent: Intent?) {
            // The typed getParcelableExtra(name, Class) overload exists only from API 33; older
            // versions fall back to the untyped, deprecated call.
            val keyEvent = if (Build.VERSION.SDK_INT >= 33) {
                intent?.getParcelableExtra(
                    Intent.EXTRA_KEY_EVENT,
                    KeyEvent::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent?.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            }
            // A null intent, a missing extra or any other key code does nothing. A press sends a
            // down and an up event; only the down is forwarded, so one press acts once.
            if (keyEvent?.action != KeyEvent.ACTION_DOWN) return
            when (keyEvent.keyCode) {
                KeyEvent.KEYCODE_MEDIA_PLAY -> mediaController.transportControls.play()
                KeyEvent.KEYCODE_MEDIA_PAUSE -> mediaController.transportControls.pause()
                KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ->
                    if (mediaController.playbackState?.state == PlaybackStateCompat.STATE_PLAYING) {
                        mediaController.transportControls.pause()
                    } else {
                        mediaController.transportControls.play()
                    }
                KeyEvent.KEYCODE_MEDIA_NEXT -> mediaController.transportControls.skipToNext()
                KeyEvent.KEYCODE_MEDIA_PREVIOUS -> mediaController.transportControls.skipToPrevious()
            }
        }
    }
}
