/*
 * A layout callback that stores a node's position relative to its parent layout in a state flow;
 * an unchanged position emits nothing new to collectors.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInParent

import kotlinx.coroutines.flow.MutableStateFlow

class OffsetPositionUpdater(
    private val offsetFlow: MutableStateFlow<Offset>,
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        offsetFlow.value = coordinates.positionInParent()
    }
}
