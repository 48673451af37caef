/*
 * Draws the download detail header as one lazy-list item, with a divider under it. Each time
 * layout places the header, its position within its parent is written into a shared flow, so other
 * code can read where the header currently sits.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import jp.co.ixmevo.watermelon.sonocalib.reactor.DownloadReactor
import jp.co.ixmevo.watermelon.sonocalib.store.state.DownloadState
import kotlinx.coroutines.flow.MutableStateFlow

private class DownloadDetailHeaderItem(
  private val mediaInfo: MediaInfo,
  private val downloadReactor: DownloadReactor,
  private val downloadState: DownloadState,
  private val offsetFlow: MutableStateFlow<Offset>
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    DownloadDetailHeader(
      modifier = Modifier
        .onGloballyPositioned { offsetFlow.value = it.positionInParent() },
      mediaInfo = mediaInfo,
      downloadReactor = downloadReactor,
      downloadState = downloadState
    )
    Divider()
  }
}
