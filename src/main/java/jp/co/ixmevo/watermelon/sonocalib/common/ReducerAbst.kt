/*
 * Passes reactions through an unbuffered channel on the main dispatcher: the first reduce starts
 * one collector, and each reduce sends from a new coroutine. The collector logs reactions not
 * marked NoLog and hands them to whatever callback is set when they arrive, dropping them if none
 * has been registered.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.logger.NoLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

abstract class ReducerAbst<R : Reaction>: Reducer<R>, CoroutineScope {
    override val coroutineContext: CoroutineContext = Dispatchers.Main
    private val reactionPublisher: Channel<R> = Channel()
    /**
     * Being lazy, only one collector is ever launched, however often reduce touches it.
     */
    private val setup by lazy {
        launch {
            reactionPublisher.consumeAsFlow()
                .onEach {
                    if (it !is NoLog) {
                        Napier.i("⬅️ ${it.simpleNameWithParent}")
                    }
                }
                .onEach { callback?.invoke(it) }
                .launchIn(this)
        }
    }
    private var callback: ((R) -> Unit)? = null

    override fun register(callback: (R) -> Unit) {
        this.callback = callback
    }

    override fun reduce(reaction: R) {
        // Starts consuming the channel on first use
        setup
        launch {
            reactionPublisher.send(reaction)
        }
    }
}
