/*
 * Shows the tutorial screen for the given auth state and turns the shared showTutorial flag off
 * once the tutorial finishes.
 */
package jp.co.ixmevo.watermelon.ui.screen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import jp.co.ixmevo.watermelon.sonocalib.store.state.AuthState
import jp.co.ixmevo.watermelon.ui.screen.tutorial.TutorialScreen

internal class MainTutorialContent constructor(
    private val authState: AuthState,
    private val showTutorial: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        TutorialScreen(
            authState,
            { showTutorial.value = false }
        )
    }
}
