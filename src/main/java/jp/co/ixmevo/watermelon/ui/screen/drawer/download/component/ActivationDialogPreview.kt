/*
 * Renders ActivationDialog in a Compose preview with a fixed MediaInfo and empty callbacks, so the
 * dialog can be viewed without running the app.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo

@Preview(showSystemUi = true, showBackground = true)
@Composable
fun ActivationDialogPreview() {
    // Both callbacks do nothing, so pressing dismiss or confirm in an interactive preview has no
    // effect.
    ActivationDialog(
        mediaInfo = MediaInfo("", Album("", "Title")),
        onDismiss = {},
        onConfirm = {}
    )
}
