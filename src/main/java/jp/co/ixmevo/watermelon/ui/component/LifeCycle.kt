/*
 * Gives composables two ways to react to lifecycle events: one observes the current LifecycleOwner
 * directly and forwards each event to a listener, the other collects lifecycle notifications from
 * NotificationCenter and runs a suspend block for each.
 */
package jp.co.ixmevo.watermelon.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import jp.co.ixmevo.watermelon.common.NotificationCenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LifecycleEvent(eventListener: (Lifecycle.Event) -> Unit) {
    val owner = LocalLifecycleOwner.current
    // Reading the listener through updated state lets the observer call the latest lambda after
    // recomposition without re-registering.
    val currentListener by rememberUpdatedState(eventListener)
    // Keyed on the owner, so a different owner removes the old observer before adding a new one.
    DisposableEffect(owner) {
        val observer = LifecycleEventObserver { _, event -> currentListener(event) }
        owner.lifecycle.addObserver(observer)
        onDispose {
            owner.lifecycle.removeObserver(observer)
        }
    }
}

@Composable
fun LifecycleListener(block: suspend CoroutineScope.(event: Lifecycle.Event) -> Unit) {
    val coroutineScope = rememberCoroutineScope()
    LaunchedEffect(Unit) {
        // Collection runs in the remembered scope, which is cancelled when this composable leaves
        // composition.
        coroutineScope.launch {
            NotificationCenter.publisher(NotificationCenter.Notification.LifecycleNotification::class)
                .collect { notification ->
                    block(coroutineScope, notification.event)
                }
        }
    }
}
