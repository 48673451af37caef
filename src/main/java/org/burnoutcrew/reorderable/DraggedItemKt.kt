/*
 * Raises an item while it is dragged: with a non-null offset it draws above its siblings, shifted
 * along the list's axis and casting a shadow; with a null offset it stays flat in place.
 */
package org.burnoutcrew.reorderable

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.zIndex

internal fun Modifier.draggedItem(
    offset: Float?,
    orientation: Orientation = Orientation.Vertical
) =
    composed {
        Modifier.zIndex(if (offset != null) 1f else 0f).graphicsLayer {
            val y = if (offset != null) offset else 0f
            if (orientation == Orientation.Vertical)
                translationY = y
            else
                translationX = y
            shadowElevation = if (offset != null) 8f else 0f
        }
    }
