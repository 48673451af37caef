/*
 * Draws one lazy-list playlist entry, highlighted when its id matches current, then a divider.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import jp.co.ixmevo.watermelon.sonocalib.data.entity.PlaylistItem

@Composable
private fun LazyItemScope.PlaylistItemRow(
    items: List<PlaylistItem>,
    index: Int,
    current: PlaylistItem?,
    onClickItem: (index: Int) -> Unit
) {
    val item = items[index]
    // A null current means no row is selected.
    val selected = item.id == current?.id
    // Rebuilt only when the callback or index changes, keeping the click handler stable across
    // recompositions.
    val onClick = remember(onClickItem, index) {
        ItemClickAction(onClickItem, index)
    }

    PlaylistItemListItem(
        item,
        selected,
        onClick
    )

    Divider()
}
