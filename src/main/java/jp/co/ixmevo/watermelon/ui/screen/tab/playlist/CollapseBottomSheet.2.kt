package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.material.BottomSheetState

import jp.co.ixmevo.watermelon.ui.screen.collapse

/**
 * BottomSheetState を折りたたみ状態 (collapsed) へ遷移させる。
 */
suspend fun collapseBottomSheet(bottomSheetState: BottomSheetState) {
    // This is a suspend function, so it must run inside a coroutine, not directly in composition.
    collapse(bottomSheetState, true)
}
