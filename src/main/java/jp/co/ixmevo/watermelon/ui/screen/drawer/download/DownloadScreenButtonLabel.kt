/*
 * Draws the qr_reader string resource through the project's Text component; the RowScope receiver
 * limits calls to Row-scoped content, such as a button body.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.ui.component.Text

@Composable
fun RowScope.DownloadScreenButtonLabel() {
    Text(R.string.qr_reader)
}
