/*
 * Layout callback that publishes a node's position relative to its parent into a state flow, for
 * collectors to observe.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent
import kotlinx.coroutines.flow.MutableStateFlow

private class PositionTracker(
    private val offsetFlow: MutableStateFlow<Offset>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        offsetFlow.value = it.positionInParent()
    }
}
