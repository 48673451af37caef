/*
 * Stand-in for ComposeReorderable 0.7 (its Android artifact is not served): the drag state of a
 * reorderable LazyColumn, the list modifier that reports moves, and the long-press drag gesture of an
 * item. Only what the playlist editor calls.
 */
package org.burnoutcrew.reorderable

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot

/** The item being dragged, found by position in listState, and how far it is from its slot. */
class ReorderableState(val listState: LazyListState) {
    internal var onMove: (from: Int, to: Int) -> Unit = { _, _ -> }
    internal var listTop = 0f
    private var draggedKey by mutableStateOf<Any?>(null)
    private var draggedIndex = -1
    private var offset by mutableFloatStateOf(0f)

    /** The dragged item's offset from its slot, or null for any other key. */
    fun offsetByKey(key: Any?): Float? = if (key != null && key == draggedKey) offset else null

    internal fun start(yInRoot: Float) {
        val y = yInRoot - listTop
        val item = listState.layoutInfo.visibleItemsInfo.firstOrNull { y >= it.offset && y < it.offset + it.size } ?: return
        draggedKey = item.key
        draggedIndex = item.index
        offset = 0f
    }

    /** Once the dragged item's centre is over a neighbour, the two swap places. */
    internal fun drag(dy: Float) {
        if (draggedKey == null) return
        offset += dy
        val items = listState.layoutInfo.visibleItemsInfo
        val current = items.firstOrNull { it.index == draggedIndex } ?: return
        val centre = current.offset + offset + current.size / 2
        val target = items.firstOrNull { it.index != draggedIndex && centre >= it.offset && centre < it.offset + it.size } ?: return
        onMove(draggedIndex, target.index)
        offset += current.offset - target.offset
        draggedIndex = target.index
    }

    internal fun end() {
        draggedKey = null
        draggedIndex = -1
        offset = 0f
    }
}

@Composable
fun rememberReorderState(listState: LazyListState = rememberLazyListState()): ReorderableState =
    remember { ReorderableState(listState) }

/** For the LazyColumn of state.listState: onMove(from, to) is called for each swap. */
fun Modifier.reorderable(state: ReorderableState, onMove: (from: Int, to: Int) -> Unit): Modifier = composed {
    SideEffect { state.onMove = onMove }
    onGloballyPositioned { state.listTop = it.positionInRoot().y }
}

/** A long press on this item starts dragging it. */
fun Modifier.detectReorderAfterLongPress(state: ReorderableState): Modifier = composed {
    var top by remember { mutableFloatStateOf(0f) }
    onGloballyPositioned { top = it.positionInRoot().y }.pointerInput(state) {
        detectDragGesturesAfterLongPress(
            onDragStart = { state.start(top + it.y) },
            onDragEnd = { state.end() },
            onDragCancel = { state.end() },
            onDrag = { change, amount -> change.consume(); state.drag(amount.y) },
        )
    }
}
