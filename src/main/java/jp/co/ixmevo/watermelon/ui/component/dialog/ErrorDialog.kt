/*
 * Shows an error as an alert dialog whose only button, OK, calls the dismiss callback, as does a
 * request to dismiss the dialog. Both public entry points turn a Throwable into a message and hand
 * it to the shared private dialog builder.
 */
package jp.co.ixmevo.watermelon.ui.component.dialog

import androidx.compose.material.AlertDialog
import androidx.compose.material.LocalElevationOverlay
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.reactor.ActivationError
import jp.co.ixmevo.watermelon.sonocalib.reactor.InformationError
import jp.co.ixmevo.watermelon.ui.component.TextButton
import jp.co.ixmevo.watermelon.ui.theme.dialog

@Composable
fun ErrorDialog(
    error: Throwable,
    onDismiss: () -> Unit = {},
) = ErrorDialog(description(error), onDismiss)

/**
 * The download_failed string gets the exception's simple class name as its format argument, so an
 * IOException fills in "IOException".
 */
@Composable
fun ErrorDialogForDownload(
    error: Throwable,
    onDismiss: () -> Unit = {},
) = ErrorDialog(String.format(stringResource(R.string.download_failed), error.javaClass.simpleName), onDismiss)

@Composable
private fun ErrorDialog(message: String, onDismiss: () -> Unit = {}) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        shape = MaterialTheme.shapes.dialog,
        backgroundColor = LocalElevationOverlay.current?.apply(
            MaterialTheme.colors.surface,
            4.dp
        ) ?: MaterialTheme.colors.surface,
        contentColor = MaterialTheme.colors.onSurface,
        text = {
            Text(message)
        },
        dismissButton = {
            TextButton(R.string.ok, onDismiss)
        },
    )
}

/**
 * Specific subtypes must stay above their parent branches because when takes the first match.
 * Unmapped errors fall back to the class simple name.
 */
@Composable
private fun description(e: Throwable) =
    when(e) {
        is ActivationError.InvalidSerialCode -> stringResource(R.string.qr_reader_error_message_invalid)
        is ActivationError.UsedSerialCode -> stringResource(R.string.qr_reader_error_serialcode_has_been_used)
        is ActivationError.ExpiredSerialCode -> stringResource(R.string.qr_reader_error_message_expired)
        is ActivationError.AlreadyRegistered -> stringResource(R.string.cloud_spent_error_message)
        is ActivationError -> e.javaClass.simpleName
        is InformationError.UnderMaintenance -> stringResource(R.string.server_maintenance_message)
        is InformationError -> e.javaClass.simpleName
        else -> e.javaClass.simpleName
    }
