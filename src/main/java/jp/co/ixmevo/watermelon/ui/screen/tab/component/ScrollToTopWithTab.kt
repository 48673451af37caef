/*
 * Scrolls the list back to index 0 each time the shared publisher emits this tab.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.component

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import jp.co.ixmevo.watermelon.ui.screen.MainBottomBarNotifier
import jp.co.ixmevo.watermelon.ui.screen.MainNavigationItem
import kotlinx.coroutines.flow.filter

/**
 * [MainBottomBarNotifier]を監視し、自身のタブが選択された際にリストを先頭までスクロールさせるイベントをハンドリングするコンポーネント
 *
 * @param state [LazyListState]
 * @param target 自身が含まれるタブ
 */
@Composable
fun ScrollToTopWithTab(
  state: LazyListState,
  target: MainNavigationItem,
) {
  // The Unit key starts one collector when the composable enters composition, and it is not
  // restarted if state or target change.
  LaunchedEffect(Unit) {
    MainBottomBarNotifier
      .publisher
      .filter { it == target }
      .collect {
        // This suspends until the animation ends, so the next matching event is not collected
        // before then.
        state.animateScrollToItem(0)
      }
  }
}
