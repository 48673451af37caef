/*
 * Stand-in for the system's media session service, which Robolectric does not have: a session's
 * controller hands play, pause, stop, next, previous and seek to that session's callback, as the
 * service does on a device. Every other call answers nothing, as Robolectric's own does.
 * robolectric.properties installs it for every test.
 */
package mediasession

import android.content.Context
import android.media.session.MediaSessionManager
import android.os.Process
import java.lang.reflect.Proxy
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowMediaSessionManager
import org.robolectric.util.ReflectionHelpers

@Implements(MediaSessionManager::class)
class MediaSessionService : ShadowMediaSessionManager() {
    @RealObject
    private lateinit var manager: MediaSessionManager

    @Implementation
    override fun __constructor__(context: Context) {
        super.__constructor__(context)
        ReflectionHelpers.setField(manager, "mService", proxy("android.media.session.ISessionManager") { method, args ->
            if (method == "createSession") session(args!![1]!!) else null
        })
    }

    /** A session whose controller calls the callback it was created with. */
    private fun session(callback: Any): Any {
        val controller = proxy("android.media.session.ISessionController") { method, args ->
            commands[method]?.let { command ->
                val forwarded = listOf(args!![0], Process.myPid(), Process.myUid()) + args.drop(1)
                callback.javaClass.methods.first { it.name == command }.invoke(callback, *forwarded.toTypedArray())
                Unit
            }
        }
        return proxy("android.media.session.ISession") { method, _ -> if (method == "getController") controller else null }
    }

    private val commands = mapOf(
        "play" to "onPlay", "pause" to "onPause", "stop" to "onStop",
        "next" to "onNext", "previous" to "onPrevious", "seekTo" to "onSeekTo",
    )

    /** An interface of the framework whose calls go to [answer]; a null answer (a call it does not take) falls back to Robolectric's empty one. */
    private fun proxy(name: String, answer: (String, Array<Any?>?) -> Any?): Any {
        val type = Class.forName(name)
        val empty = ReflectionHelpers.createDeepProxy(type)
        return Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            answer(method.name, args) ?: if (args == null) method.invoke(empty) else method.invoke(empty, *args)
        }
    }
}
