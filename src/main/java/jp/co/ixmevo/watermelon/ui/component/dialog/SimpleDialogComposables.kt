/*
 * Holds composables for SimpleDialog: a content slot that emits nothing, and a preview with fixed
 * sample text and a dismiss callback that does nothing.
 */
package jp.co.ixmevo.watermelon.ui.component.dialog

import androidx.compose.runtime.Composable

internal object SimpleDialogComposables {

    internal val simpleDialogContent: @Composable () -> Unit = {}

    internal val simpleDialogPreview: @Composable () -> Unit = {
        SimpleDialog(
            title = "Title",
            text = "The quick brown fox jumps over the lazy dog",
            onDismiss = {},
        )
    }
}
