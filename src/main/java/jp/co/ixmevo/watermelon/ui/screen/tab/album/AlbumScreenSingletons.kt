/*
 * Holds fixed composable lambdas that build a sample album row. lambda4 shows an AlbumListItem
 * with placeholder title and subtitle, and its trailing slot is lambda3, an icon button that draws
 * lambda2's MoreVert icon. Each is a val, so it is built once and reused.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.album

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable

object AlbumScreenSingletons {
    /**
     * Empty row content that draws nothing.
     */
    internal val lambda1: @Composable RowScope.() -> Unit =
        {
        }

    internal val lambda2: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.MoreVert,
                contentDescription = null,
            )
        }

    internal val lambda3: @Composable RowScope.() -> Unit =
        {
            IconButton(
                onClick = {},
                content = lambda2,
            )
        }

    internal val lambda4: @Composable () -> Unit =
        {
            AlbumListItem(
                title = "Title",
                subtitle = "Artist",
                trailing = lambda3,
            )
        }
}
