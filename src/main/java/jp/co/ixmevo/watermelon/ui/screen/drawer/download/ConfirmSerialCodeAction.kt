/*
 * Runs the confirm callback of the serial-code notification held in state; nothing happens when
 * the state is null or the notification has no callback.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import androidx.compose.runtime.MutableState
import jp.co.ixmevo.watermelon.common.NotificationCenter

internal class ConfirmSerialCodeAction(
  private val serialCodeInfoState: MutableState<NotificationCenter.Notification.ShowSerialCodeInfo?>
) {
  suspend operator fun invoke() {
    val info = serialCodeInfoState.value
      ?: return

    info.onConfirm?.invoke()
  }
}
