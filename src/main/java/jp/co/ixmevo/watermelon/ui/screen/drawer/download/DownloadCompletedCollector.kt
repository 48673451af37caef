/*
 * Collects download-completed notifications and copies each one's id and content into two Compose
 * states, so readers of those states see the latest completed download.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.common.NotificationCenter
import jp.co.ixmevo.watermelon.sonocalib.data.entity.MediaInfo
import kotlinx.coroutines.flow.FlowCollector

private class DownloadCompletedCollector(
  private val registeredIdState: MutableState<String>,
  private val registeredContentState: MutableState<MediaInfo>
) : FlowCollector<NotificationCenter.Notification.DownloadCompleted> {
  /**
   * Each emission overwrites both values, so nothing from earlier notifications is kept.
   */
  override suspend fun emit(value: NotificationCenter.Notification.DownloadCompleted) {
    registeredIdState.value = value.id
    registeredContentState.value = value.content
  }
}
