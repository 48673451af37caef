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
     * stop() must follow start(): intent is only assigned in start(), so an earlier stop() throws
     * on the lateinit access.
     */
    override fun stop() {
        context.stopService(intent)
    }
}
