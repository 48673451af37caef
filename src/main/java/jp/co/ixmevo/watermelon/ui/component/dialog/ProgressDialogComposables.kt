/*
 * Builds sample ProgressDialogContent composables with fixed text and a fixed progress of 0.40,
 * either with no dismiss button or with a themed cancel label, plus a variant placed on a black
 * Surface.
 */
package jp.co.ixmevo.watermelon.ui.component.dialog

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import jp.co.ixmevo.watermelon.R

internal object ProgressDialogComposables {
    internal val progressDialogContent: @Composable () -> Unit = {
        ProgressDialogContent(
            text = "Now Loading...",
            progress = 0.40,
            dismissButton = null,
        )
    }

    /**
     * Reuses progressDialogContent as the Surface content.
     */
    internal val progressDialogSurface: @Composable () -> Unit = {
        Surface(
            color = Color.Black,
            content = progressDialogContent,
        )
    }

    /**
     * Reads the label from a string resource and the color from the current MaterialTheme, so both
     * follow locale and theme.
     */
    internal val progressDialogCancelText: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.cancel),
            color = MaterialTheme.colors.primaryVariant
        )
    }

    /**
     * Matches progressDialogContent except that the cancel label is passed as dismissButton
     * instead of null.
     */
    internal val progressDialogWithCancel: @Composable () -> Unit = {
        ProgressDialogContent(
            text = "Now Loading...",
            progress = 0.40,
            dismissButton = progressDialogCancelText,
        )
    }
}
