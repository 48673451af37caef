/*
 * Each start command is relayed as a broadcast that carries only the incoming action. Binding
 * returns a Messenger binder whose handler runs on the main thread and only logs what it receives.
 */
package jp.co.ixmevo.watermelon.player

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import com.google.firebase.crashlytics.FirebaseCrashlytics

class MediaNotificationReceiveService : Service() {

    /**
     * The Messenger is built on the first bind, so every later bind shares it and its handler.
     */
    private val messenger: Messenger by lazy {
        Messenger(MessageHandler(Looper.getMainLooper()))
    }

    override fun onBind(intent: Intent?): IBinder {
        FirebaseCrashlytics.getInstance().log("onBind")

        return messenger.binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        FirebaseCrashlytics.getInstance().log("onStartCommand: ${intent?.action}")

        // The relayed intent has no extras or component. A null incoming intent gives a null
        // action.
        val newIntent = Intent()
        newIntent.action = intent?.action
        baseContext.sendBroadcast(newIntent)

        // The restart behaviour is left to the base Service default.
        return super.onStartCommand(newIntent, flags, startId)
    }

    private class MessageHandler(looper: Looper): Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            FirebaseCrashlytics.getInstance().log("handleMessage")
        }
    }
}
