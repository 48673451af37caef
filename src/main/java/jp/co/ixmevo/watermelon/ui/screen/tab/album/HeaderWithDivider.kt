/*
 * Composes the given header in the lazy item scope, then a Divider right after it, so each invoke
 * yields header followed by divider.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable

private class HeaderWithDivider(
    private val header: @Composable (LazyItemScope) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        header(scope)
        Divider()
    }
}
