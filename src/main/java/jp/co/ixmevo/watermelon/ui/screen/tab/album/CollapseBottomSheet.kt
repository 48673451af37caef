/*
 * Suspends while the given bottom sheet state is collapsed through the collapse extension, passing
 * true as its argument.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.material.BottomSheetState
import androidx.compose.material.ExperimentalMaterialApi

import jp.co.ixmevo.watermelon.ui.screen.collapse

@OptIn(ExperimentalMaterialApi::class)
internal suspend fun collapseBottomSheet(bottomSheetState: BottomSheetState) {
    bottomSheetState.collapse(true)
}
