/*
 * A local-bind service: binding returns one lazily built binder whose getService hands the caller
 * this service instance directly.
 */
package jp.co.ixmevo.watermelon.player

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class MediaNotificationService : Service() {

    val binder: IBinder by lazy { LocalBinder() }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onUnbind(intent: Intent?): Boolean {

        return super.onUnbind(intent)
    }

    inner class LocalBinder : Binder() {
        fun getService(): MediaNotificationService = this@MediaNotificationService
    }
}
