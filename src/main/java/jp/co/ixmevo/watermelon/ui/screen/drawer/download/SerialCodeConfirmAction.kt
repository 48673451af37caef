/*
 * Takes a serial code typed into the manual dialog, marks it as not scanned, closes the dialog and
 * then publishes the input as the shared serial code.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.runtime.MutableState

internal class SerialCodeConfirmAction(
    private val showSerialCodeDialog: MutableState<Boolean>,
    private val serialCode: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(serialCodeInput: String) {
        AnalyticsForActivate.withBarcode = false
        showSerialCodeDialog.value = false
        serialCode.value = serialCodeInput
    }
}
