/*
 * Collapses the held bottom sheet when invoked, shaped as a suspend lambda with a CoroutineScope
 * receiver so it can be passed to launch.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.material.BottomSheetState
import jp.co.ixmevo.watermelon.ui.screen.collapse
import kotlinx.coroutines.CoroutineScope

internal class AlbumScreenCollapseSheet(
    private val bottomSheetState: BottomSheetState,
) : suspend CoroutineScope.() -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        bottomSheetState.collapse(true)
    }
}
