/*
 * Shows a modal progress dialog with a message, a linear bar and a rounded percentage, plus an
 * optional dismiss button. ProgressDialog wraps ProgressDialogContent in a Dialog window, while
 * the content function draws the surface and can also be rendered on its own. Both functions take
 * progress as a Double that the bar and the percentage text read directly, so the same value
 * drives both displays.
 */
package jp.co.ixmevo.watermelon.ui.component.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.theme.PreviewThemes
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme
import jp.co.ixmevo.watermelon.ui.theme.dialog
import kotlin.math.roundToInt

/**
 * onDismiss is optional, and when it is null a dismiss request does nothing. The caller closes the
 * dialog by no longer composing it, usually from the dismissButton's click handler.
 */
@Composable
fun ProgressDialog(
    text: String,
    progress: Double,
    onDismiss: (() -> Unit)? = null,
    dismissButton: @Composable (() -> Unit)? = null,
) {
    // The dialog is closed neither by back press nor by a click outside of it.
    Dialog(
        onDismissRequest = { onDismiss?.invoke() },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        )
    ) {
        ProgressDialogContent(
            text = text,
            progress = progress,
            dismissButton = dismissButton
        )
    }
}

@Composable
internal fun ProgressDialogContent(
    text: String,
    progress: Double,
    dismissButton: @Composable (() -> Unit)?
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.dialog,
        elevation = 4.dp
    ) {
        // When a button row follows, the bottom padding shrinks to 8dp so the button sits nearer
        // the edge. Without a button, all four sides get 24dp.
        val modifier = if (dismissButton != null) {
            Modifier.padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 8.dp)
        } else {
            Modifier.padding(all = 24.dp)
        }

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(text = text)
            // The bar expects progress in 0..1, the same scale the percentage text below
            // multiplies by 100.
            LinearProgressIndicator(
                progress = progress.toFloat(),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                color = MaterialTheme.colors.primaryVariant
            )
            // "%%" prints a literal percent sign. For example, 0.456 becomes 45.6, rounds to 46
            // and shows "46 %". The format uses the default locale.
            Text(
                text = "%d %%".format((progress * 100).roundToInt()),
                fontWeight = FontWeight.Bold,
            )

            if (dismissButton != null) {
                // The full-width box pushes the button to the end edge.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    dismissButton()
                }
            }
        }
    }
}

/**
 * The previews render only the content, with no Dialog window, using a default SettingState for
 * the theme.
 */
@PreviewThemes
@Composable
private fun ProgressDialogPreview_withoutCancel() {
    SONOCAPlayerTheme(SettingState()) {
        ProgressDialogContent("Progress text", 0.5, null)
    }
}

@PreviewThemes
@Composable
private fun ProgressDialogPreview_withCancel() {
    SONOCAPlayerTheme(SettingState()) {
        ProgressDialogContent("Progress text", 0.5) {
            TextButton(onClick = {}) {
                Text("Cancel")
            }
        }
    }
}
