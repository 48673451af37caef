/*
 * Shows the welcome_use_player string inside a row, using the app's resource-id Text component.
 */
package jp.co.ixmevo.watermelon.ui.screen.tutorial

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import jp.co.ixmevo.watermelon.R
import jp.co.ixmevo.watermelon.ui.component.Text

@Composable
fun RowScope.WelcomeUseText() {
    Text(
        id = R.string.welcome_use_player
    )
}
