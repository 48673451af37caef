/*
 * Holds composable lambdas that render LoadingDialog, either alone or on a black Surface.
 */
package jp.co.ixmevo.watermelon.ui.component.dialog

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object LoadingDialogComposables {
    internal val loadingDialogContent: @Composable () -> Unit = { LoadingDialog() }

    /**
     * Passes loadingDialogContent itself as the Surface content, so this variant always draws the
     * same dialog on a black background.
     */
    internal val loadingDialogSurface: @Composable () -> Unit = {
        Surface(
            color = Color.Black,
            content = loadingDialogContent,
        )
    }
}
