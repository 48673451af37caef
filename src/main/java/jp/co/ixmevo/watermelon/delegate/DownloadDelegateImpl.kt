/*
 * Connects the download layer's DownloadDelegate to Android and to the app's NotificationCenter.
 * isConnectedWiFi asks ConnectivityManager about the active network and answers true only for
 * certain non-cellular transports. The prompt and completion methods do no UI work themselves:
 * each wraps its arguments, including the suspend callbacks, in a NotificationCenter notification
 * and posts it for whichever observer handles it. shouldMoveToMediaDir depends only on the OS
 * version.
 */
package jp.co.ixmevo.watermelon.delegate

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import jp.co.ixmevo.watermelon.common.NotificationCenter
import jp.co.ixmevo.watermelon.sonocalib.common.download.DownloadDelegate
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo

class DownloadDelegateImpl(private val context: Context) : DownloadDelegate {
    override fun isConnectedWiFi(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // API 28 and later use the NetworkCapabilities query; older versions fall back to the
        // deprecated activeNetworkInfo type.
        if (Build.VERSION.SDK_INT >= 28) {
            val network = cm.activeNetwork
            // No active network, or no capabilities for it, means not connected, so the result is
            // false.
            val capabilities = cm.getNetworkCapabilities(network) ?: return false
            // Any non-cellular transport counts as a WiFi-like connection
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                else -> false
            }
        } else {
            // A null activeNetworkInfo means no active connection and yields false; otherwise only
            // the listed types count, so TYPE_MOBILE gives false.
            val type = cm.activeNetworkInfo?.type ?: return false
            return when (type) {
                ConnectivityManager.TYPE_WIFI -> true
                ConnectivityManager.TYPE_WIMAX -> true
                ConnectivityManager.TYPE_BLUETOOTH -> true
                ConnectivityManager.TYPE_DUMMY -> true
                ConnectivityManager.TYPE_ETHERNET -> true
                else -> false
            }
        }
    }

    override fun showSerialCodeInfo(
        messages: Map<String, String>,
        onConfirm: suspend () -> Unit,
    ) {
        // Posting returns at once; onConfirm is only invoked later by the notification's observer,
        // if at all.
        NotificationCenter.post(NotificationCenter.Notification.ShowSerialCodeInfo(messages, onConfirm))
    }

    override fun showLargeFileWarning(
        onConfirm: suspend () -> Unit,
        onCancel: suspend () -> Unit,
    ) {
        // Both callbacks travel inside the notification, so the observer decides whether the
        // download goes ahead or is dropped.
        NotificationCenter.post(NotificationCenter.Notification.ShowLargeFileWarning(onConfirm, onCancel))
    }

    override fun notifyDownloadCompleted(content: MediaInfo, id: String) {
        NotificationCenter.post(NotificationCenter.Notification.DownloadCompleted(content, id))
    }

    /**
     * True below Android 10 (Q, API 29), false on Q and later.
     */
    override val shouldMoveToMediaDir: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
}
