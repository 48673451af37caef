/*
 * A no-argument callback that empties the shared serial code and hides the activation dialog in
 * one step.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.runtime.MutableState

internal class ClearSerialCodeAction(
    private val serialCode: MutableState<String>,
    private val showActivationDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        serialCode.value = ""
        showActivationDialog.value = false
    }
}
