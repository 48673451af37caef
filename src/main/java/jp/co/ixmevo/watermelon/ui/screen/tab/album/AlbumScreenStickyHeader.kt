/*
 * Renders an index header showing one initial, as the body of a lazy list item that receives the
 * LazyItemScope a sticky header supplies.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import jp.co.ixmevo.watermelon.ui.screen.tab.component.IndexHeader

internal class AlbumScreenStickyHeader(
    private val initial: String,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        IndexHeader(initial)
    }
}
