/*
 * Builds a composable block with a LazyItemScope receiver that draws IndexHeader with the given
 * initial string.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.song

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import jp.co.ixmevo.watermelon.ui.screen.tab.component.IndexHeader

@Suppress("FunctionName")
internal fun SongScreenStickyHeader(
    initial: String
): @Composable LazyItemScope.() -> Unit = {
    IndexHeader(initial)
}
