package jp.co.ixmevo.watermelon.sonocalib.common

import android.app.Service
import android.content.Context
import android.content.Intent

class ServiceLauncherImpl<T : Service>(
    private val context: Context,
    private val clazz: Class<T>,
    private val foreground: Boolean = true
) : ServiceLauncher {

    lateinit var intent: Intent

    override fun start() {
        intent = Intent(context, clazz)
        if (foreground) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * Stops the service whether or not start() ran before; a stop of a service that is not running
     * does nothing.
     */
    override fun stop() {
        context.stopService(Intent(context, clazz))
    }
}
