/*
 * Draws one row of the editable playlist, combining swipe-to-dismiss deletion with long-press drag
 * reordering. When an end-to-start swipe completes, the row is removed from the shared reorder
 * list and its index is reported through onDelete.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeToDismiss
import androidx.compose.material.rememberDismissState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import jp.co.ixmevo.watermelon.sonocalib.data.entity.PlaylistItem

import org.burnoutcrew.reorderable.ReorderableState
import org.burnoutcrew.reorderable.detectReorderAfterLongPress
import org.burnoutcrew.reorderable.draggedItem

@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class)
@Composable
fun LazyItemScope.PlaylistEditItem(
    index: Int,
    items: List<PlaylistItem>,
    onDelete: (Int) -> Unit,
    reorderState: ReorderableState,
    reorderItems: MutableState<List<PlaylistItem>>
) {
    val item = items[index]
    // The confirm lambda accepts only a settle at DismissedToStart and rejects any other target
    // value.
    val dismissState = rememberDismissState {
        it == DismissValue.DismissedToStart
    }

    // This check runs during composition, so the removal happens on the recomposition after the
    // swipe settles. index must point at the same row in reorderItems as in items.
    if (dismissState.isDismissed(DismissDirection.EndToStart)) {
        val newList: MutableList<PlaylistItem> = reorderItems.value.toMutableList()
        // For example, with three rows and index 1, only rows 0 and 2 remain.
        newList.removeAt(index)

        // A new list is assigned to the state before onDelete runs, so readers of reorderItems see
        // the shorter list.
        reorderItems.value = newList
        onDelete(index)
    }

    // Drag offsets are looked up by item.id, the same key that PlaylistEditListKey returns, and
    // only end-to-start swipes are enabled.
    SwipeToDismiss(
        state = dismissState,
        modifier = Modifier
            .draggedItem(reorderState.offsetByKey(item.id))
            .detectReorderAfterLongPress(reorderState)
            .animateItemPlacement(),
        directions = setOf(DismissDirection.EndToStart),
        background = { SwipeToDismissBackground(dismissState) },
        dismissContent = { PlaylistEditListItem(item, reorderState) }
    )
}
