/*
 * Renders the download detail header with fixed sample data so its layout can be previewed: one
 * album whose title is very long, a null third argument and a default DownloadState.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.ui.Modifier
import androidx.compose.runtime.Composable
import jp.co.ixmevo.watermelon.sonocalib.data.entity.Album
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.store.state.DownloadState

@Composable
fun DownloadAlbumDetailPreview() {
    DownloadDetailHeader(
        Modifier,
        MediaInfo(
            "0",
            Album("0", "長〜〜〜〜〜〜〜〜〜〜〜〜〜〜いタイトル", "Artist")
        ), null,
        DownloadState()
    )
}
