package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.material.BottomSheetState
import jp.co.ixmevo.watermelon.ui.screen.collapse

/**
 * Suspends, so it must be called from a coroutine.
 */
suspend fun BottomSheetState.collapseBottomSheet() {
    collapse(true)
}
