/*
 * Shows a Material alert dialog with an optional title and body text and one button, where both
 * the button and an outside dismissal call the same onDismiss. A private no-argument overload
 * previews it inside the app theme.
 */
package jp.co.ixmevo.watermelon.ui.component.dialog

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

/**
 * A null title or text passes a null slot, so the dialog leaves out that area. The default button
 * label is read from resources when composed.
 */
@Composable
fun SimpleDialog(
    title: String? = null,
    text: String? = null,
    dismissButtonText: String = stringResource(id = R.string.ok),
    onDismiss: () -> Unit
) {
    // Surface colour lifted by the current elevation overlay, if any
    val backgroundColor = LocalElevationOverlay.current?.apply(
        color = MaterialTheme.colors.surface, elevation = 4.dp
    ) ?: MaterialTheme.colors.surface
    // The dialog keeps no shown or hidden state, so onDismiss must remove it from composition for
    // it to close.
    AlertDialog(
        onDismissRequest = { onDismiss() },
        confirmButton = {
        },
        dismissButton = {
            TextButton(dismissButtonText, { onDismiss() })
        },
        title = title?.let { { Text(text = it) } },
        text = text?.let { { Text(text = it) } },
        shape = MaterialTheme.shapes.dialog,
        backgroundColor = backgroundColor,
        contentColor = MaterialTheme.colors.onSurface
    )
}

@Preview
@Composable
private fun SimpleDialog() {
    // A default SettingState is enough to supply the theme for the preview.
    SONOCAPlayerTheme(state = SettingState()) {
        SimpleDialog(title = "Simple dialog", text = "Text", onDismiss = {})
    }
}
