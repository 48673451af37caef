/*
 * Writes the position of each reported layout, relative to its parent, into a shared
 * MutableStateFlow so collectors see the latest offset; equal consecutive offsets do not re-emit.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent

import kotlinx.coroutines.flow.MutableStateFlow

private class OffsetReporter(
    private val offsetFlow: MutableStateFlow<Offset>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        offsetFlow.value = coordinates.positionInParent()
    }
}
