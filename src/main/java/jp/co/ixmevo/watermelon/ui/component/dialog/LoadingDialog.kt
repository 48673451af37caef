/*
 * Shows a modal loading dialog with a spinning progress indicator beside a message. LoadingDialog
 * places the private content inside a Compose Dialog, and the content uses the R.string.loading
 * resource when no text is given. A preview renders it inside the app theme with a default
 * SettingState.
 */
package jp.co.ixmevo.watermelon.ui.component.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import jp.co.ixmevo.watermelon.ui.theme.dialog

/**
 * 読み込み中を伝えるダイアログ。
 * @param text 任意のテキスト、指定が無い場合は R.string.loading の文字列
 */
@Composable
fun LoadingDialog(
    text: String? = null,
) {
    // The dismiss callback does nothing, so back presses and outside taps leave the dialog open;
    // it goes away only when the caller stops composing LoadingDialog.
    Dialog(onDismissRequest = { }) {
        LoadingDialogContent(text)
    }
}

@Composable
private fun LoadingDialogContent(
    text: String? = null,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.dialog,
        elevation = 4.dp,
    ) {
        Row(
            modifier = Modifier.padding(24.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            CircularProgressIndicator()
            // Only null falls back to the resource string; an empty string is shown as-is, leaving
            // the spinner beside blank text.
            Text(
                text = text ?: stringResource(id = R.string.loading),
                style = MaterialTheme.typography.subtitle1,
            )
        }
    }
}

@PreviewThemes
@Composable
private fun LoadingDialogPreview() {
    // The theme wrapper supplies the dialog shape and typography the content reads from
    // MaterialTheme.
    SONOCAPlayerTheme(state = SettingState()) {
        LoadingDialog()
    }
}
