/*
 * A no-argument callback that opens the manual serial code dialog; while it is open, the camera
 * ignores scanned barcodes.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.runtime.MutableState

internal class ShowSerialCodeDialogAction(
    private val showSerialCodeDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSerialCodeDialog.value = true
    }
}
