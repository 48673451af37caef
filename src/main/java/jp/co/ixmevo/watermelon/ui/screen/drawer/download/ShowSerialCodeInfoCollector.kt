/*
 * Collects serial-code notifications, storing each one in state and then switching on the flag
 * that shows the message dialog.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.common.NotificationCenter
import kotlinx.coroutines.flow.FlowCollector

private class ShowSerialCodeInfoCollector(
  private val serialCodeInfoState: MutableState<NotificationCenter.Notification.ShowSerialCodeInfo>,
  private val showMessageDialogState: MutableState<Boolean>
) : FlowCollector<NotificationCenter.Notification.ShowSerialCodeInfo> {
  override suspend fun emit(value: NotificationCenter.Notification.ShowSerialCodeInfo) {
    // The info is stored before the flag is raised, so code that reacts to the flag reads the new
    // notification.
    serialCodeInfoState.value = value
    showMessageDialogState.value = true
  }
}
