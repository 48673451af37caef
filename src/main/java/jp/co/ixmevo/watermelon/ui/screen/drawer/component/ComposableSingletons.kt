/*
 * Holds a composable lambda showing SkinThemeDialogContent with the MIKU theme and a selection
 * callback that does nothing.
 */
package jp.co.ixmevo.watermelon.ui.screen.drawer.component

import androidx.compose.runtime.Composable
import jp.co.ixmevo.watermelon.sonocalib.data.SkinTheme

object ComposableSingletons {
  internal val lambda1: @Composable () -> Unit = {
      val theme = SkinTheme.MIKU
      val onThemeSelect: (SkinTheme) -> Unit = {  }
      SkinThemeDialogContent(theme, onThemeSelect)
  }
}
