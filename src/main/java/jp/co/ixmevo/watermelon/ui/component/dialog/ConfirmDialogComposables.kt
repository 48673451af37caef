/*
 * Holds a ready-made composable that shows ConfirmDialog with fixed sample title and text, whose
 * confirm and dismiss callbacks do nothing.
 */
package jp.co.ixmevo.watermelon.ui.component.dialog

import androidx.compose.runtime.Composable

internal object ConfirmDialogComposables {
    internal val confirmDialogContent: @Composable () -> Unit = {
        ConfirmDialog(
            title = "Confirm Dialog",
            text = "The quick brown fox jumps over the lazy dog",
            onConfirm = {},
            onDismiss = {},
        )
    }
}
