/*
 * Turns each HelloAction into a stream of HelloReaction values. Load emits Loading first, then one
 * DoneLoad per repository response, each held back one second. If the repository or the wait
 * throws, a Failure is emitted in place of the error.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReactorAbst
import jp.co.ixmevo.watermelon.sonocalib.repository.HelloRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

internal class HelloReactorImpl(private val helloRepository: HelloRepository, override val reducer: HelloReducer) :
    ReactorAbst<HelloAction, HelloReaction>(), HelloReactor {
    override fun dispatch(action: HelloAction): Flow<HelloReaction> {
        return when (action) {
            // catch sits below onEach, so an error from the repository or the delay ends the flow
            // with Failure. onStart is outermost, so Loading comes before the repository flow is
            // collected.
            HelloAction.Load -> load()
                .onEach {
                    // 強制ウェイト
                    delay(1000)
                }
                .catch { error ->
                    emit(HelloReaction.Failure(error))
                }
                .onStart {
                    emit(HelloReaction.Loading)
                }
        }
    }

    /**
     * Each repository response becomes a DoneLoad that carries only its message.
     */
    private fun load(): Flow<HelloReaction> {
        return helloRepository.hello()
            .map { helloResponse ->
                HelloReaction.DoneLoad(helloResponse.message)
            }
    }
}
