/*
 * Shows a themed confirm/cancel alert dialog in Compose, in two overloads. The string-resource
 * overload resolves its ids with stringResource and hands the text to the String overload, which
 * builds the AlertDialog. A null title or body leaves that slot out, and the buttons default to
 * the ok and cancel strings.
 */
package jp.co.ixmevo.watermelon.ui.component.dialog

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Column
import androidx.compose.material.AlertDialog
import androidx.compose.material.LocalElevationOverlay
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.TextButton
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import jp.co.ixmevo.watermelon.ui.theme.dialog

@Composable
fun ConfirmDialog(
    title: String? = null,
    text: String? = null,
    confirmButtonText: String = stringResource(R.string.ok),
    dismissButtonText: String = stringResource(R.string.cancel),
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    onDismissRequest: () -> Unit = {},
) {
    // The overlay tints surface as it would look at 4.dp elevation; with no overlay provided,
    // dialogBackground is null and the dialog falls back to plain surface.
    val elevationOverlay = LocalElevationOverlay.current
    val dialogBackground = elevationOverlay?.apply(
        color = MaterialTheme.colors.surface,
        elevation = 4.dp
    )

    // onDismissRequest fires on back press or an outside tap and defaults to a no-op, so the
    // caller, not this dialog, must hide it.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(text = confirmButtonText, onClick = onConfirm)
        },
        dismissButton = {
            TextButton(text = dismissButtonText, onClick = onDismiss)
        },
        title = title?.run { { Text(title) } },
        text = text?.run { { Text(text) } },
        shape = MaterialTheme.shapes.dialog,
        backgroundColor = dialogBackground ?: MaterialTheme.colors.surface,
        contentColor = MaterialTheme.colors.onSurface
    )
}

@Composable
fun ConfirmDialog(
    @StringRes titleId: Int? = null,
    @StringRes textId: Int? = null,
    @StringRes confirmButtonTextId: Int = R.string.ok,
    @StringRes dismissButtonTextId: Int = R.string.cancel,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    onDismissRequest: () -> Unit = {},
) {
    // A null id stays null rather than being resolved, so that slot is dropped in the delegated
    // call.
    ConfirmDialog(
        title = titleId?.run { stringResource(titleId) },
        text = textId?.run { stringResource(textId) },
        confirmButtonText = stringResource(confirmButtonTextId),
        dismissButtonText = stringResource(dismissButtonTextId),
        onConfirm = onConfirm,
        onDismiss = onDismiss,
        onDismissRequest = onDismissRequest,
    )
}

/**
 * Both ids are null, so the preview renders only the ok and cancel buttons.
 */
@Preview
@Composable
private fun ConfirmDialogPreview() {
    SONOCAPlayerTheme(SettingState()) {
        Column {
            ConfirmDialog(
                titleId = null,
                textId = null,
                onConfirm = {},
                onDismiss = {},
            )
        }
    }
}
