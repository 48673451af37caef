/*
 * Effect cleanup that clears the keep-screen-on flag from the window when it is disposed; a null
 * window makes disposal do nothing.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.download

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

private class ScreenKeeperDisposable(
  private val window: Window?
) : DisposableEffectResult {
  override fun dispose() {
    window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
  }
}
