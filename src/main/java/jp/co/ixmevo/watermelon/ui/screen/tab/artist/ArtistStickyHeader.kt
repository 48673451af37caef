/*
 * Renders an artist group's index header by passing the given initial string to IndexHeader.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import jp.co.ixmevo.watermelon.ui.screen.tab.component.IndexHeader

@Composable
internal fun LazyItemScope.ArtistStickyHeader(initial: String) = IndexHeader(text = initial)
