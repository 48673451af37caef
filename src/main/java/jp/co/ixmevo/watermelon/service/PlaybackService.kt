/*
 * Base for foreground media services that pause playback when audio output leaves the user. It
 * pauses through the injected session's controller on ACTION_AUDIO_BECOMING_NOISY. It also pauses
 * when a Bluetooth headset or A2DP proxy disconnects and no Bluetooth SCO or A2DP output is still
 * listed. Subclasses supply isPlaying and push metadata into the lazily built notification, and
 * every start command promotes the service to foreground. onCreate registers the receiver and
 * requests the proxies; onDestroy closes the proxies collected in profileProxies and unregisters
 * the receiver, so the two must stay paired.
 */
package jp.co.ixmevo.watermelon.service

import android.app.Service
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.ui.ExperimentalComposeUiApi

import jp.co.ixmevo.watermelon.notification.MediaPlaybackNotification

import kotlin.LazyThreadSafetyMode

import org.koin.android.ext.android.inject

@ExperimentalAnimationApi
@ExperimentalFoundationApi
@ExperimentalMaterialApi
@ExperimentalComposeUiApi
abstract class PlaybackService(mediaType: MediaPlaybackNotification.MediaType): Service() {
    protected abstract fun isPlaying(): Boolean
    protected val mediaSession: MediaSessionCompat by inject(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    override fun onBind(intent: Intent?): IBinder? {
        TODO("Not yet implemented")
    }

    /**
     * Lazy because applicationContext is not attached while the service is being constructed.
     * Building it here runs only after onCreate or onStartCommand touches it.
     */
    protected val notification: MediaPlaybackNotification by lazy {
        MediaPlaybackNotification(this.applicationContext, mediaSession, mediaType)
    }

    /**
     * Registered only for the noisy-audio action. It pauses only if the subclass reports playing,
     * so a pause is not resent when already paused.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (isPlaying()) {
                mediaSession.controller.transportControls.pause()
            }
        }
    }

    /**
     * Keyed by profile constant (HEADSET or A2DP). A second connection for the same profile
     * replaces the earlier entry.
     */
    private val profileProxies = mutableMapOf<Int, BluetoothProfile>()

    private val bluetoothListener = object : BluetoothProfile.ServiceListener {
        override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
            // A null proxy is not stored, so onDestroy never tries to close it.
            if (proxy != null) profileProxies[profile] = proxy
        }

        // Runs only when a profile proxy disconnects. It pauses when no SCO or A2DP output is
        // listed any more and playback is running.
        override fun onServiceDisconnected(profile: Int) {
            val audioManager =
                getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val devices =
                audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).toList()

            // Whether a Bluetooth output device is still listed
            val headphone = devices.any { device ->
                device.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                device.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
            }
            if (!headphone && isPlaying()) {
                mediaSession.controller.transportControls.pause()
            }
        }

    }

    override fun onCreate() {
        // BroadcastReceiverの登録
        IntentFilter().run {
            addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
            registerReceiver(receiver, this)
        }

        // BluetoothAdapterの取得
        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter

        // getProfileProxy answers asynchronously through bluetoothListener. On a device without
        // Bluetooth the adapter is null, no proxies are requested, and profileProxies stays empty.
        bluetoothAdapter?.getProfileProxy(this, bluetoothListener, BluetoothProfile.HEADSET)
        bluetoothAdapter?.getProfileProxy(this, bluetoothListener, BluetoothProfile.A2DP)
    }

    override fun onDestroy() {
        val bluetoothAdapter = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // Closes each stored proxy. With a null adapter nothing is closed, but the map is still
        // cleared.
        profileProxies.forEach { (profile, proxy) -> bluetoothAdapter?.closeProfileProxy(profile, proxy) }
        profileProxies.clear()
        unregisterReceiver(receiver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Promotes the service on every start command with the session's current metadata, or with
        // empty metadata before any has been set.
        val metadata = mediaSession.controller.metadata ?: MediaMetadataCompat.Builder().build()
        // The fixed id 101 means repeated start commands replace the same notification instead of
        // posting new ones. START_NOT_STICKY keeps the system from recreating the service on its
        // own after it is killed.
        startForeground(101, notification.build(metadata, true))
        return START_NOT_STICKY
    }
}
