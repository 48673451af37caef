/*
 * Draws the caller's header content followed by a divider, as one item in a lazy list.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.playlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable

@Composable
private fun LazyItemScope.PlaylistItemListHeader(
    header: @Composable () -> Unit
) {
    header()
    Divider()
}
