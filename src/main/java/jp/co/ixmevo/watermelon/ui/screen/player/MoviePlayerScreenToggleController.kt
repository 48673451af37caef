/*
 * Callable that inverts the Boolean held in the given Compose state on each invocation, so readers
 * of it recompose.
 */
package jp.co.ixmevo.watermelon.ui.screen.player

import androidx.compose.runtime.MutableState

internal class MoviePlayerScreenToggleController(
    private val showControllerState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showControllerState.value = showControllerState.value.not()
    }
}
