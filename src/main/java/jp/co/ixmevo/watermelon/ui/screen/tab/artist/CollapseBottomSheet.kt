/*
 * Collapses the given bottom sheet through the collapse extension, passing true as its argument.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.material.BottomSheetState
import jp.co.ixmevo.watermelon.ui.screen.collapse

private suspend fun collapseBottomSheet(bottomSheetState: BottomSheetState) = bottomSheetState.collapse(true)
