/*
 * Collects large-file warnings from NotificationCenter and shows a confirm dialog for the latest
 * one. The user's answer runs that warning's matching callback in a coroutine.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.common.NotificationCenter
import jp.co.ixmevo.watermelon.common.NotificationCenter.Notification.ShowLargeFileWarning
import jp.co.ixmevo.watermelon.ui.component.dialog.ConfirmDialog
import kotlinx.coroutines.launch

/** A large file off Wi-Fi waits for the user's answer to the warning posted for it. */
@Composable
fun LargeFileWarningDialog() {
    val scope = rememberCoroutineScope()
    var warning by remember { mutableStateOf<ShowLargeFileWarning?>(null) }
    // Collects for as long as the dialog is in composition; a newer warning replaces one still on
    // screen.
    LaunchedEffect(Unit) {
        NotificationCenter.publisher(ShowLargeFileWarning::class).collect { warning = it }
    }
    // The warning is cleared before the callback launches, so the dialog closes at once. The
    // callback runs in the composition's scope, which is cancelled if this composable leaves.
    warning?.let { shown ->
        ConfirmDialog(
            titleId = R.string.large_file_warning,
            onConfirm = { warning = null; scope.launch { shown.onConfirm() } },
            onDismiss = { warning = null; scope.launch { shown.onCancel() } },
        )
    }
}
