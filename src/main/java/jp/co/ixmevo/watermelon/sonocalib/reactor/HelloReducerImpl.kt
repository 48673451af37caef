/*
 * Registers a handler that turns each HelloReaction into a new hello state and writes it to Store.
 */
package jp.co.ixmevo.watermelon.sonocalib.reactor

import jp.co.ixmevo.watermelon.sonocalib.common.ReducerAbst
import jp.co.ixmevo.watermelon.sonocalib.store.Store

internal class HelloReducerImpl : ReducerAbst<HelloReaction>(), HelloReducer {
    init {
        // The state is read fresh from Store on every reaction, with isLoading and error cleared
        // first. So only Loading sets isLoading and only Failure sets error, and a DoneLoad after
        // a Failure drops the error.
        register { reaction ->
            // 状態の更新は、こんな感じ
            // loadingとerrorはリセットしておく
            val currentState = Store.helloStateFlow.value.copy(isLoading = false, error = null)
            // DoneLoad wraps the received text in fixed markers, and Failure replaces the message
            // with a fixed marker.
            when (reaction) {
                HelloReaction.Loading -> Store.update(currentState.copy(isLoading = true, message = "読み込み中"))
                is HelloReaction.DoneLoad -> Store.update(currentState.copy(message = "\uD83D\uDE03${reaction.hello}\uD83D\uDE03"))
                is HelloReaction.Failure ->
                    Store.update(
                        currentState.copy(
                            message = "\uD83D\uDCA3\uD83D\uDCA3\uD83D\uDCA3",
                            error = reaction.error
                        )
                    )
            }
        }
    }
}
