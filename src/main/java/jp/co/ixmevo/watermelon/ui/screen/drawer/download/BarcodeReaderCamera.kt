/*
 * Compose camera preview whose callback gets each barcode string, checks the shared loading, error
 * and dialog state, and turns accepted codes into the shared serial code.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.ui.screen.drawer.download.component.BarcodeReader

internal class BarcodeReaderCamera(
    private val isLoading: MutableState<Boolean>,
    private val error: MutableState<Throwable?>,
    private val showSerialCodeDialog: MutableState<Boolean>,
    private val serialCode: MutableState<String>,
) {
    @Composable
    operator fun invoke() =
        BarcodeReader.CameraPreview { barcode ->
            val hasNoLoading = !isLoading.value
            val hasNoError = error.value == null

            // Scanned codes are ignored while loading, on error or while the manual entry dialog is open
            if (hasNoLoading && hasNoError && !showSerialCodeDialog.value && isActivateUrl(barcode)) {
                // This is set before the serial code is written, so the flag marks a scanned code;
                // the manual confirm path sets it back to false.
                AnalyticsForActivate.withBarcode = true
                serialCode.value = getSerialCode(barcode)
            }
        }
}
