/*
 * Holds two RowScope content blocks for the artist screen as shared values: one draws nothing, and
 * the other shows only the drop-down menu.
 */
package jp.co.ixmevo.watermelon.ui.screen.tab.artist

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jp.co.ixmevo.watermelon.ui.component.DropDownMenu

object ComposableSingletonsArtistScreen {
    internal val lambda_1: @Composable RowScope.() -> Unit = {
    }

    internal val lambda_2: @Composable RowScope.() -> Unit = {
        DropDownMenu()
    }
}
