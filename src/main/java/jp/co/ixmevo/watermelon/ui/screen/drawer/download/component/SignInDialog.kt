/*
 * Shows a download dialog asking the user to sign in. Confirming opens Urls.SIGN_IN through an
 * ACTION_VIEW intent. Each of the three callbacks passed to ConfirmDialog clears showDialog, which
 * removes the dialog.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download.component

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.sonocalib.common.Urls
import jp.co.ixmevo.watermelon.sonocalib.store.state.SettingState
import jp.co.ixmevo.watermelon.ui.component.dialog.ConfirmDialog
import jp.co.ixmevo.watermelon.ui.theme.SONOCAPlayerTheme

@Composable
fun SignInDialog() {
    val context = LocalContext.current
    // The flag starts true and is remembered across recompositions, so once cleared the dialog
    // stays hidden until SignInDialog leaves composition and is added again.
    var showDialog by remember { mutableStateOf(true) }
    if (showDialog) {
        ConfirmDialog(
            R.string.download,
            R.string.dialog_need_login_message,
            R.string.sign_in,
            R.string.cancel,
            {
                // Opens the sign-in page in a browser and closes the dialog
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Urls.SIGN_IN)))
                showDialog = false
            },
            { showDialog = false },
            { showDialog = false },
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun SignInDialogContentPreview() {
    // The preview wraps the dialog in the theme built from a default SettingState.
    SONOCAPlayerTheme(SettingState()) {
        SignInDialog()
    }
}
