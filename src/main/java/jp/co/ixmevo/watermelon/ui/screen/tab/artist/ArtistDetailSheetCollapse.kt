/*
 * Collapses the artist detail bottom sheet; it suspends, so it must be called from a coroutine.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.material.BottomSheetState

import jp.co.ixmevo.watermelon.ui.screen.collapse

suspend fun collapseArtistDetailSheet(bottomSheetState: BottomSheetState) {
    bottomSheetState.collapse(true)
}
