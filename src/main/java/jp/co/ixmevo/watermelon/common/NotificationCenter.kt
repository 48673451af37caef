/*
 * Relays app-wide events from posters to typed subscribers through one shared flow. post emits on
 * the main dispatcher, and publisher(kClass) narrows the stream to one Notification subtype, so a
 * collector must already be subscribed to see a post.
 */
package jp.co.ixmevo.watermelon.common

import androidx.lifecycle.Lifecycle
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass

object NotificationCenter: CoroutineScope {
    /**
     * With no replay or buffer, posts made while nothing collects are dropped, and emit suspends
     * until every current collector takes the value.
     */
    private val publisher = MutableSharedFlow<Notification>()

    override val coroutineContext: CoroutineContext = Dispatchers.Main

    @Suppress("UNCHECKED_CAST")
    fun <T: Notification>publisher(kClass: KClass<T>): Flow<T> {
        return publisher
            .filter { it::class == kClass }
            .map {
                // This cast cannot fail, since the filter only passes values of class T.
                it as T
            }
            .flowOn(coroutineContext)
    }

    fun post(notification: Notification) {
        // post returns at once, and the emit runs later in a coroutine on the main dispatcher.
        launch {
            publisher.emit(notification)
        }
    }

    sealed class Notification {
        data class LifecycleNotification(val event: Lifecycle.Event): Notification()
        data class ShowSerialCodeInfo(val messages: Map<String, String>, val onConfirm: suspend () -> Unit): Notification()
        data class ShowLargeFileWarning(
            val onConfirm: suspend () -> Unit,
            val onCancel: suspend () -> Unit
        ): Notification()
        data class DownloadCompleted(val content: MediaInfo, val id: String): Notification()
        data class DownloadCompletedForAlbum(val registeredId: String): Notification()
        data class DownloadCompletedForMovie(val registeredId: String): Notification()
    }
}
