/*
 * Actions passed to submit are sent into a channel and consumed by one coroutine on the main
 * dispatcher. Each action goes through actionTransformer, is logged unless it is NoLog, and is
 * expanded by dispatch into reactions, and each reaction is handed to reducer. flatMapConcat
 * finishes one action's reactions before the next action starts. The pipeline is built on the
 * first submit; cancel stops it, and the next submit builds a new channel and job.
 */
package jp.co.ixmevo.watermelon.sonocalib.common

import io.github.aakira.napier.Napier
import jp.co.ixmevo.watermelon.sonocalib.common.logger.NoLog
import jp.co.ixmevo.watermelon.sonocalib.common.logger.toLogMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transform
import kotlin.coroutines.CoroutineContext

abstract class ReactorAbst<A : Action, R : Reaction> : Reactor<A, R>, CoroutineScope {

    abstract val reducer: Reducer<R>

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main

    private lateinit var actionPublisher: Channel<A>
    private var job: Job? = null

    /* Transform each action */
    protected var actionTransformer: suspend FlowCollector<A>.(action: A) -> Unit = {
        emit(it)
    }

    private fun setup() {
        actionPublisher = Channel()
        job = launch {
            actionPublisher.consumeAsFlow()
                .transform(actionTransformer)
                .onEach { if (it !is NoLog) Napier.i("➡️ ${it.toLogMessage()}") }
                .flatMapConcat { dispatch(it) }
                .onEach { reducer.reduce(it) }
                .launchIn(this)
        }
    }

    override fun submit(action: A) {
        // A null job means no pipeline is running, so this covers both first use and use after
        // cancel.
        if (job == null) setup()

        launch { actionPublisher.send(action) }
    }

    override fun dispatch(action: A): Flow<R> = emptyFlow()

    override fun cancel() {
        job?.cancel("Job Cancelled")
        job = null
    }
}
