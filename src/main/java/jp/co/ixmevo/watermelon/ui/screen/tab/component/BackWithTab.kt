/*
 * Turns a bottom-bar tab reselection into a back navigation for the screen that calls it.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavController

import jp.co.ixmevo.watermelon.ui.screen.MainBottomBarNotifier
import jp.co.ixmevo.watermelon.ui.screen.MainNavigationItem

import kotlinx.coroutines.flow.filter

/**
 * MainBottomBarNotifier から自身のタブが通知された場合に、バックスタックを一つ戻す
 */
@Composable
fun BackWithTab(controller: NavController?, target: MainNavigationItem) {
  // Keyed on Unit, the collector starts once on entering composition and is cancelled on leaving,
  // so a later controller or target passed on recomposition is ignored; a null controller turns
  // matches into no-ops.
  LaunchedEffect(Unit) {
    MainBottomBarNotifier.publisher
      .filter { it == target }
      .collect { controller?.popBackStack() }
  }
}
