/*
 * Reads and sets the music stream volume through AudioManager, and pushes volume changes reported
 * by MediaRouter user routes into a channel exposed as a flow. The MediaRouter callback is
 * registered at construction and removed by close, so the instance should be closed once
 * observation stops.
 */
package jp.co.ixmevo.watermelon.ui.screen.player.component

import android.content.Context
import android.media.AudioManager
import android.media.MediaRouter
import java.io.Closeable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow

/**
 * 音量管理
 * AudioManagerとMediaRouterの両方で音量を取得する
 * flowで音量を取得する際は、次の用に使用する
 *
 * val volumeManager by rememberInstance<VolumeManager>()
 * val newVolume by volumeManager.volumeFlow().collectAsState(initial = volumeManager.currentVolume)
 *
 */
internal class VolumeManager(private val context: Context) : Closeable {

  /**
   * Must be declared before the init block, because property initializers and init run in
   * declaration order, and registering earlier would pass a null callback.
   */
  private val callback = VolumeCallback()

  /**
   * Unbuffered rendezvous channel: trySend succeeds only while a collector is suspended waiting,
   * so changes that arrive with no active collector are dropped.
   */
  private val volumePublisher = Channel<Int>()

  private val mediaRouter by lazy {
    try {
      context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as? MediaRouter
    } catch (e: Throwable) {
      null
    }
  }

  init {
    mediaRouter?.addCallback(
      MediaRouter.ROUTE_TYPE_USER,
      callback,
      MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS
    )
  }

  /**
   * consumeAsFlow allows only one collection; collecting the returned flow a second time throws.
   */
  fun volumeFlow() = volumePublisher.consumeAsFlow()

  private val audioManager by lazy {
    try {
      context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    } catch (e: Throwable) {
      null
    }
  }

  /**
   * Falls back to 1, and currentVolume to 0, when the AudioManager lookup yields null.
   */
  val maxVolume: Int
    get() = audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 1

  val currentVolume: Int
    get() = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0

  override fun close() {
    mediaRouter?.removeCallback(callback)
  }

  fun setVolume(volume: Int) {
    // Out-of-range values are ignored rather than clamped: with a maximum of 15, setVolume(16) or
    // setVolume(-1) changes nothing.
    if (volume in 0..maxVolume) {
      audioManager?.setStreamVolume(
        AudioManager.STREAM_MUSIC,
        volume,
        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
      )
    }
  }

  inner class VolumeCallback : MediaRouter.Callback() {
    override fun onRouteAdded(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
    }

    override fun onRouteChanged(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
    }

    override fun onRouteRemoved(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
    }

    override fun onRouteSelected(router: MediaRouter?, type: Int, info: MediaRouter.RouteInfo?) {
    }

    /**
     * Only this callback publishes, and a null route is skipped.
     */
    override fun onRouteVolumeChanged(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
      info?.let {
        volumePublisher.trySend(info.volume)
      }
    }

    override fun onRouteGrouped(
      router: MediaRouter?,
      info: MediaRouter.RouteInfo?,
      group: MediaRouter.RouteGroup?,
      index: Int
    ) {
    }

    override fun onRouteUngrouped(
      router: MediaRouter?,
      info: MediaRouter.RouteInfo?,
      group: MediaRouter.RouteGroup?
    ) {
    }

    override fun onRouteUnselected(router: MediaRouter?, type: Int, info: MediaRouter.RouteInfo?) {
    }
  }
}
