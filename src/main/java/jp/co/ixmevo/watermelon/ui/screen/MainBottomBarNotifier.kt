/*
 * Broadcasts bottom-bar item selections across the app: post emits on the main dispatcher and
 * collectors of publisher receive the item. Items posted while nobody collects are dropped.
 */
package jp.co.ixmevo.watermelon.ui.screen

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

object MainBottomBarNotifier: CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.Main
    private val _publisher = MutableSharedFlow<MainNavigationItem>()
    val publisher: SharedFlow<MainNavigationItem> = _publisher.asSharedFlow()
    fun post(item: MainNavigationItem) {
        // emit may suspend until subscribers take the item, so it runs in a coroutine and post
        // stays non-suspending.
        launch { _publisher.emit(item) }
    }
}
