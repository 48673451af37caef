/*
 * Turns media-button broadcasts into playback commands. onReceive keeps only key-down events and
 * pushes their key codes into one process-wide subject. The companion's init subscribes a 50 ms
 * throttle to that subject, delivering on the main thread to KeyEventConsumer, which maps each
 * code to a PlaybackController call. The subject and its subscription live in the companion, so
 * they are shared by every receiver instance for as long as the class stays loaded.
 */
package jp.co.ixmevo.watermelon.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

class RemoteControlClientReceiver : BroadcastReceiver() {
    companion object {
        private val keySubject = PublishSubject.create<Int>()

        init {
            // throttleFirst passes the first code and drops any that arrive within the next 50 ms.
            // For example, codes at 0, 30 and 60 ms let through the ones at 0 and 60.
            keySubject.throttleFirst(50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KeyEventConsumer)
        }
    }

    private object KeyEventConsumer : Consumer<Int> {
        override fun accept(keyCode: Int?) {
            when {
                keyCode != null && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    FirebaseCrashlytics.getInstance().log("onReceive: keyCode = KEYCODE_MEDIA_PLAY")

                    PlaybackController.instance.play()
                }
                keyCode != null && keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    FirebaseCrashlytics.getInstance().log("onReceive: keyCode = KEYCODE_MEDIA_PAUSE")

                    PlaybackController.instance.pause()
                }
                keyCode != null && keyCode == KeyEvent.KEYCODE_MEDIA_NEXT -> {
                    FirebaseCrashlytics.getInstance().log("onReceive: keyCode = KEYCODE_MEDIA_NEXT")

                    PlaybackController.instance.next()
                }
                keyCode != null && keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                    FirebaseCrashlytics.getInstance().log("onReceive: keyCode = KEYCODE_MEDIA_PREVIOUS")

                    PlaybackController.instance.previous()
                }
                // Headset hook and play/pause both toggle playback and log the same play/pause
                // message.
                keyCode != null && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) -> {
                    FirebaseCrashlytics.getInstance().log("onReceive: keyCode = KEYCODE_MEDIA_PLAY_PAUSE")

                    PlaybackController.instance.togglePlayPause()
                }
                else -> {
                    // Any other key code, or a null one, is only logged.
                    FirebaseCrashlytics.getInstance().log("onReceive: keyCode = else")
                }
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        FirebaseCrashlytics.getInstance().log("MediaControlReceiver.onReceive: ${intent?.action}")

        if (Intent.ACTION_MEDIA_BUTTON != intent?.action) {
            return
        }

        // Only down events pass, so one press acts once. A missing or non-KeyEvent
        // extra is ignored.
        val keyEvent = intent?.extras?.get(Intent.EXTRA_KEY_EVENT) as? KeyEvent

        if (keyEvent != null && keyEvent.action == KeyEvent.ACTION_DOWN) {
            // The code goes through a serialized view of the shared subject, so it reaches the
            // throttled pipeline set up in the companion.
            keySubject.toSerialized().onNext(keyEvent.keyCode)
        }
    }
}
