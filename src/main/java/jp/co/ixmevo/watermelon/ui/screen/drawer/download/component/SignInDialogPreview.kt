/*
 * Renders SignInDialog in a Compose preview, calling it with no arguments.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview(showSystemUi = true, showBackground = true)
@Composable
fun SignInDialogPreview() {
    SignInDialog()
}
