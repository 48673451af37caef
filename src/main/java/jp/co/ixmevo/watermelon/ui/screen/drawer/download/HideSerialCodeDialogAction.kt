/*
 * A no-argument callback that closes the manual serial code entry dialog by clearing its shared
 * visibility flag.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.runtime.MutableState

internal class HideSerialCodeDialogAction(
    private val showSerialCodeDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSerialCodeDialog.value = false
    }
}
