/*
 * Produces a suspend block, run with a CoroutineScope receiver, that calls collapse with true on
 * the given bottom sheet state.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.compose.material.BottomSheetState
import jp.co.ixmevo.watermelon.ui.screen.collapse
import kotlinx.coroutines.CoroutineScope

@Suppress("FunctionName")
internal fun SongScreenCollapseSheet(
    bottomSheetState: BottomSheetState
): suspend CoroutineScope.() -> Unit = {
    bottomSheetState.collapse(true)
}
